package quicktime;

/**
 * QTException is the base class of the exceptions that QuickTime for Java
 * throws. It carries the Mac error code that QuickTime answered.
 */
public class QTException extends Exception {
	private int errorCode;

	/**
	 * Creates an exception for a Mac error code.
	 * @param errorCode the error QuickTime answered
	 */
	public QTException(int errorCode) {
		super("QuickTime error " + errorCode);
		this.errorCode = errorCode;
	}

	/**
	 * Creates an exception with a message and no Mac error code.
	 */
	public QTException(String message) {
		super(message);
	}

	/**
	 * Throws a QTException if err is not noErr (0).
	 */
	public static void checkError(int err) throws QTException {
		if (err != 0)
			throw new QTException(err);
	}

	/**
	 * @return the Mac error code, 0 when there is none
	 */
	public int errorCode() {
		return errorCode;
	}
}
