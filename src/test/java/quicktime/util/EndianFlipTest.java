/*
 * Calls endianFlip on byte arrays, int arrays, encoded images, byte objects, pointers and handles,
 * in place and from a source into a destination. Descriptors with flip specs reorder only the
 * bytes those specs cover, and requests endianFlip cannot carry out throw a UtilException with a
 * fixed message while leaving the data unchanged. bytesOf reads native memory back for the
 * comparisons and is also used by other tests.
 */
package quicktime.util;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;

import quicktime.OpenSession;


public class EndianFlipTest {
	static final byte[] DATA = { 1, 2, 3, 4, 5, 6, 7, 8 };

	@Rule
	public OpenSession session = new OpenSession();

	/**
	 * Reads each byte of the native block through a RawEncodedImage view; the length comes from
	 * the pointer's own size.
	 */
	public static byte[] bytesOf(QTPointerRef p) {
		RawEncodedImage image = RawEncodedImage.fromQTPointer(p);
		byte[] b = new byte[p.getSize()];
		for (int i = 0; i < b.length; i++)
			b[i] = image.getByte(i);
		return b;
	}

	@Test
	public void flipsInPlaceAndFromSrcToDest() throws Exception {
		byte[] array = DATA.clone();
		QTUtils.endianFlip(array, 0, new EndianDescriptor(16));
		// With descriptor 16 the expected result reverses each four-byte group.
		assertArrayEquals(new byte[] { 4, 3, 2, 1, 8, 7, 6, 5 }, array);

		int[] ints = { 0x01020304, 0x05060708 };
		QTUtils.endianFlip(ints, 0, new EndianDescriptor(16));
		assertArrayEquals(new int[] { 0x04030201, 0x08070605 }, ints);
		IntEncodedImage image = new IntEncodedImage(new int[] { 0x01020304, 0x05060708 });
		QTUtils.endianFlip(image, 0, new EndianDescriptor(1));
		// With descriptor 1 the bytes of each pair swap within every int, so 0x01020304 becomes
		// 0x02010403.
		assertArrayEquals(new int[] { 0x02010403, 0x06050807 }, image.getInts());

		QTByteObject src = QTByteObject.fromArray(DATA.clone());
		QTByteObject dest = QTByteObject.fromArray(new byte[8]);
		QTUtils.endianFlip(src, 0, dest, 0, new EndianDescriptor(1));
		assertArrayEquals(new byte[] { 2, 1, 4, 3, 6, 5, 8, 7 }, dest.getBytes());
		// Flipping from source to destination leaves the source bytes as they were.
		assertArrayEquals(DATA, src.getBytes());

		QTPointer pointer = new QTPointer(DATA);
		QTUtils.endianFlip(pointer, 0, new EndianDescriptor(256));
		// With descriptor 256 all eight bytes of the pointer end up reversed.
		assertArrayEquals(new byte[] { 8, 7, 6, 5, 4, 3, 2, 1 }, bytesOf(pointer));

		QTHandleRef handle = new QTHandleRef(8, true);
		handle.copyFromArray(0, DATA, 0, 8);
		QTUtils.endianFlip(handle, 0, new EndianDescriptor(16));
		assertArrayEquals(new byte[] { 4, 3, 2, 1, 8, 7, 6, 5 }, bytesOf(handle.toQTPointer()));
	}

	@Test
	public void flipSpecsFlipOnlyTheirFields() throws Exception {
		EndianDescriptor desc = new EndianDescriptor(0);
		desc.addFlipSpec(new EndianFlipSpec(2, 2, 1));
		desc.addFlipSpec(new EndianFlipSpec(4, 4, 1));
		byte[] array = DATA.clone();
		QTUtils.endianFlip(array, 0, desc);
		// The two specs cover bytes 2 to 3 and 4 to 7, so bytes 0 and 1 keep their order.
		assertArrayEquals(new byte[] { 1, 2, 4, 3, 8, 7, 6, 5 }, array);

		QTUtils.endianFlip(array, 0, new EndianDescriptor(4096));
		// With descriptor 4096 the expected array is unchanged.
		assertArrayEquals(new byte[] { 1, 2, 4, 3, 8, 7, 6, 5 }, array);
	}

	/**
	 * Flips from src into dest and fails unless a UtilException with exactly this message is
	 * thrown.
	 */
	static void assertRefused(String message, Object src, Object dest, EndianDescriptor desc) {
		try {
			QTUtils.endianFlip(src, 0, dest, 0, desc);
			fail();
		} catch (UtilException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void refusesWhatItCannotFlip() throws Exception {
		byte[] array = DATA.clone();
		assertRefused("EndianDescriptor is not specified", array, array, null);
		assertRefused("src and dest must be same Type", array, new int[2], new EndianDescriptor(16));
		EndianDescriptor pastTheEnd = new EndianDescriptor(0);
		pastTheEnd.addFlipSpec(new EndianFlipSpec(6, 4, 1));
		// A spec that reaches past the eight bytes is refused rather than cut short.
		assertRefused("Attempt to read or write beyond size", array, array, pastTheEnd);
		assertRefused("Unknown Format flag", array, array, new EndianDescriptor(2));
		// Each refusal happens before any byte moves, so the array still holds its first contents.
		assertArrayEquals(DATA, array);
	}
}
