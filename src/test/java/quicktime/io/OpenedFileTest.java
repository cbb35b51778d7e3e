/*
 * Opens a small movie file as a movie file and as a data fork, checks that each keeps the QTFile
 * it was given, and reads the OS access mode to confirm that 0x300 opens for both reading and
 * writing. A missing file is refused with -43, and a permission of 0 with a SecurityException.
 */
package quicktime.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import quicktime.OpenSession;


public class OpenedFileTest {
	QTFile file;

	@Rule
	public OpenSession session = new OpenSession();

	@Before
	public void makeFile() throws Exception {
		// The name holds a non-ASCII letter, so the path passed to QuickTime is not plain ASCII.
		File tmp = File.createTempFile("café-take", ".mov");
		tmp.deleteOnExit();
		FileOutputStream out = new FileOutputStream(tmp);
		// One eight-byte free atom: a big-endian size of 8 followed by its four-letter type.
		out.write(new byte[] { 0, 0, 0, 8, 'f', 'r', 'e', 'e' });
		out.close();
		file = new QTFile(tmp.getAbsolutePath());
	}

	@Test
	public void opensAMovieFileAndADataFork() throws Exception {
		OpenMovieFile movieFile = new OpenMovieFile(file, 0x100);
		assertSame(file, movieFile.getFile());
		movieFile.close();
		// A second close of the same file must not throw.
		movieFile.close();

		OpenFile dataFork = new OpenFile(file, 0x100);
		assertSame(file, dataFork.getFile());
		dataFork.close();
	}

	/** The access mode the OS opened the file with: 0 read, 1 write, 2 both. */
	static int openMode(File f) throws Exception {
		// Scans the process's open descriptors for one that points to the same file, then reads
		// its fdinfo flags as octal and keeps the low two bits; flags 0100002, for example, give
		// 2. Descriptors that cannot be read are skipped, and -1 means the file is not open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.isSameFile(fd.toPath(), f.toPath()))
					for (String line : Files.readAllLines(new File("/proc/self/fdinfo", fd.getName()).toPath()))
						if (line.startsWith("flags:"))
							return Integer.parseInt(line.substring(6).trim(), 8) & 3;
			} catch (IOException e) {
			}
		}
		return -1;
	}

	@Test
	public void opensForReadingAndWriting() throws Exception {
		OpenFile dataFork = new OpenFile(file, 0x300);
		assertEquals(2, openMode(file));
		dataFork.close();
	}

	@Test
	public void refusesAMissingFileAndNoPermission() throws Exception {
		try {
			new OpenMovieFile(new QTFile(file.getPath() + ".missing"), 0x100);
			fail();
		} catch (QTIOException e) {
			assertEquals(-43, e.errorCode());
		}
		try {
			// A permission of 0 asks for no access and is refused before the file is opened.
			new OpenFile(file, 0);
			fail();
		} catch (SecurityException e) {
		}
	}
}
