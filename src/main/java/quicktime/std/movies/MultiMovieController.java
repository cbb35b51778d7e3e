package quicktime.std.movies;

import java.util.Vector;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.QTNative;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;

/**
 * This class represents a variant of the MovieController which
 * supports the multi movie controller API.
 */
final public class MultiMovieController extends MovieController {
	public MultiMovieController(Movie movie) throws QTException {
		this(movie, 0);
	}

	public MultiMovieController(Movie movie, int flags) throws QTException {
		super(movie, flags);
	}

	public MultiMovieController(int ID, Movie m, QDGraphics port, QDPoint topLeft) throws QTException {
		super(ID, m, port, topLeft);
	}

	/** 
	 * Notify the controller that the movie has changed.
	 */
	public final void movieChanged(Movie m) throws StdQTException {
		// Every native call in this class runs under the global lock.
		synchronized (QTNative.globalsLock) {
			StdQTException.checkError(MCMovieChanged(_ID(), QTObject.ID(m)));
		}
	}

	/** 
	 * Add a movie to a movie controller.
	 */

	public final void setMovie(Movie m, QDGraphics mgw, QDPoint topLeft) throws StdQTException {
		Object o;
		synchronized (QTNative.globalsLock) {
			// The current movie is always removed before the new one is set. addMovie goes through
			// here as well.
			StdQTException.checkError(MCRemoveMovie(_ID()));
			// On Mac OS X no window is passed. Elsewhere a movie without a window fails with -50,
			// after the removal above has already run.
			if (QTSession.isCurrentOS(QTSession.kMacOSX)) {
				StdQTException.checkError(MCSetMovie(_ID(), QTObject.ID(m), 0, topLeft.getPoint()));
			} else {
				if ((m != null) && (mgw == null)) throw new StdQTException(-50);
				StdQTException.checkError(MCSetMovie(_ID(), QTObject.ID(m), QTObject.ID(mgw), topLeft.getPoint()));
			}
		}
		// The per-controller Vector is updated outside the lock and only after the native call
		// succeeds. Null movies are never recorded, and nothing is tracked if the controller has
		// no entry.
		o = mcHashtable.get(new Integer(_ID()));
		if ((m != null) && (o != null)) ((Vector)o).addElement(m);
	}

	/** 
	 * Add a movie to a movie controller.
	 */

	public final void addMovie(Movie m, QDGraphics mgw, QDPoint topLeft) throws StdQTException {
		setMovie(m, mgw, topLeft);
	}

	/**
	 * Retrieves a reference to one movie in a multi movie controller.
	 */
	public final Movie getIndMovie(int index) throws QTException {
		int m;
		synchronized (QTNative.globalsLock) {
			// The index is truncated to a short. The error is read under the same lock, so no
			// other call can change it first.
			m = MCGetIndMovie(_ID(), (short)index);
			StdQTException.checkError(GetMoviesError());
		}
		return new Movie(m, this); // owner is this controller
	}

	/**
	 * Removes all movies from a group of movies associated with the same movie 
	 * controller.
	 */
	public final void removeAllMovies() throws StdQTException {
		Object o;
		synchronized (QTNative.globalsLock) {
			StdQTException.checkError(MCRemoveAllMovies(_ID()));
		}
		o = mcHashtable.get(new Integer(_ID()));
		if (o != null) ((Vector)o).removeAllElements();
	}

	/**
	 * Removes a single movie from a movie controller.
	 */
	public final void removeAMovie(Movie m) throws StdQTException {
		Object o;
		synchronized (QTNative.globalsLock) {
			StdQTException.checkError(MCRemoveAMovie(_ID(), QTObject.ID(m)));
		}
		o = mcHashtable.get(new Integer(_ID()));
		// removeElement drops only the first matching entry.
		if ((m != null) && (o != null)) ((Vector)o).removeElement(m);
	}

	/** 
	 * Detach the movie attached to a movie controller.
	 */

	public final void removeMovie() throws StdQTException {
		super.removeMovie();
	}

	native static private int MCMovieChanged(int ID, int m);
	native static private int MCRemoveMovie(int ID);
	native static private int MCSetMovie(int ID, int m, int mgw, int wherePoint);
	native static private int MCGetIndMovie(int ID, short iMovie);
	native static private short GetMoviesError();
	native static private int MCRemoveAllMovies(int ID);
	native static private int MCRemoveAMovie(int ID, int theMovie);

}
