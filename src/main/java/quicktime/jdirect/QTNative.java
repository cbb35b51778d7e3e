package quicktime.jdirect;

/**
 * QTNative holds the lock that guards QuickTime's globals, and the calls
 * into QuickTime's Memory Manager that the QuickTime for Java classes share.
 * An address is a pointer; a handle is the address of a master pointer.
 */
public final class QTNative {
	/** Taken around calls that use QuickTime's global state. */
	public static final Object globalsLock = new Object();

	private QTNative() {
	}

	public static native int NewPtr(int size, boolean clear);
	public static native void DisposePtr(int ptr);
	public static native int NewHandle(int size, boolean clear);
	public static native void DisposeHandle(int handle);
	public static native int GetHandleSize(int handle);
	public static native void HLock(int handle);
	public static native void HUnlock(int handle);
	/** The address of the block a handle's master pointer holds. */
	public static native int derefHandle(int handle);
	public static native void BlockMove(int srcPtr, int destPtr, int byteCount);

	public static native byte getByte(int addr);
	public static native short getShort(int addr);
	public static native int getInt(int addr);
	public static native long getLong(int addr);
	public static native float getFloat(int addr);
	public static native double getDouble(int addr);
	public static native void setByte(int addr, byte val);
	public static native void setShort(int addr, short val);
	public static native void setInt(int addr, int val);

	public static native void copyPointerToArray(int addr, byte[] dest, int destOffset, int length);
	public static native void copyArrayToPointer(byte[] src, int srcOffset, int addr, int length);
	public static native void copyArrayToPointer(int[] src, int srcOffset, int addr, int length);
}
