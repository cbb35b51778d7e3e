package quicktime.util;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;

/**
 * QTHandleRef represents a handle to a block of QuickTime memory. The handle
 * is disposed with the object unless another object owns it.
 */
public class QTHandleRef extends QTObject {
	private boolean locked;

	/**
	 * Allocates a new handle of the given size.
	 */
	protected QTHandleRef(int size, boolean clear) throws QTException {
		super(QTNative.NewHandle(size, clear));
	}

	/**
	 * Wraps an existing handle.
	 * @param handle the handle
	 * @param owner the object that owns the handle, or null if this object does
	 * @param locked whether the handle is locked
	 */
	protected QTHandleRef(int handle, Object owner, boolean locked) {
		super(handle, owner);
		this.locked = locked;
	}

	/** Returns the size of the handle's block in bytes. */
	public int getSize() {
		return QTNative.GetHandleSize(_ID());
	}

	/** Locks the handle so that its block does not move. */
	public void lock() {
		QTNative.HLock(_ID());
		locked = true;
	}

	public void unlock() {
		QTNative.HUnlock(_ID());
		locked = false;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Returns a pointer to the handle's block, valid while the block stays
	 * where it is; lock the handle first.
	 */
	public QTPointer toQTPointer() {
		return new QTPointer(QTNative.derefHandle(_ID()), getSize(), this);
	}

	/** Copies length bytes of src into the handle's block at the offset. */
	public void copyFromArray(int offset, byte[] src, int srcOffset, int length) {
		toQTPointer().copyFromArray(offset, src, srcOffset, length);
	}

	protected void _dispose() throws QTException {
		QTNative.DisposeHandle(_ID());
	}
}
