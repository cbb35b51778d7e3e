package quicktime.io;

import quicktime.QTException;

/**
 * OpenFile is the data fork of a file opened for reading (flag 0x100) or
 * writing (0x200).
 */
public final class OpenFile extends OpenedFile {
	public OpenFile(QTFile file, int flags) throws QTException {
		super(file, flags, kStd);
	}
}
