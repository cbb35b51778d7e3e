/*
 * Compile-only stand-in for sun.awt.DrawingSurfaceInfo, a JDK 1.1 internal.
 * Only the Windows branch of QuickTime for Java reaches it; on this host it
 * is never taken.
 */
package sun.awt;

public interface DrawingSurfaceInfo {
	int lock();

	void unlock();

	DrawingSurface getSurface();
}
