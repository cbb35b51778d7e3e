package quicktime.qd;

import quicktime.QTObject;
import quicktime.std.StdQTException;
import quicktime.util.QTHandleRef;

/**
 * QDGraphics is a QuickDraw graphics port; those made here are offscreen
 * GWorlds.
 */
public final class QDGraphics extends QTObject {
	/** 32 bits a pixel, ARGB. */
	public static final int kDefaultPixelFormat = 32;

	/** The scratch ports of the session, made when QuickTime is opened again. */
	public static QDGraphics scratch;
	public static QDGraphics validScratch;

	/**
	 * Creates an offscreen graphics world.
	 * @param pixelFormat the pixel format
	 * @param bounds the size of the world
	 * @param cTable the colour table, or null
	 * @param aGDevice the device it is made for
	 * @param flags the GWorld flags
	 */
	public QDGraphics(int pixelFormat, QDRect bounds, QTHandleRef cTable, GDevice aGDevice, int flags)
			throws StdQTException {
		super(allocate(pixelFormat, bounds, cTable, aGDevice, flags), null);
	}

	private static int allocate(int pixelFormat, QDRect bounds, QTHandleRef cTable, GDevice aGDevice,
			int flags) throws StdQTException {
		int[] gw = new int[] { 0 };
		short[] rect = new short[] { 0, 0, (short)bounds.height, (short)bounds.width };
		StdQTException.checkError(NewGWorld(gw, pixelFormat, rect, QTObject.ID(cTable),
				QTObject.ID(aGDevice), flags));
		return gw[0];
	}

	/**
	 * Returns the pixel map of this port.
	 */
	public PixMap getPixMap() {
		return new PixMap(GetGWorldPixMap(_ID()), this);
	}

	protected void _dispose() {
		DisposeGWorld(_ID());
	}

	private static native short NewGWorld(int[] offscreenGWorld, int pixelFormat, short[] boundsRect,
			int cTable, int aGDevice, int flags);
	private static native int GetGWorldPixMap(int offscreenGWorld);
	private static native void DisposeGWorld(int offscreenGWorld);
}
