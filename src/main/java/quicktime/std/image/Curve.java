package quicktime.std.image;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.std.StdQTException;
import quicktime.util.QTPointerRef;

/**
 * Curve is an instance of QuickTime's curve component, which builds vector
 * streams of atoms.
 */
public final class Curve extends QTObject {
	/**
	 * Opens the curve component.
	 */
	public Curve() throws QTException {
		super(open(), null);
	}

	private static int open() throws StdQTException {
		int[] ci = new int[] { 0 };
		StdQTException.checkError(OpenCurveComponent(ci));
		return ci[0];
	}

	/**
	 * Appends an atom of the given type, holding a copy of the data, to the
	 * vector stream.
	 */
	public void addAtomToVectorStream(int atomType, QTPointerRef atomData, VectorStream vectorStream)
			throws StdQTException {
		StdQTException.checkError(CurveAddAtomToVectorStream(_ID(), atomType, atomData.getSize(),
				QTObject.ID(atomData), QTObject.ID(vectorStream)));
	}

	protected void _dispose() {
		CloseComponent(_ID());
	}

	private static native short OpenCurveComponent(int[] ci);
	private static native short CloseComponent(int ci);
	private static native short CurveAddAtomToVectorStream(int ci, int atomType, int atomSize, int pAtomData,
			int vectorStream);
}
