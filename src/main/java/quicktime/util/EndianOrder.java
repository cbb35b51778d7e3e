package quicktime.util;

import java.nio.ByteOrder;

/**
 * EndianOrder flips values between this host's byte order and QuickTime's
 * big-endian order.
 */
public final class EndianOrder {
	private static final boolean isLittleEndian = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

	private EndianOrder() {
	}

	public static short flipNativeToBigEndian16(short value) {
		return isLittleEndian ? QTUtils.endianFlip16(value) : value;
	}

	public static int flipNativeToBigEndian32(int value) {
		return isLittleEndian ? QTUtils.endianFlip32(value) : value;
	}
}
