/*
 * Builds a native external-movie record by hand from five ints and checks that each getter reads
 * its field back, including a Pascal-string name longer than 127 bytes.
 */
package quicktime.std.movies;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;

import quicktime.OpenSession;
import quicktime.QTObject;
import quicktime.util.QTPointer;
import quicktime.util.QTUtils;

public class QTGetExternalMovieRecordTest {
	@Rule
	public OpenSession session = new OpenSession();

	/**
	 * The five ints are laid out in the order the getters are checked: target type, name pointer
	 * ID, movie ID 7, movie ID and controller ID; the record takes the block's ID and keeps the
	 * block itself.
	 */
	static QTGetExternalMovieRecord record(QTPointer name, Movie movie, MovieController mc) throws Exception {
		QTPointer record = new QTPointer(QTGetExternalMovieRecord.kNativeSize, true);
		record.copyFromArray(0, new int[] { 0x6d6f6f76, QTObject.ID(name), 7, QTObject.ID(movie), QTObject.ID(mc) }, 0, 5);
		return new QTGetExternalMovieRecord(QTObject.ID(record), record);
	}

	@Test
	public void readsEachField() throws Exception {
		Movie movie = new Movie();
		MovieController mc = new MovieController(movie, 0);
		QTGetExternalMovieRecord r = record(new QTPointer(QTUtils.String2PString("clip.mov", 255)), movie, mc);
		assertEquals(0x6d6f6f76, r.getTargetType());
		assertEquals("clip.mov", r.getMovieName());
		assertEquals(7, r.getMovieID());
		assertEquals(movie, r.getMovie());
		assertEquals(mc, r.getMovieController());

		// 200 characters is more than 127, so the name only comes back whole if its length byte is
		// read unsigned.
		String longName = new String(new char[200]).replace('\0', 'n');
		assertEquals(longName, record(new QTPointer(QTUtils.String2PString(longName, 255)), movie, mc).getMovieName());
	}
}
