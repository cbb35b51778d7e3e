/*
 * Checks the static conversions of QTUtils: fixed-point round trips, unsigned widening, C and
 * Pascal strings, four-character OS types, key codes and byte-order flips of single values.
 */
package quicktime.util;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class QTUtilsTest {
	@Test
	public void fixedPointRoundTrips() {
		// 1.5 times 65536 is 98304, which is 0x18000.
		assertEquals(0x18000, QTUtils.X2Fix(1.5f));
		assertEquals(-1.5f, QTUtils.Fix2X(QTUtils.X2Fix(-1.5f)), 0);
		assertEquals(40000.5f, QTUtils.UFix2X(QTUtils.X2UFix(40000.5f)), 0);
		assertEquals(0.75f, QTUtils.Fract2X(QTUtils.X2Fract(0.75f)), 0);
		assertEquals(-2.5f, QTUtils.ShortFix2X(QTUtils.X2ShortFix(-2.5f)), 0);
	}

	@Test
	public void unsignedValues() {
		// Each negative value comes back as its unsigned counterpart, so 0xff gives 255 and -1 as
		// an int gives 4294967295.
		assertEquals(255, QTUtils.UByte2Int((byte)0xff));
		assertEquals(65535, QTUtils.UShort2Int((short)0xffff));
		assertEquals(4294967295L, QTUtils.UInt2Long(-1));
	}

	@Test
	public void cAndPascalStrings() {
		byte[] c = QTUtils.String2CString("moov");
		// The C string gets a zero byte after its four characters.
		assertEquals(0, c[4]);
		assertEquals("moov", QTUtils.CString2String(c, 0));
		assertEquals("moov", QTUtils.PString2String(QTUtils.String2PString("moov", 255), 0));
		// The second argument limits the length, so "moov" with a limit of 2 becomes "mo".
		assertEquals("mo", QTUtils.PString2String(QTUtils.String2PString("moov", 2), 0));
		String longName = new String(new char[200]).replace('\0', 'x');
		// 200 characters needs a length byte above 127 to come back whole.
		assertEquals(longName, QTUtils.PString2String(QTUtils.String2PString(longName, 255), 0));
	}

	@Test
	public void osTypes() {
		assertEquals(0x6d6f6f76, QTUtils.toOSType("moov"));
		assertEquals("moov", QTUtils.fromOSType(0x6d6f6f76));
		// A type shorter than four characters is padded with spaces, 0x20, on the right.
		assertEquals(0x6d702020, QTUtils.toOSType("mp"));
	}

	@Test
	public void keyValues() {
		// Arrow and enter keys map to the codes 28 and 13, while letter keys are passed through
		// unchanged.
		assertEquals(28, QTUtils.convertKeyValue(KeyEvent.VK_LEFT));
		assertEquals(13, QTUtils.convertKeyValue(KeyEvent.VK_ENTER));
		assertEquals(KeyEvent.VK_A, QTUtils.convertKeyValue(KeyEvent.VK_A));
	}

	@Test
	public void endianFlipsOfValues() {
		assertEquals((short)0x3412, QTUtils.endianFlip16((short)0x1234));
		// Flipping must not carry the sign bit along: 0xff00 becomes 0x00ff.
		assertEquals((short)0x00ff, QTUtils.endianFlip16((short)0xff00));
		assertEquals(0x78563412, QTUtils.endianFlip32(0x12345678));
		assertEquals(0x0807060504030201L, QTUtils.endianFlip64(0x0102030405060708L));
	}
}
