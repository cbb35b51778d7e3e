package quicktime.std.movies;

import quicktime.util.QTPointerRef;

/**
 * This class holds the information describing an exernal movie.
 */
public final class QTGetExternalMovieRecord extends QTPointerRef {
	/**
	 * The record holds five 4-byte fields at offsets 0, 4, 8, 12 and 16.
	 */
	public static final int kNativeSize = 20;
	QTGetExternalMovieRecord(int ID, Object owner) {
		super(ID, kNativeSize, owner);
	}
	
	/**
	 * The type of the target.
	 */
	public int getTargetType() {
		return getIntAt(0);
	}

	/**
	 * The movie's file name.
	 */
	public String getMovieName() {
		// Offset 4 holds a pointer to the name, not the characters themselves.
		int addr = getIntAt(4);
		// Pascal string: the length byte is unsigned
		int movieNameLen = getByteFromPointer(addr, 0) & 0xff;
		byte[] ret = new byte[movieNameLen];
		// Copying starts past the length byte, so at most 255 bytes are copied.
		copyPointerToArray(addr, 1, ret, 0, movieNameLen);
		// Bytes are decoded with the platform default charset.
		return new String(ret);
	}

	/**
	 * The movie's ID.
	 */
	public int getMovieID() {
		return getIntAt(8);
	}

	/**
	 * The movie.
	 */
	public Movie getMovie() {
		// The record owns the wrapper, so its lifetime is tied to this record.
		return new Movie(getIntAt(12), this);
	}

	/**
	 * The movie controller.
	 */
	public MovieController getMovieController() {
		return new MovieController(getIntAt(16), this);
	}

	native private static void copyPointerToArray(int src, int offset, byte[] dst, int dstoffset, int howMuch);
	native private static byte getByteFromPointer(int ptr, int offset);
}
