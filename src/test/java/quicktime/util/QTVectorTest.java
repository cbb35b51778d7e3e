/*
 * Drives a QTVector of four-byte ints through insertion at any position, enumeration, reading,
 * removal and clearing. It then checks how a full vector, an insertion past the end and reads or
 * removals past the end are refused.
 */
package quicktime.util;

import static org.junit.Assert.*;

import java.util.Enumeration;

import org.junit.Rule;
import org.junit.Test;

import quicktime.OpenSession;
import quicktime.QTException;

public class QTVectorTest {
	/** A vector of ints. */
	static class Ints extends QTVector {
		Ints(int requestedSize) throws QTException {
			// Elements are 4 bytes and there is room for requestedSize of them.
			super(4, requestedSize);
		}

		/**
		 * makeElement cannot throw a checked exception, so a failed allocation is rethrown
		 * unchecked.
		 */
		protected QTPointerRef makeElement() {
			try {
				return new QTPointer(4, true);
			} catch (QTException e) {
				throw new RuntimeException(e);
			}
		}

		void insert(int value, int where) throws QTException {
			insertElement(new RawEncodedImage(new int[] { value }), where);
		}

		/**
		 * Copies element where into a new four-byte pointer and reads the int at offset 0.
		 */
		int get(int where) throws QTException {
			QTPointerRef elem = makeElement();
			getElement(elem, where);
			return RawEncodedImage.fromQTPointer(elem).getInt(0);
		}
	}

	@Rule
	public OpenSession session = new OpenSession();

	static void assertInsertRefused(String message, Ints v, int where) throws QTException {
		try {
			v.insert(5, where);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void insertsGetsAndRemovesElements() throws Exception {
		Ints v = new Ints(4);
		assertTrue(v.isEmpty());
		v.insert(1, 0);
		v.insert(3, 1);
		v.insert(0, 0);
		// The inserts go [1], [1, 3], [0, 1, 3], [0, 1, 2, 3], so the elements match their
		// indexes.
		v.insert(2, 2);
		assertEquals(4, v.size());
		// size counts elements and getSize counts bytes: 4 times 4 is 16.
		assertEquals(16, v.getSize());
		int i = 0;
		// The enumeration gives a new copy of each element in index order.
		for (Enumeration e = v.elements(); e.hasMoreElements(); i++)
			assertEquals(i, RawEncodedImage.fromQTPointer((QTPointerRef)e.nextElement()).getInt(0));
		assertEquals(4, i);

		v.remove(0);
		assertEquals(3, v.size());
		// Removing index 0 moves the rest down, which leaves [1, 2, 3].
		assertEquals(1, v.get(0));
		assertEquals(3, v.get(2));
		v.removeAll();
		assertTrue(v.isEmpty());
	}

	@Test
	public void refusesPastTheEndAndWhenFull() throws Exception {
		Ints v = new Ints(2);
		v.insert(1, 0);
		v.insert(0, 0);
		// With both slots used, any insert is refused.
		assertInsertRefused("QTVector is full", v, 0);
		v.remove(1);
		// After one removal one element is left, so position 2 is past the end even though there
		// is room.
		assertInsertRefused("QTVector:insert past end", v, 2);
		try {
			v.get(1);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		try {
			v.remove(1);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}
}
