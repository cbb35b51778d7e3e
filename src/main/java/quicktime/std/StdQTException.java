package quicktime.std;

import quicktime.QTException;

/**
 * StdQTException is thrown when a call into QuickTime's standard toolbox
 * answers an error.
 */
public class StdQTException extends QTException {
	public StdQTException(int errorCode) {
		super(errorCode);
	}

	/**
	 * Throws a StdQTException if err is not noErr (0).
	 */
	public static void checkError(int err) throws StdQTException {
		if (err != 0)
			throw new StdQTException(err);
	}
}
