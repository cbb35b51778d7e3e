package quicktime.io;

import java.io.IOException;

import quicktime.QTException;
import quicktime.QTObject;

/**
 * Opened files can be accessed through OpenedFile.  An OpenedFile
 * represents an open data or movie file that may be accessed in an
 * appropriate manner.  The file is closed explicitly with the close
 * method or when the object is disposed.
 */

public abstract class OpenedFile
  extends QTObject
{
    private static native short OpenMovieFile(byte[] fileSpec, short[] refnum, byte permission);
    private static native short CloseMovieFile(short refnum);
    private static native short FSpOpenDF(byte[] fileSpec, byte permission, short[] refnum);
    private static native short FSClose(short refnum);

    private static final byte rPerm = 1; // fsRdPerm
    private static final byte wPerm = 2; // fsWrPerm

    static final int kMovie = 1;
    static final int kStd = 2;
    
    OpenedFile(QTFile file, int flags, int type)
      throws QTException
    {             
      // allocate is static because the file must be opened before the superclass constructor
      // receives its ID.
      super(allocate(file,flags,type));
      this.file = file;
      this.fileType = type;
    }
  
  private static int allocate(QTFile file,int flags,int type)
    throws QTIOException
  {
    try {
      // The security check runs on the canonical path before any file is opened.
      QTFile.checkSecurity(file.getCanonicalPath(),flags);
    }
    catch (IOException e) {
      throw new QTIOException(e.getMessage());
    }

    short[] refnum = { 0 };
    short errval = 0;
    // Both bits give rPerm | wPerm = 3, read alone gives 1 and write alone gives 2; neither bit is
    // refused before any native call.
    int permission;
    // 0x100 is the read permission flag, 0x200 the write permission flag
    if ((flags & 0x100) != 0)
      permission = (flags & 0x200) != 0 ? rPerm | wPerm : rPerm;
    else if ((flags & 0x200) != 0)
      permission = wPerm;
    else throw new SecurityException(file.getPath());
          
    if (type == kMovie)
      errval = OpenMovieFile(file.getFSSpec(true,flags), refnum, 
                             (byte) permission);
    else if (type == kStd)
      errval = FSpOpenDF(file.getFSSpec(true,flags), (byte) permission, refnum);
    else
      throw new QTIOException(-50,file.getPath()+":Unknown File Type="+type);     
    QTIOException.checkError(errval, file.getPath());
    // The file reference number becomes this object's ID.
    return refnum[0];
  }
  
  private QTFile file;
  private int fileType;
  private boolean closed = false;
  
  /**
   * Return the corresponding QTFile for this object.
   */
  public final QTFile getFile()
    { return file; }

  public final void close() throws QTIOException
    {
      // Closing twice does nothing; closed is set only after a successful close, so a failed close
      // can be tried again.
      if (closed) return;
      if (QTObject.ID(this)==0) return;
      short errval;
      if (fileType == kMovie)
	errval = CloseMovieFile((short) _ID());
      else if (fileType == kStd)
	errval = FSClose((short) _ID());
      else throw new QTIOException(-50,file.getPath()+":Unknown File Type:"+fileType);      
      QTIOException.checkError(errval,file.getPath());	
      closed = true;      
    }

    protected final void _dispose()
	throws QTIOException
     {
	// Disposal goes through close, so a file already closed explicitly is not closed again.
	close();
     }
}
