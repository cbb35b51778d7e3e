/*
 * Compile-only stand-in for sun.awt.Win32DrawingSurface, a JDK 1.1 internal.
 * Only the Windows branch of QuickTime for Java reaches it; on this host it
 * is never taken.
 */
package sun.awt;

public interface Win32DrawingSurface extends DrawingSurface {
	int getHWnd();
}
