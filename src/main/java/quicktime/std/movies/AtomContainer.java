package quicktime.std.movies;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.util.QTHandleRef;

/**
 * AtomContainer is a handle that holds a tree of QuickTime atoms.
 */
public class AtomContainer extends QTHandleRef {
	/**
	 * Creates an empty atom container.
	 */
	public AtomContainer() throws QTException {
		super(allocate(), null, false);
	}

	protected AtomContainer(int container, Object owner, boolean locked) {
		super(container, owner, locked);
	}

	private static int allocate() throws StdQTException {
		int[] container = new int[] { 0 };
		StdQTException.checkError(QTNewAtomContainer(container));
		return container[0];
	}

	/**
	 * Copies an atom and its children into a new container; the atom
	 * Atom.kParentIsContainer copies the whole container.
	 */
	public AtomContainer copyAtom(int atom) throws QTException {
		int[] target = new int[] { 0 };
		StdQTException.checkError(QTCopyAtom(_ID(), atom, target));
		return new AtomContainer(target[0], null, false);
	}

	private static native short QTNewAtomContainer(int[] atomData);
	private static native short QTCopyAtom(int container, int atom, int[] targetContainer);
}
