/*
 * Compile-only stand-in for CarbonEventClient of Apple's MRJ runtime (Mac OS X).
 * Only the classic-Mac and Mac OS X branches of QuickTime for Java reach it;
 * on this host they are never taken.
 */
package com.apple.mrj.macos.carbon;

public interface CarbonEventClient {
	Object invoke();
}
