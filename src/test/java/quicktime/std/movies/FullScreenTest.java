/*
 * Checks full-screen sizing on a host whose main screen is 1024 by 768. A requested size is
 * clipped to the screen, so 800 by 2000 preflights to 800 by 768, and begin with no size takes the
 * whole screen. Calling end twice must not throw.
 */
package quicktime.std.movies;

import static org.junit.Assert.*;

import java.awt.Dimension;

import org.junit.Rule;
import org.junit.Test;

import quicktime.OpenSession;
import quicktime.qd.GDevice;

public class FullScreenTest {
	@Rule
	public OpenSession session = new OpenSession();

	@Test
	public void coversTheMainScreenAtMost() throws Exception {
		FullScreen fs = new FullScreen();
		assertEquals(new Dimension(1024, 768), fs.getMainScreenSize());
		assertEquals(new Dimension(1024, 768), fs.getScreenSize(GDevice.getMain()));
		assertEquals(new Dimension(800, 768), fs.preflightSize(GDevice.getMain(), 800, 2000));
		assertEquals(new Dimension(640, 480), fs.begin(GDevice.getMain(), 640, 480, 0));
		fs.end();
		fs.end();
		assertEquals(new Dimension(1024, 768), fs.begin(0));
		fs.end();
	}
}
