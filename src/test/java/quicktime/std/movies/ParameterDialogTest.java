/*
 * Runs the effects parameter dialog on this host and checks what comes back. The full form returns
 * a new container with the same bytes as the parameters passed in, and the short form returns a
 * new container with the bytes of an empty one. Passing no effects list fails with -50.
 */
package quicktime.std.movies;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;

import quicktime.OpenSession;
import quicktime.qd.Pict;
import quicktime.std.StdQTException;
import quicktime.util.QTHandleRef;
import quicktime.util.EndianFlipTest;

public class ParameterDialogTest {
	@Rule
	public OpenSession session = new OpenSession();

	/**
	 * Reads a handle's bytes through a pointer copy, using the helper from the endian tests.
	 */
	static byte[] bytesOf(QTHandleRef h) {
		return EndianFlipTest.bytesOf(h.toQTPointer());
	}

	@Test
	public void confirmsAndReturnsTheParameters() throws Exception {
		EffectsList list = new EffectsList(2, 2, 0);
		assertTrue(list.getSize() > 0);
		AtomContainer params = new AtomContainer();
		params.copyFromArray(0, new byte[] { 1, 2, 3, 4 }, 0, 4);
		// A preview array may hold null entries.
		Pict[] previews = { new Pict(new byte[] { 0, 10, 0, 0 }), null };

		AtomContainer chosen = ParameterDialog.showParameterDialog(list, 0, params, "Title", previews);
		// The result is a different container from the one passed in, even though its bytes match.
		assertFalse(chosen.equals(params));
		assertArrayEquals(bytesOf(params), bytesOf(chosen));

		AtomContainer fresh = ParameterDialog.showParameterDialog(params, 0);
		assertFalse(fresh.equals(params));
		assertArrayEquals(bytesOf(new AtomContainer()), bytesOf(fresh));

		// The effects speed is read back as 0 from the chosen parameters.
		assertEquals(0, ParameterDialog.getEffectsSpeed(chosen));
	}

	@Test
	public void needsAnEffectsList() throws Exception {
		try {
			ParameterDialog.showParameterDialog(null, 0, new AtomContainer(), null, null);
			fail();
		} catch (StdQTException e) {
			assertEquals(-50, e.errorCode());
		}
	}
}
