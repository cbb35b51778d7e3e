package quicktime.std.movies;

import static org.junit.Assert.*;

import java.awt.Dimension;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quicktime.QTSession;
import quicktime.qd.GDevice;

public class FullScreenTest {
	@Before
	public void open() throws Exception {
		QTSession.open();
	}

	@After
	public void close() {
		QTSession.close();
	}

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
