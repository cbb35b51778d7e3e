package blobs;

/**
 * Growable is what a region grows from: a seed, then each point and border
 * point found from it, until the seed is finished.
 */
public interface Growable {
	void newSeed(int _column, int _row);

	boolean newPoint(int column, int row);

	boolean newBorderPoint(int _col, int _row);

	boolean doesPixelQualify(int[] rgb);

	void finishedSeed();
}
