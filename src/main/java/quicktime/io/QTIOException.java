package quicktime.io;

import quicktime.QTException;

/**
 * QTIOException is thrown when QuickTime fails to reach a file.
 */
public class QTIOException extends QTException {
	private String fileName;

	public QTIOException(String message) {
		super(message);
	}

	/**
	 * @param errorCode the error the File Manager answered
	 * @param fileName the file it answered for
	 */
	public QTIOException(int errorCode, String fileName) {
		super(errorCode);
		this.fileName = fileName;
	}

	/**
	 * Throws a QTIOException for the file if err is not noErr (0).
	 */
	public static void checkError(int err, String fileName) throws QTIOException {
		if (err != 0)
			throw new QTIOException(err, fileName);
	}

	public String getMessage() {
		return fileName == null ? super.getMessage() : super.getMessage() + ": " + fileName;
	}
}
