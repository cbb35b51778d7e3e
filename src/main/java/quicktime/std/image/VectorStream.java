package quicktime.std.image;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.std.StdQTException;
import quicktime.util.QTHandleRef;

/**
 * VectorStream is a handle that holds a stream of atoms a curve reads.
 */
public final class VectorStream extends QTHandleRef {
	/**
	 * Creates an empty vector stream for the curve.
	 */
	public VectorStream(Curve curve) throws QTException {
		super(create(curve), null, false);
	}

	private static int create(Curve curve) throws StdQTException {
		int[] stream = new int[] { 0 };
		StdQTException.checkError(CurveCreateVectorStream(QTObject.ID(curve), stream));
		return stream[0];
	}

	private static native short CurveCreateVectorStream(int ci, int[] theStream);
}
