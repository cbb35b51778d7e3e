package quicktime;

import java.util.Vector;

/**
 * QTCallbackManagement keeps the callbacks that QuickTime may call back into
 * Java, so that they are dropped when the session ends.
 */
final class QTCallbackManagement {
	private static Vector callbacks = new Vector();

	private QTCallbackManagement() {
	}

	static void clearCallbacks() {
		callbacks.removeAllElements();
	}
}
