package quicktime.util;

/**
 * QTBuild tells whether these classes and the QTJNative library they call
 * were made for each other.
 */
public final class QTBuild {
	/** The build of QTJNative these classes were made with. */
	public static final int kBuild = 1;

	private QTBuild() {
	}

	/**
	 * @return true if QTJNative is of the build these classes expect
	 */
	public static boolean isValid() {
		return QTJNativeBuild() == kBuild;
	}

	private static native int QTJNativeBuild();
}
