package quicktime;

/**
 * QTRuntimeException is thrown when QuickTime for Java can not run on this host.
 */
public class QTRuntimeException extends RuntimeException {
	public QTRuntimeException(String message) {
		super(message);
	}
}
