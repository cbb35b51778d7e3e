/*
 * Tests Blob by growing one from the four corners of a 20 by 20 square through the seed and border
 * calls the subclass reaches. The checks cover bounds, area and centre, how the expected and
 * smoothed positions follow a square moved across several validations, how annexing merges
 * rectangles and outlines, and how scouts and the trumps order behave.
 */
package blobs;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import org.junit.Test;

public class BlobTest {
	static class Square extends Blob {
		Square() {
			super(640, 480);
		}

		/** Grows the blob from the border of a 20 x 20 square at x, y. */
		Square at(int x, int y) {
			// Each square is one seed whose border points are given clockwise and closed by
			// finishedSeed; the order newSeed, border points, finishedSeed is the only one used
			// here.
			newSeed(x, y);
			newBorderPoint(x, y);
			newBorderPoint(x + 20, y);
			newBorderPoint(x + 20, y + 20);
			newBorderPoint(x, y + 20);
			finishedSeed();
			return this;
		}
	}

	@Test
	public void aBorderGivesBoundsAreaAndCentre() {
		Square s = new Square().at(10, 10);
		assertEquals(new Rectangle(10, 10, 20, 20), s.getRect());
		// 20 by 20 is 400.
		assertEquals(400, s.getArea());
		s.validate();
		assertEquals(new Point(20, 20), s.getMidPoint());
	}

	@Test
	public void aMovingBlobIsExpectedAheadAndSmoothed() {
		Square s = new Square();
		// Five squares at x = 10, 14, 18, 22 and 26, each validated, so the blob has five valid
		// frames in a row.
		for (int x = 10; x <= 26; x += 4)
			s.at(x, 10).validate();
		assertTrue(s.getBirthDate() > 0);
		assertEquals(5, s.getValidsInARow());
		// The last square spans x 26 to 46, so its centre is at 36; the smoothed x of 28 trails
		// behind it.
		assertEquals(new Point(36, 20), s.getMidPoint());
		assertTrue(s.getNextExpectedPostion().x > 36);
		assertEquals(new Point(28, 20), s.getSmoothedPostion());
	}

	@Test
	public void annexingJoinsRectanglesAndPolygons() {
		Square a = new Square().at(10, 10);
		a.validate();
		a.annex(new Square().at(40, 10));
		assertEquals(new Rectangle(10, 10, 50, 20), a.getRect());
		Polygon outside = a.getPolygon();
		// Two squares side by side keep all their corners in the outline, four from each, which
		// gives eight points.
		assertEquals(8, outside.npoints);
		assertEquals(a.getRect(), outside.getBounds());
		for (int i = 0; i < outside.npoints; i++) {
			assertTrue("10 30 40 60".contains(String.valueOf(outside.xpoints[i])));
			assertTrue("10 30".contains(String.valueOf(outside.ypoints[i])));
		}
		// A second call gives back the same polygon object rather than a new one.
		assertSame(outside, a.getPolygon());

		Polygon withCentre = new Square().at(10, 10).getPolygon();
		withCentre.addPoint(20, 20);
		// The centre point is added to the polygon by hand, and the outside polygon must leave it
		// out.
		Polygon ring = Blob.getOutsidePolygon(withCentre, new Point(20, 20));
		for (int i = 0; i < ring.npoints; i++)
			assertFalse(ring.xpoints[i] == 20 && ring.ypoints[i] == 20);
	}

	@Test
	public void scoutsAndTrumps() {
		Square scout = new Square().at(10, 10);
		// A birth date of -1 makes the blob a scout, which shows in its debug string and keeps
		// validsInARow at 0 after validation.
		scout.setBirthDate(-1);
		scout.setType("hand");
		scout.validate();
		assertEquals("Scout hand", scout.getDebugString());
		assertEquals(0, scout.getValidsInARow());

		Square older = new Square(), newer = new Square();
		older.setLastValidTime(1000);
		newer.setLastValidTime(2000);
		// The blob that was last valid earlier, at 1000 against 2000, trumps the later one, and
		// the order does not hold the other way.
		assertTrue(older.trumps(newer));
		assertFalse(newer.trumps(older));
		assertEquals("defaultBlob", older.getDebugString());
	}
}
