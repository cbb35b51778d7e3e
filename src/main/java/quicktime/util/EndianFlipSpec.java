package quicktime.util;

/**
 * EndianFlipSpec names num values of sizeFlag bytes (2, 4 or 8) that start
 * at a byte offset.
 */
public final class EndianFlipSpec {
	final int offset;
	final int sizeFlag;
	final int num;

	public EndianFlipSpec(int offset, int sizeFlag, int num) {
		this.offset = offset;
		this.sizeFlag = sizeFlag;
		this.num = num;
	}
}
