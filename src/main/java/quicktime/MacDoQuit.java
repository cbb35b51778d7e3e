package quicktime;

/**
 * MacDoQuit hooks the quit of the application to the closing of the
 * QuickTime session.
 */
final class MacDoQuit {
	MacDoQuit() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				QTSession.close();
			}
		});
	}
}
