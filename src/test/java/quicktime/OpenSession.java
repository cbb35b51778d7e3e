package quicktime;

import org.junit.rules.ExternalResource;

/** Opens a QuickTime session around each test. */
public class OpenSession extends ExternalResource {
	/**
	 * A fresh session per test, closed after it even when it fails.
	 */
	protected void before() throws Throwable {
		QTSession.open();
	}

	protected void after() {
		QTSession.close();
	}
}
