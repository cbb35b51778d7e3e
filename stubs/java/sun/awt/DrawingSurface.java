/*
 * Compile-only stand-in for sun.awt.DrawingSurface, a JDK 1.1 internal.
 * Only the Windows branch of QuickTime for Java reaches it; on this host it
 * is never taken.
 */
package sun.awt;

public interface DrawingSurface {
	DrawingSurfaceInfo getDrawingSurfaceInfo();
}
