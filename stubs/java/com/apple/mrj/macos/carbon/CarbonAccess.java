/*
 * Compile-only stand-in for CarbonAccess of Apple's MRJ runtime (Mac OS X).
 * Only the classic-Mac and Mac OS X branches of QuickTime for Java reach it;
 * on this host they are never taken.
 */
package com.apple.mrj.macos.carbon;

public class CarbonAccess {
	/** Runs the client on the Carbon event thread and answers what it returns. */
	public static Object invokeCarbonEventClient(CarbonEventClient client) {
		throw new UnsupportedOperationException("Carbon is only on Mac OS");
	}
}
