package quicktime.io;

import java.io.File;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.util.QTUtils;

/**
 * QTFile is a file that QuickTime can open; its file spec is its path.
 */
public final class QTFile extends File {
	// the longest path a file spec holds
	private static final int kMaxPath = 4096;

	public QTFile(String pathName) {
		super(pathName);
	}

	/**
	 * Returns the file spec QuickTime takes: the file's path as a C string.
	 * @param checkPermission whether to ask the SecurityManager first
	 * @param flags the permission asked for, 0x100 read and 0x200 write
	 */
	public byte[] getFSSpec(boolean checkPermission, int flags) {
		if (checkPermission)
			checkSecurity(getAbsolutePath(), flags);
		return QTUtils.String2CString(getAbsolutePath());
	}

	/**
	 * Asks the SecurityManager, when there is one, to read (flag 0x100) or to
	 * write (flag 0x200) the file.
	 * @throws SecurityException if it refuses
	 */
	public static void checkSecurity(String path, int flags) {
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			if ((flags & 0x100) != 0)
				sm.checkRead(path);
			if ((flags & 0x200) != 0)
				sm.checkWrite(path);
		}
	}

	/**
	 * Returns the file an alias names.
	 */
	public static QTFile resolveAlias(AliasHandle alias) throws QTException {
		byte[] target = new byte[kMaxPath];
		QTIOException.checkError(ResolveAlias(QTObject.ID(alias), target), "alias");
		return new QTFile(QTUtils.CString2String(target, 0));
	}

	private static native short ResolveAlias(int alias, byte[] target);
}
