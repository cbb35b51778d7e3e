package quicktime.util;

import quicktime.QTException;

/**
 * QTPointer is a block of QuickTime memory that Java allocates.
 */
public class QTPointer extends QTPointerRef {
	/**
	 * Allocates a block that holds a copy of the bytes.
	 */
	public QTPointer(byte[] bytes) throws QTException {
		this(bytes.length, false);
		copyFromArray(0, bytes, 0, bytes.length);
	}

	/**
	 * Allocates a block of the given size.
	 */
	public QTPointer(int size, boolean clear) throws QTException {
		super(size, clear);
	}

	protected QTPointer(int ptr, int size, Object owner) {
		super(ptr, size, owner);
	}
}
