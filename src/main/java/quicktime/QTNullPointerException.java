package quicktime;

/**
 * QTNullPointerException is thrown when a QTObject does not (or no longer)
 * represent a valid QuickTime object.
 */
public class QTNullPointerException extends NullPointerException {
	public QTNullPointerException(String message) {
		super(message);
	}
}
