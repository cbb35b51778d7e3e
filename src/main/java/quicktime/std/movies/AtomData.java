package quicktime.std.movies;

import quicktime.QTObject;
import quicktime.std.StdQTException;
import quicktime.std.image.Curve;
import quicktime.std.image.VectorStream;
import quicktime.util.QTPointerRef;
import quicktime.util.UtilException;

/**
 * This class represents an in-memory atom that was delivered from a
 * VectorStream.
 */
final public class AtomData extends QTPointerRef {
	/**
	 * Get the atom data of a curve from a VectorStream. The stream is locked
	 * while the data is read.
	 * 
	 * @param curve
	 *            The curve the data belongs to.
	 * @param vs
	 *            The VectorStream the data comes from.
	 * @param level
	 *            Level to get atom data from, from 0 to n.
	 */

	static public AtomData fromVectorStream(Curve curve, VectorStream vs,
			int level) throws StdQTException {
		// One-element arrays act as out-parameters that the native call fills with the atom size
		// and data pointer.
		int[] size = new int[] { 0 };
		int[] data = new int[] { 0 };
		// The stream stays locked only for the native read. It is unlocked before the error check,
		// so a failing call still leaves it unlocked.
		vs.lock();
		int err = CurveGetAtomDataFromVectorStream(QTObject.ID(curve),
				QTObject.ID(vs), level, size, data);
		vs.unlock();
		StdQTException.checkError(err);
		// The curve is the owner, not the stream, so the data is tied to the curve that produced
		// it.
		return new AtomData(data[0], size[0], curve);
	}

	AtomData(int ptr, int size, Object owner) {
		super(ptr, size, owner);
	}

	/**
	 * Return the byte value located at a specified offset.
	 * 
	 * @param offset
	 *            The specified offset.
	 */

	public byte getByte(int offset) throws IndexOutOfBoundsException {
		checkOffset(offset);
		return getByteAt(offset);
	}

	/**
	 * Return the short value located at the specified offset.
	 * 
	 * @param offset
	 *            The specified offset.
	 */

	public short getShort(int offset) throws IndexOutOfBoundsException {
		// Checking the last byte of the value keeps it all in range. With a size of 8, getShort(7)
		// checks 8 and throws. For offset Integer.MAX_VALUE the sum wraps negative and also
		// throws.
		checkOffset(offset + 1);
		return getShortAt(offset);
	}

	/**
	 * Return the int value located at the specified offset.
	 * 
	 * @param offset
	 *            The specified offset.
	 */

	public int getInt(int offset) throws IndexOutOfBoundsException {
		checkOffset(offset + 3);
		return getIntAt(offset);
	}

	/**
	 * Return the long value located at the specified offset.
	 * 
	 * @param offset
	 *            The specified offset.
	 */

	public long getLong(int offset) throws IndexOutOfBoundsException {
		checkOffset(offset + 7);
		return getLongAt(offset);
	}

	/**
	 * Return the float value located at the specified offset.
	 * 
	 * @param offset
	 *            The specified offset.
	 */

	public float getFloat(int offset) throws IndexOutOfBoundsException {
		checkOffset(offset + 3);
		return getFloatAt(offset);
	}

	/**
	 * Return the double value located at the specified offset.
	 * 
	 * @param offset
	 *            The specified offset.
	 */

	public double getDouble(int offset) throws IndexOutOfBoundsException {
		checkOffset(offset + 7);
		return getDoubleAt(offset);
	}

	/**
	 * Return the C string located at the specified offset.
	 * 
	 * @param offset
	 *            The specified offset.
	 */

	public String getCString(int offset) throws UtilException, IndexOutOfBoundsException {
		checkOffset(offset);
		return getCStringAt(offset);
	}

	/**
	 * Return the Pascal style string located at the specified offset.
	 * 
	 * @param offset
	 *            The specified offset.
	 */

	public String getPString(int offset) throws UtilException, IndexOutOfBoundsException {
		checkOffset(offset);
		return getPStringAt(offset);
	}

	/**
	 * Return the bytes starting at the specified offset.
	 * 
	 * @param offset
	 *            The specified offset.
	 * @param size
     *            Number of bytes to return. If size equals zero, the 
     *            remaining data will be returned. If length exceeds the
     *            avaliable size, it is truncated.
	 */

	public byte[] getBytes(int offset, int size)
            throws IndexOutOfBoundsException {
		checkOffset(offset);
		// With a size of 10 and offset 4, fullSize is 6. A size of 0 gives 6, a size of 3 gives 3,
		// and a size of 9 is cut to 6.
		int fullSize = getSize() - offset;
        if (fullSize > size) {
            size = (size == 0) ? fullSize : size;
        } else {
            size = fullSize;
        }
		byte[] b = new byte[size];
		getBytesAt(offset, size, b, 0);
		return b;
	}

	/**
	 * Valid offsets are 0 to getSize() - 1. If the size is zero, every read throws.
	 */
	final private void checkOffset(int offset) throws IndexOutOfBoundsException {
		if ((offset < 0) || (offset >= getSize()))
			throw new IndexOutOfBoundsException();
	}

	native static private int CurveGetAtomDataFromVectorStream(int curve,
			int vectorStream, int level, int[] size, int[] data);

}
