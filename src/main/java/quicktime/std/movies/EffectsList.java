/*
 * Builds an atom container holding an effects list, asking the native layer for a list for the
 * given range and flags and throwing if it returns an error code.
 */
package quicktime.std.movies;

import quicktime.std.StdQTException;

/**
 * This class make effects lists.
 */
public final class EffectsList extends AtomContainer {
	/**
	 * Create an effects list.
	 */

	public EffectsList(int rangeBegin, int rangeDuration, int flags) throws StdQTException {
		// allocate runs before the superclass constructor, since its returned handle is what the
		// container wraps.
		super(allocate(rangeBegin, rangeDuration, flags), null, false);
	}

	private static int allocate(int rangeBegin, int rangeDuration, int flags) throws StdQTException {
		// One-element array acts as the out-parameter the native call fills with the new list's
		// handle.
		int[] effectOut = new int[] { 0 };
		StdQTException.checkError(QTGetEffectsList(effectOut, rangeBegin, rangeDuration, flags));
		return effectOut[0];
	}

	native static private short QTGetEffectsList(int[] effectOut, int rangeBegin, int rangeDuration, int flags);

}
