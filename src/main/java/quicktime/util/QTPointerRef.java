package quicktime.util;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;

/**
 * QTPointerRef represents a pointer to a block of QuickTime memory of a
 * known size. The block is disposed with the object unless another object
 * owns it. Reads and writes at an offset are checked against the size that
 * was allocated.
 */
public class QTPointerRef extends QTObject {
	private int size;

	/**
	 * Wraps an existing pointer.
	 * @param ptr the pointer
	 * @param size the size of the block
	 * @param owner the object that owns the block, or null if this object does
	 */
	protected QTPointerRef(int ptr, int size, Object owner) {
		super(ptr, owner);
		this.size = size;
	}

	/**
	 * Allocates a new block of the given size.
	 */
	protected QTPointerRef(int size, boolean clear) throws QTException {
		super(QTNative.NewPtr(size, clear));
		this.size = size;
	}

	/** Returns the size of the block in bytes. */
	public int getSize() {
		return size;
	}

	private int at(int offset, int len) {
		QTUtils.doBoundsChecks(_ID(), offset, size, len, 1, 0, len);
		return _ID() + offset;
	}

	protected final byte getByteAt(int offset) {
		return QTNative.getByte(at(offset, 1));
	}

	protected final short getShortAt(int offset) {
		return QTNative.getShort(at(offset, 2));
	}

	protected final int getIntAt(int offset) {
		return QTNative.getInt(at(offset, 4));
	}

	protected final long getLongAt(int offset) {
		return QTNative.getLong(at(offset, 8));
	}

	protected final float getFloatAt(int offset) {
		return QTNative.getFloat(at(offset, 4));
	}

	protected final double getDoubleAt(int offset) {
		return QTNative.getDouble(at(offset, 8));
	}

	protected final void setByteAt(int offset, byte val) {
		QTNative.setByte(at(offset, 1), val);
	}

	protected final void setShortAt(int offset, short val) {
		QTNative.setShort(at(offset, 2), val);
	}

	protected final void setIntAt(int offset, int val) {
		QTNative.setInt(at(offset, 4), val);
	}

	/** Returns the C string that starts at the offset. */
	protected String getCStringAt(int offset) throws UtilException {
		int len = 0;
		while (getByteAt(offset + len) != 0)
			len++;
		byte[] b = new byte[len];
		getBytesAt(offset, len, b, 0);
		return new String(b);
	}

	/** Returns the Pascal string that starts at the offset. */
	protected String getPStringAt(int offset) throws UtilException {
		// The length byte is unsigned (0..255)
		int len = getByteAt(offset) & 0xff;
		if (offset + 1 + len > size)
			throw new UtilException(-50);
		byte[] b = new byte[len];
		getBytesAt(offset + 1, len, b, 0);
		return new String(b);
	}

	/** Copies len bytes from the offset into dest. */
	protected final void getBytesAt(int offset, int len, byte[] dest, int destOffset) {
		QTUtils.doBoundsChecks(_ID(), offset, size, len, 1, destOffset, dest.length);
		QTNative.copyPointerToArray(_ID() + offset, dest, destOffset, len);
	}

	/** Copies length bytes of src into the block at the offset. */
	public void copyFromArray(int offset, byte[] src, int srcOffset, int length) {
		QTUtils.doBoundsChecks(_ID(), offset, size, length, 1, srcOffset, src.length);
		QTNative.copyArrayToPointer(src, srcOffset, _ID() + offset, length);
	}

	/** Copies length ints of src into the block at the offset. */
	public void copyFromArray(int offset, int[] src, int srcOffset, int length) {
		QTUtils.doBoundsChecks(_ID(), offset, size, length, 4, srcOffset, src.length);
		QTNative.copyArrayToPointer(src, srcOffset, _ID() + offset, length);
	}

	/** Returns a new pointer that holds a copy of size bytes from the offset. */
	protected final int makeAndCopyPtr(int offset, int size) {
		QTUtils.doBoundsChecks(_ID(), offset, this.size, size, 1, 0, size);
		int ptr = QTNative.NewPtr(size, false);
		QTNative.BlockMove(_ID() + offset, ptr, size);
		return ptr;
	}

	protected void _dispose() throws QTException {
		QTNative.DisposePtr(_ID());
	}
}
