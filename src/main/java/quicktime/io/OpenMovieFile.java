package quicktime.io;

import quicktime.QTException;

/**
 * OpenMovieFile is a movie file opened for reading (flag 0x100) or writing
 * (0x200).
 */
public final class OpenMovieFile extends OpenedFile {
	public OpenMovieFile(QTFile file, int flags) throws QTException {
		super(file, flags, kMovie);
	}
}
