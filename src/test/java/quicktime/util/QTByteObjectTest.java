/*
 * Writes one value of each supported type at its own offset in a 48-byte record and reads each one
 * back. It also checks that equality compares contents, and that a string longer than the record
 * is refused.
 */
package quicktime.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class QTByteObjectTest {
	/**
	 * Gives the test access to the two constructors, by size and by bytes.
	 */
	static class Record extends QTByteObject {
		Record(int size) {
			super(size);
		}

		Record(byte[] source) {
			super(source);
		}
	}

	@Test
	public void readsBackWhatItWrites() throws Exception {
		Record r = new Record(48);
		r.setShortAt(0, (short)-2);
		r.setIntAt(2, 0x12345678);
		r.setLongAt(6, -5000000000L);
		r.setFloatAt(14, 1.25f);
		r.setDoubleAt(18, -0.1);
		// The fields follow one another: 2 + 4 + 8 + 4 + 8 bytes end at 26, and the C string is
		// given 5 bytes before the Pascal string at 31.
		r.setCStringAt(26, 10, "abc");
		r.setPStringAt(31, 20, "hello");
		assertEquals(-2, r.getShortAt(0));
		assertEquals(0x12345678, r.getIntAt(2));
		assertEquals(-5000000000L, r.getLongAt(6));
		assertEquals(1.25f, r.getFloatAt(14), 0);
		assertEquals(-0.1, r.getDoubleAt(18), 0);
		assertEquals("abc", r.getCStringAt(26));
		assertEquals("hello", r.getPStringAt(31));

		// Two objects with the same bytes are equal even when they are of different classes.
		assertTrue(QTByteObject.fromArray(r.getBytes()).equals(new Record(r.getBytes())));
		r.setByteAt(47, (byte)1);
		assertFalse(r.equals(new Record(48)));
	}

	@Test(expected = UtilException.class)
	public void refusesAStringPastItsSize() throws Exception {
		// A string field of 10 at offset 4 does not fit in 8 bytes, so a UtilException is thrown.
		new Record(8).setCStringAt(4, 10, "abcdef");
	}
}
