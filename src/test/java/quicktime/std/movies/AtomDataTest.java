/*
 * Adds two atoms to a curve's vector stream and reads the second one back through AtomData with
 * each typed getter at its byte offset. Reads past the end of the data, and atom indexes past the
 * last atom, are refused.
 */
package quicktime.std.movies;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import quicktime.OpenSession;
import quicktime.std.StdQTException;
import quicktime.std.image.Curve;
import quicktime.std.image.VectorStream;
import quicktime.util.QTPointer;

public class AtomDataTest {
	Curve curve;
	VectorStream stream;

	@Rule
	public OpenSession session = new OpenSession();

	@Before
	public void fillStream() throws Exception {
		curve = new Curve();
		stream = new VectorStream(curve);
		// Atom 0 holds a single byte, 9.
		curve.addAtomToVectorStream(0x66697273, new QTPointer(new byte[] { 9 }), stream);
		// In native order so the getters read the values as written: 1 + 2 + 4 + 8 + 4 + 8 bytes
		// bring the strings to offset 27, then "abc" and its zero take 4 bytes and the length byte
		// with "xyz" takes 4, 35 in all.
		ByteBuffer b = ByteBuffer.allocate(35).order(ByteOrder.nativeOrder());
		b.put((byte)-7).putShort((short)300).putInt(70000).putLong(1L << 40).putFloat(0.5f).putDouble(-2.25);
		b.put("abc\0".getBytes()).put((byte)3).put("xyz".getBytes());
		curve.addAtomToVectorStream(0x7365636f, new QTPointer(b.array()), stream);
	}

	@Test
	public void readsTheDataOfAnAtom() throws Exception {
		AtomData data = AtomData.fromVectorStream(curve, stream, 1);
		assertEquals(35, data.getSize());
		assertEquals(-7, data.getByte(0));
		assertEquals(300, data.getShort(1));
		assertEquals(70000, data.getInt(3));
		assertEquals(1L << 40, data.getLong(7));
		assertEquals(0.5f, data.getFloat(15), 0);
		assertEquals(-2.25, data.getDouble(19), 0);
		assertEquals("abc", data.getCString(27));
		assertEquals("xyz", data.getPString(31));
		// A length of 0 returns everything from offset 31 to the end, the four bytes of the Pascal
		// string.
		assertArrayEquals(new byte[] { 3, 'x', 'y', 'z' }, data.getBytes(31, 0));
		assertEquals(9, AtomData.fromVectorStream(curve, stream, 0).getByte(0));
	}

	@Test
	public void refusesPastTheDataAndPastTheLastAtom() throws Exception {
		AtomData data = AtomData.fromVectorStream(curve, stream, 1);
		try {
			// An int at 32 would need bytes 32 to 35, one past the 35-byte size.
			data.getInt(32);
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
		try {
			// Only atoms 0 and 1 exist, so index 2 fails with -50.
			AtomData.fromVectorStream(curve, stream, 2);
			fail();
		} catch (StdQTException e) {
			assertEquals(-50, e.errorCode());
		}
	}
}
