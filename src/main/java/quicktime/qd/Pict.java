package quicktime.qd;

import quicktime.QTException;
import quicktime.util.QTHandleRef;

/**
 * Pict is a QuickDraw picture, held in a handle.
 */
public final class Pict extends QTHandleRef {
	/**
	 * Creates a picture from its PICT data.
	 */
	public Pict(byte[] pictData) throws QTException {
		super(pictData.length, false);
		copyFromArray(0, pictData, 0, pictData.length);
	}
}
