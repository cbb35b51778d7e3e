/*
 * Wraps a native alias handle made from a file, from a starting and target file pair, from an
 * 'alis' data reference, or from raw bytes, and turns it back into a QTFile through
 * QTFile.resolveAlias. The native creators return the new handle id through an out array, and any
 * error is raised with the file path before the handle is wrapped.
 */
package quicktime.io;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.std.movies.media.DataRef;
import quicktime.util.QTHandleRef;

/**
 * The AliasHandle class.  An AliasHandle is a QuickTime aware
 * version of MacOS AliasHandles.
 */

public final class AliasHandle extends QTHandleRef
{
  // 768 requests both read (0x100) and write (0x200) permission for the file spec
  static AliasHandle fromQTFile(QTFile file, boolean isMinimal) 
    throws QTException
    {	        
        // The single-slot array is an out parameter that the native call fills with the new handle
        // id.
        int[] pid = { 0 };
        QTIOException.checkError(QTNewAlias(file.getFSSpec(true,768),
                                            pid, (byte) (isMinimal ? 1 : 0)), 
                                 file.getPath()); 	        
        return new AliasHandle(pid[0],null,false,isMinimal);
    }
 
    static AliasHandle fromTargetQTFile(QTFile from,QTFile to,boolean isMinimal) 
      throws QTException
    {
      int[] pid = {0};
      short err;
            
      // With no starting file, null is passed, so the alias is built from the target alone.
      if (from != null) 
	err = NewAlias(from.getFSSpec(true,768),
		       to.getFSSpec(true,768), pid);
      else 
	err = NewAlias(null,to.getFSSpec(true,768), pid);
      QTIOException.checkError(err, to.getPath());			
      return new AliasHandle(pid[0],null,false,isMinimal);
    }
  

	public static AliasHandle fromDataRef(DataRef dataRef)
		throws QTException 
    	{
		if (dataRef.getType() != 0x616c6973)  // 'alis' 
	    		throw new QTException(-50);

		// The alias reuses the data reference's handle id, keeps the data reference as its
		// destroyer and copies its locked state.
		return new AliasHandle(QTObject.ID(dataRef),
		    dataRef, dataRef.isLocked(),false);
    	}

    	public static AliasHandle fromArray(byte [] data) 
      		throws QTException
    	{
      		AliasHandle ah = new AliasHandle(data.length,false);
      		ah.copyFromArray(0,data,0,data.length);
      		return ah;
    	}
  
  
  private AliasHandle(int id,boolean isMinimal)
    throws QTException
    {
        super(id,isMinimal); 
    }

  private AliasHandle(int id, Object destroyer,boolean locked,
		      boolean isMinimal)
  {
    super(id,destroyer,locked);
    // Only this constructor records the minimal flag; the other constructor leaves it false.
    this.isMinimal = isMinimal;
  }


  private native static short QTNewAlias(byte[] fileSpec,int[] pid, byte isMinimal);
  private native static short NewAlias(byte[] fromFile,byte[] target,int[] pid);


  public boolean isMinimal()
    {
        return isMinimal;
    }

  public QTFile resolve()
     throws QTException
     {
       return QTFile.resolveAlias(this);
     }    
  
  
  private boolean isMinimal;
}
