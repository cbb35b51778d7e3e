package quicktime.util;

/**
 * IntEncodedImage holds an image's data in a Java int array.
 */
public final class IntEncodedImage implements EncodedImage {
	private int[] ints;

	public IntEncodedImage(int[] rawImageData) {
		ints = rawImageData;
	}

	/** Returns the image data. */
	public int[] getInts() {
		return ints;
	}
}
