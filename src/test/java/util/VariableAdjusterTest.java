/*
 * Tunes the public fields of a Canvas subclass through key commands and checks the values, the
 * change notifications and the preferences file they are saved to. A new adjuster with the same
 * preferences path loads the saved values; with a missing file it leaves the defaults.
 */
package util;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VariableAdjusterTest {
	/**
	 * Public fields are the ones tuned; fixed is final.
	 */
	public static class Knobs extends Canvas {
		public int blur = 3;
		public float gain = 0.5f;
		public int threshold = 10;
		public final int fixed = 1;
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void tunesFieldsAndKeepsThemInPrefs() throws Exception {
		String prefs = new File(folder.getRoot(), "knobs").getPath();
		Knobs knobs = new Knobs();
		VariableAdjuster adjuster = new VariableAdjuster(knobs, new Canvas(), prefs);
		final ArrayList heard = new ArrayList();
		adjuster.addListener(new AdjustableVariables() {
			public void someThingChanged(String _name) {
				heard.add(_name);
			}
		});
		// The first command raises blur from 3 to 4 and already writes the file, with ".prefs"
		// appended to the path.
		adjuster.commands("up", System.out);
		assertEquals(4, knobs.blur);
		assertTrue(new File(prefs + ".prefs").exists());
		adjuster.commands("F2", System.out);
		adjuster.commands("UP", System.out);
		adjuster.commands("LEFT", System.out);
		adjuster.commands("DOWN", System.out);
		// After the key sequence, threshold has gone up by 1 and gain down by 0.001.
		assertEquals(11, knobs.threshold);
		assertEquals(0.499f, knobs.gain, 1e-6);
		// The listener gets each changed field's name in order.
		assertEquals("[blur, threshold, gain]", heard.toString());
		assertNotNull(adjuster.getImage());
		adjuster.commands("D", System.out);
		// After "D" the adjuster no longer has an image.
		assertNull(adjuster.getImage());

		Knobs fresh = new Knobs();
		new VariableAdjuster(fresh, null, prefs);
		assertEquals(4, fresh.blur);
		assertEquals(11, fresh.threshold);
		assertEquals(0.499f, fresh.gain, 1e-6);

		Knobs untouched = new Knobs();
		// No preferences file means every field keeps its default.
		new VariableAdjuster(untouched, null, prefs + "-missing");
		assertEquals(3, untouched.blur);
		assertEquals(0.5f, untouched.gain, 0);
	}

	@Test
	public void theFieldsObjectListensWhenNoKeySourceIsGiven() {
		Knobs knobs = new Knobs();
		new VariableAdjuster(knobs, null, null);
		// With no key source, the fields object gets the adjuster's one key listener.
		assertEquals(1, knobs.getKeyListeners().length);
	}
}
