package quicktime.qd;

/**
 * QDRect is a QuickDraw rectangle.
 */
public final class QDRect {
	int width, height;

	/**
	 * Creates a rectangle of the given size at 0, 0.
	 */
	public QDRect(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
