package quicktime.qd;

/**
 * QDPoint is a QuickDraw point.
 */
public final class QDPoint {
	private int x, y;

	public QDPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Returns the point as QuickTime passes it: v in the high 16 bits, h in
	 * the low 16 bits.
	 */
	public int getPoint() {
		return (y << 16) | (x & 0xffff);
	}
}
