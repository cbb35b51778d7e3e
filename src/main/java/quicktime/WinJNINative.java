package quicktime;

/**
 * Calls into QTJNative that exist on Windows only.
 */
final class WinJNINative {
	private WinJNINative() {
	}

	static native int DoSecurityInit();

	static native int GetHWND();

	static native void DestroyHWnd(int hWnd);

	static native void DestroyPortAssociations();
}
