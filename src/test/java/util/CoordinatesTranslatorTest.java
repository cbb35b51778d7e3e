/*
 * Calibrates a translator from camera points to scene points, where each scene point (x, y) is
 * seen at (x/2 + 10, y/2 + 10). Afterwards translate(60, 110) gives back the scene point (100,
 * 200). Both the timed grid routine and the point-by-point calls are tested, as well as a point
 * with no samples and clearing.
 */
package util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CoordinatesTranslatorTest {
	@Test
	public void calibratesAGridInTime() throws Exception {
		CoordinatesTranslator t = new CoordinatesTranslator();
		t.startCalibrationRoutine(2, 300, 2, 600, 1);
		int[] scene = { t.getScenePoint().x, t.getScenePoint().y };
		// Feeds the camera reading for each scene point the routine asks for, until it returns
		// null; the sleep lets the timed routine move on.
		while (scene != null) {
			Thread.sleep(50);
			scene = t.doCalibrationRoutine(true, scene[0] / 2 + 10, scene[1] / 2 + 10);
		}
		assertFalse(t.currentlyCalibrating());
		// The routine asked for four points in all.
		assertEquals(4, t.calibrationPoints.size());
		assertArrayEquals(new int[] { 100, 200 }, t.translate(60, 110));
	}

	static void calibratePoint(CoordinatesTranslator t, int sceneX, int sceneY) {
		// After the third sample the point finishes on its own, which the test checks through
		// currentlyCalibrating.
		t.startCalibratingNewPoint(sceneX, sceneY, 3);
		for (int i = 0; i < 3; i++)
			t.addToCalibrationForThisPoint(sceneX / 2 + 10, sceneY / 2 + 10);
	}

	@Test
	public void calibratesPointByPoint() {
		CoordinatesTranslator t = new CoordinatesTranslator();
		calibratePoint(t, 100, 200);
		assertFalse(t.currentlyCalibrating());
		calibratePoint(t, 300, 600);
		assertArrayEquals(new int[] { 100, 200 }, t.translate(60, 110));

		t.startCalibratingNewPoint(500, 500, 5);
		// Finishing before any sample has come in adds no point, so the count stays 2 and
		// translation is unchanged.
		t.finishCalibrationForNewPoint();
		assertEquals(2, t.calibrationPoints.size());
		assertArrayEquals(new int[] { 100, 200 }, t.translate(60, 110));

		t.clearCalibrations();
		// With no calibrations, points pass through unchanged.
		assertArrayEquals(new int[] { 60, 110 }, t.translate(60, 110));
	}
}
