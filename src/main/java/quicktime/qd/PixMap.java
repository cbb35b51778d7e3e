package quicktime.qd;

import quicktime.QTObject;

/**
 * PixMap is the pixel map of a QDGraphics: a handle to a record that holds
 * the base address of the pixels (offset 0), rowBytes (4), bounds (6) and
 * pmVersion (14).
 */
public final class PixMap extends QTObject {
	PixMap(int handle, Object owner) {
		super(handle, owner);
	}

	/**
	 * Returns the number of bytes in a row of pixels.
	 */
	public int getRowBytes() {
		// the two high bits of rowBytes are flags
		return getShortFromHandle(_ID(), 4) & 0x3fff;
	}

	/**
	 * Returns true if the pixels are offscreen, in a GWorld.
	 */
	public boolean isOffscreen() {
		return getShortFromHandle(_ID(), 14) == kBaseAddr32;
	}

	// pmVersion of an offscreen GWorld's pixel map
	private static final int kBaseAddr32 = 4;

	private native static short getShortFromHandle(int handle, int offset);
}
