/*
 * Makes an alias from a file spec and checks that it resolves back to the same QTFile, both
 * directly and through a data reference of type alis. Once the file is deleted, resolving fails
 * with -43, and a data reference of any other type is refused with -50.
 */
package quicktime.io;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;

import quicktime.OpenSession;
import quicktime.QTException;
import quicktime.std.movies.media.DataRef;
import quicktime.util.QTUtils;

public class AliasHandleTest {
	@Rule
	public OpenSession session = new OpenSession();

	@Test
	public void resolvesToItsFile() throws Exception {
		File tmp = File.createTempFile("alias", ".mov");
		QTFile file = new QTFile(tmp.getAbsolutePath());
		AliasHandle alias = AliasHandle.fromArray(file.getFSSpec(false, 0));
		assertEquals(file, alias.resolve());
		assertFalse(alias.isMinimal());
		// The alias is wrapped in an alis data reference and taken out again, and it still
		// resolves to the file.
		assertEquals(file, AliasHandle.fromDataRef(new DataRef(alias, QTUtils.toOSType("alis"))).resolve());

		tmp.delete();
		try {
			alias.resolve();
			fail();
		} catch (QTIOException e) {
			assertEquals(-43, e.errorCode());
		}
	}

	@Test
	public void takesOnlyAnAliasDataRef() throws Exception {
		AliasHandle alias = AliasHandle.fromArray(new QTFile("a.mov").getFSSpec(false, 0));
		try {
			// The url type is not an alias reference, so it is refused with -50.
			AliasHandle.fromDataRef(new DataRef(alias, QTUtils.toOSType("url ")));
			fail();
		} catch (QTException e) {
			assertEquals(-50, e.errorCode());
		}
	}
}
