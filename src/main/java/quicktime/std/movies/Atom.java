package quicktime.std.movies;

/**
 * Atom names an atom in an AtomContainer.
 */
public final class Atom {
	/** The atom that is the container itself. */
	public static final int kParentIsContainer = 0;

	private Atom() {
	}
}
