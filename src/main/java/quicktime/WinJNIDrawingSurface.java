package quicktime;

import java.awt.Component;

/**
 * The native window (HWND) of an AWT component on Windows.
 */
final class WinJNIDrawingSurface {
	private Component component;

	WinJNIDrawingSurface(Component component) {
		this.component = component;
	}

	native void lock();

	native void unlock();

	native int getHWnd();
}
