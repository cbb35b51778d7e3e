package quicktime.qd;

import quicktime.QTObject;

/**
 * GDevice represents a graphics device, a screen.
 */
public final class GDevice extends QTObject {
	private GDevice(int id) {
		super(id, null);
	}

	/**
	 * Returns the main screen.
	 */
	public static GDevice getMain() {
		return new GDevice(GetMainDevice());
	}

	private static native int GetMainDevice();
}
