package quicktime.std.movies;

import java.util.Hashtable;
import java.util.Vector;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;

/**
 * MovieController is a movie controller component that plays its movie.
 */
public class MovieController extends QTObject {
	/** The Vector of the Movies of each controller, by the controller's id. */
	static Hashtable mcHashtable = new Hashtable();

	/**
	 * Creates a controller for the movie.
	 */
	public MovieController(Movie theMovie, int someFlags) throws QTException {
		super(allocate(theMovie, someFlags), null);
		keep(theMovie);
	}

	/**
	 * Opens a controller component of the given subtype and gives it the
	 * movie, shown in the window at the location.
	 */
	public MovieController(int subType, Movie theMovie, QDGraphics window, QDPoint location)
			throws QTException {
		super(open(subType), null);
		StdQTException.checkError(MCSetMovie(_ID(), QTObject.ID(theMovie), QTObject.ID(window),
				location.getPoint()));
		keep(theMovie);
	}

	MovieController(int controller, Object owner) {
		super(controller, owner);
	}

	private static int allocate(Movie theMovie, int someFlags) throws StdQTException {
		int[] controller = new int[] { 0 };
		StdQTException.checkError(NewMovieController(controller, QTObject.ID(theMovie), someFlags));
		return controller[0];
	}

	private static int open(int subType) throws StdQTException {
		int[] controller = new int[] { 0 };
		StdQTException.checkError(OpenADefaultComponent(0x706c6179, subType, controller)); // 'play'
		return controller[0];
	}

	private void keep(Movie theMovie) {
		Vector movies = new Vector();
		movies.addElement(theMovie);
		mcHashtable.put(new Integer(_ID()), movies);
	}

	/**
	 * Detaches the controller's movie.
	 */
	public void removeMovie() throws StdQTException {
		StdQTException.checkError(MCRemoveMovie(_ID()));
	}

	protected void _dispose() {
		mcHashtable.remove(new Integer(_ID()));
		DisposeMovieController(_ID());
	}

	private static native short NewMovieController(int[] controller, int theMovie, int someFlags);
	private static native short OpenADefaultComponent(int componentType, int componentSubType, int[] ci);
	private static native int MCSetMovie(int mc, int theMovie, int movieWindow, int where);
	private static native int MCRemoveMovie(int mc);
	private static native void DisposeMovieController(int mc);
}
