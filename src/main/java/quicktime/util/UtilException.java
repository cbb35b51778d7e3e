package quicktime.util;

import quicktime.QTException;

/**
 * UtilException is thrown by the utility classes, for an error QuickTime
 * answered or for a misuse that they found themselves.
 */
public class UtilException extends QTException {
	public UtilException(int errorCode) {
		super(errorCode);
	}

	public UtilException(String message) {
		super(message);
	}
}
