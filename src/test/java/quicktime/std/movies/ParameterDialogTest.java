package quicktime.std.movies;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quicktime.QTSession;
import quicktime.qd.Pict;
import quicktime.std.StdQTException;
import quicktime.util.QTHandleRef;
import quicktime.util.RawEncodedImage;

public class ParameterDialogTest {
	@Before
	public void open() throws Exception {
		QTSession.open();
	}

	@After
	public void close() {
		QTSession.close();
	}

	static byte[] bytesOf(QTHandleRef h) {
		RawEncodedImage image = RawEncodedImage.fromQTHandle(h);
		byte[] b = new byte[image.getSize()];
		for (int i = 0; i < b.length; i++)
			b[i] = image.getByte(i);
		return b;
	}

	@Test
	public void confirmsAndReturnsTheParameters() throws Exception {
		EffectsList list = new EffectsList(2, 2, 0);
		assertTrue(list.getSize() > 0);
		AtomContainer params = new AtomContainer();
		params.copyFromArray(0, new byte[] { 1, 2, 3, 4 }, 0, 4);
		Pict[] previews = { new Pict(new byte[] { 0, 10, 0, 0 }), null };

		AtomContainer chosen = ParameterDialog.showParameterDialog(list, 0, params, "Title", previews);
		assertFalse(chosen.equals(params));
		assertArrayEquals(bytesOf(params), bytesOf(chosen));

		AtomContainer fresh = ParameterDialog.showParameterDialog(params, 0);
		assertFalse(fresh.equals(params));
		assertArrayEquals(bytesOf(new AtomContainer()), bytesOf(fresh));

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
