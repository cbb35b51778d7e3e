package quicktime.qd;

/**
 * QDDimension is a width and a height.
 */
public final class QDDimension {
	private int width, height;

	/**
	 * No range check: zero or negative sizes are kept as given.
	 */
	public QDDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
