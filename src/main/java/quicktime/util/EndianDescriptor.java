package quicktime.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * EndianDescriptor tells QTUtils.endianFlip what to flip: all 16 bit values
 * (format flag 1), all 32 bit values (16), all 64 bit values (256), nothing
 * (4096, float values), or the fields listed in its EndianFlipSpecs (0).
 */
public final class EndianDescriptor {
	private int formatFlag;
	private Vector specs = new Vector();

	public EndianDescriptor(int formatFlag) {
		this.formatFlag = formatFlag;
	}

	public int getFormatFlag() {
		return formatFlag;
	}

	/** Adds a field to flip, for format flag 0. */
	public void addFlipSpec(EndianFlipSpec spec) {
		specs.addElement(spec);
	}

	public Enumeration flipSpecs() {
		return specs.elements();
	}
}
