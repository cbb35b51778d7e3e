/*
 * Attaches two movies to one multi-movie controller, checks that they come back by index and are
 * tracked in the controller table, then removes them one at a time and all together. After a movie
 * is removed, asking for it by index or reporting a change to it fails with -50.
 */
package quicktime.std.movies;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import quicktime.OpenSession;
import quicktime.QTObject;
import quicktime.qd.GDevice;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;

public class MultiMovieControllerTest {
	@Rule
	public OpenSession session = new OpenSession();

	/**
	 * Fails unless asking for the movie at this index is refused with error -50.
	 */
	static void assertNoMovie(MultiMovieController mc, int index) throws Exception {
		try {
			mc.getIndMovie(index);
			fail();
		} catch (StdQTException e) {
			assertEquals(-50, e.errorCode());
		}
	}

	@Test
	public void holdsSeveralMovies() throws Exception {
		Movie a = new Movie(), b = new Movie();
		MultiMovieController mc = new MultiMovieController(a);
		// A 16 by 16 offscreen port on the main device, needed to add the second movie.
		QDGraphics port = new QDGraphics(QDGraphics.kDefaultPixelFormat, new QDRect(16, 16), null, GDevice.getMain(), 0);
		mc.addMovie(b, port, new QDPoint(10, 20));
		assertEquals(a, mc.getIndMovie(0));
		assertEquals(b, mc.getIndMovie(1));
		// The controller table is keyed by the controller's native ID and holds a vector with both
		// movies.
		assertEquals(2, ((Vector)MovieController.mcHashtable.get(new Integer(QTObject.ID(mc)))).size());
		mc.movieChanged(b);
		mc.removeMovie();

		mc.removeAMovie(b);
		// Once b is gone only index 0 is left, so index 1 is refused.
		assertNoMovie(mc, 1);
		try {
			mc.movieChanged(b);
			fail();
		} catch (StdQTException e) {
			assertEquals(-50, e.errorCode());
		}
		mc.removeAllMovies();
		assertNoMovie(mc, 0);
	}

	@Test
	public void refusesAMovieWithoutAPort() throws Exception {
		MultiMovieController mc = new MultiMovieController(new Movie());
		try {
			// A movie cannot be set without a port; a null port fails with -50.
			mc.setMovie(new Movie(), null, new QDPoint(0, 0));
			fail();
		} catch (StdQTException e) {
			assertEquals(-50, e.errorCode());
		}
	}
}
