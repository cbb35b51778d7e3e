/*
 * Checks RawEncodedImage over a Java int array, a locked handle, the pixel map of an offscreen
 * graphics world and a sprite's image data. Offsets are in bytes, a clone is an independent copy,
 * the pixel view shares the graphics world's memory, and reads past the end throw.
 */
package quicktime.util;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;

import quicktime.OpenSession;
import quicktime.qd.GDevice;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.anim.Sprite;

public class RawEncodedImageTest {
	@Rule
	public OpenSession session = new OpenSession();

	@Test
	public void readsAndWritesItsData() throws Exception {
		RawEncodedImage image = new RawEncodedImage(new int[] { 1, 2, 3 });
		// Three ints are 12 bytes, and getInt takes byte offsets, so 4 and 8 are the second and
		// third ints.
		assertEquals(12, image.getSize());
		assertEquals(2, image.getInt(4));
		assertEquals(3, image.getInt(8));
		RawEncodedImage copy = (RawEncodedImage)image.clone();
		image.setInts(4, new int[] { 7, 8 });
		assertEquals(7, image.getInt(4));
		assertEquals(8, image.getInt(8));
		// The clone was taken before setInts, so it still holds the old value.
		assertEquals(2, copy.getInt(4));

		QTHandleRef handle = new QTHandleRef(4, false);
		handle.copyFromArray(0, new byte[] { 1, 2, 3, 4 }, 0, 4);
		assertEquals(3, RawEncodedImage.fromQTHandle(handle).getByte(2));
		// Wrapping the handle leaves it locked.
		assertTrue(handle.isLocked());
	}

	@Test
	public void wrapsThePixelsOfAGraphicsWorld() throws Exception {
		QDGraphics g = new QDGraphics(QDGraphics.kDefaultPixelFormat, new QDRect(5, 3), null, GDevice.getMain(), 0);
		RawEncodedImage pixels = RawEncodedImage.fromPixMap(g.getPixMap());
		// Each row holds at least five four-byte pixels and may be padded beyond that.
		assertTrue(pixels.getRowBytes() >= 5 * 4);
		assertEquals(3 * pixels.getRowBytes(), pixels.getSize());
		pixels.setInt(pixels.getRowBytes() + 8, 0xff00ff00);
		// A new view of the same pixel map sees the write at row 1, byte 8, so both views share
		// the pixels.
		assertEquals(0xff00ff00, RawEncodedImage.fromPixMap(g.getPixMap()).getInt(pixels.getRowBytes() + 8));
	}

	@Test
	public void readsTheImageDataOfASprite() throws Exception {
		byte[] data = { 9, 8, 7, 6, 5 };
		Sprite sprite = new Sprite(new QTPointer(data));
		RawEncodedImage image = RawEncodedImage.fromSprite(sprite);
		assertEquals(5, image.getSize());
		assertEquals(5, image.getByte(4));
	}

	@Test
	public void refusesToReadBeyondItsData() throws Exception {
		RawEncodedImage image = new RawEncodedImage(new byte[] { 1, 2, 3, 4, 5, 6 });
		try {
			// An int at 3 needs bytes 3 to 6, one past the six-byte data.
			image.getInt(3);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		try {
			image.getByte(6);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}
}
