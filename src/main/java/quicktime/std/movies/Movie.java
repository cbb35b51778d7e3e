/*
 * Wraps a native movie: the public constructor gets one from NewMovie, throwing StdQTException on
 * a nonzero error, and _dispose frees it with DisposeMovie.
 */
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.std.StdQTException;

/**
 * Movie is a QuickTime movie.
 */
public final class Movie extends QTObject {
	/**
	 * Creates a new empty movie.
	 */
	public Movie() throws QTException {
		super(allocate(), null);
	}

	Movie(int movie, Object owner) {
		super(movie, owner);
	}

	private static int allocate() throws StdQTException {
		// NewMovie writes the new movie's id into element 0.
		int[] movie = new int[] { 0 };
		StdQTException.checkError(NewMovie(movie));
		return movie[0];
	}

	protected void _dispose() {
		DisposeMovie(_ID());
	}

	private static native short NewMovie(int[] movie);
	private static native void DisposeMovie(int movie);
}
