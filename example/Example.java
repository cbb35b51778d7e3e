import java.awt.Dimension;

import quicktime.QTSession;
import quicktime.qd.GDevice;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.movies.FullScreen;
import quicktime.util.RawEncodedImage;
import util.CoordinatesTranslator;

/**
 * A short caller of the library: a QuickTime session on the stand-in, the
 * pixels of an offscreen graphics world, the main screen's size, and an
 * eye-to-scene calibration.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		QTSession.open();
		try {
			System.out.println("QuickTime " + QTSession.getMajorVersion() + "." + QTSession.getMinorVersion());

			QDGraphics world = new QDGraphics(QDGraphics.kDefaultPixelFormat, new QDRect(4, 2), null, GDevice.getMain(), 0);
			RawEncodedImage pixels = RawEncodedImage.fromPixMap(world.getPixMap());
			for (int i = 0; i < 4; i++)
				pixels.setInt(i * 4, 0xff000000 | (i * 0x40) << 16);
			RawEncodedImage again = RawEncodedImage.fromPixMap(world.getPixMap());
			StringBuffer row = new StringBuffer("pixels read back:");
			for (int i = 0; i < 4; i++)
				row.append(' ').append(Integer.toHexString(again.getInt(i * 4)));
			System.out.println(row);

			Dimension screen = new FullScreen().getMainScreenSize();
			System.out.println("main screen " + screen.width + " x " + screen.height);

			// the eye sees each scene point at half its coordinates, plus 10
			CoordinatesTranslator translator = new CoordinatesTranslator();
			for (int y = 200; y <= 400; y += 200) {
				for (int x = 100; x <= 200; x += 100) {
					translator.startCalibratingNewPoint(x, y, 3);
					for (int sample = 0; sample < 3; sample++)
						translator.addToCalibrationForThisPoint(x / 2 + 10, y / 2 + 10);
				}
			}
			int[] scene = translator.translate(85, 160);
			System.out.println("eye (85, 160) is scene (" + scene[0] + ", " + scene[1] + ")");
		} finally {
			QTSession.close();
		}
		System.out.println("session closed: " + !QTSession.isInitialized());
	}
}
