package quicktime.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

import quicktime.QTSession;

/**
 * This class provides a series of nice methods for reading and writing
 * numbers and strings into bytes. 
 */

	public class QTByteObject implements Serializable
	{

	/**
	 * The caller's array is kept as is, not copied, so later writes through either reference show
	 * up in both. The private constructor still runs the security check.
	 */
	public static QTByteObject fromArray(byte[] bytes) {
		QTByteObject theByteObject = new QTByteObject();
		theByteObject.bytes = bytes;
		return theByteObject;
		}

	private QTByteObject()
		{
		_doSC();
		}
		

	/**
	 * Creates an object with the specified size.
	 */
	protected QTByteObject(int size)
		{
		// The security check runs before any buffer is allocated. A rejected instance throws here
		// and never gets a buffer.
		_doSC();
		
		// A negative size leaves bytes null, so getSize and every accessor would then throw
		// NullPointerException.
		if (size>=0)
			bytes=new byte[size];
		}

	protected QTByteObject(byte[] source)
		{
		this(source.length);
		// Unlike fromArray, this copies the source, so the caller's array and this object stay
		// independent.
		System.arraycopy(source, 0, bytes, 0, source.length);
		}

	protected final void setBytesAt(int offset, int len, byte[] source, int source_offset)
		{
		System.arraycopy(source, source_offset, bytes, offset, len);
		}

	protected final void getBytesAt(int offset, int len, byte[] dest, int dest_offset)
		{
		System.arraycopy(bytes, offset, dest, dest_offset, len);
		}

	/**
	 * Returns all bytes in the object.
	 */
	public final byte[] getBytes()
		{
		return bytes;
		}
		
	/**
	 * Gets the size of the internal byte buffer
	 */
	public int getSize()
		{
		return bytes.length;
		}

 	/**
	 * Compares two objects for equality. Returns true if the object passed in
	 * is not null,is an instance of this class, and all the values are equal
	 * in value.
	 */
	public boolean equals(Object obj) 
		{
		if (this == obj)
		    return true;
	 	else if ((obj == null) || !(obj instanceof QTByteObject))
	 	    return false;
	 	QTByteObject byteObj = ((QTByteObject) obj);	
	 	if (byteObj.getBytes().length != bytes.length)
	 		return false;
	 	for (int i = 0; i < bytes.length; i++)
	 		if (bytes[i] != byteObj.getBytes()[i])	
	 			return false;
	 	return true;
 		}

	public String toString() {
		// Only the class name is returned; the buffer contents are not shown.
		return this.getClass().getName();
	}

/* BLOCK START byte access methods */
	protected final byte getByteAt(int offset)
		{
		return bytes[offset];
		}
		
	protected final short getShortAt(int offset)
		{
		return getShortFromArray(bytes, offset);
		}

	protected final int getIntAt(int offset)
		{
		return getIntFromArray(bytes,offset);
		}

	protected final long getLongAt(int offset)
		{
		return getLongFromArray(bytes,offset);
		}
		
	protected final float getFloatAt(int offset)
		{
		return getFloatFromArray(bytes, offset);
		}

	protected final double getDoubleAt(int offset)
		{
		return getDoubleFromArray(bytes,offset);
		}
	
	protected final void setByteAt(int offset, byte aByte)
		{
		bytes[offset] = aByte;
		}

	protected final void setShortAt(int offset, short aShort)
		{
		setShortInArray(bytes, offset, aShort);
		}

	protected final void setIntAt(int offset, int aNum)
		{
		setIntInArray(bytes, offset, aNum);
		}
	
	protected final void setLongAt(int offset, long aNum)
		{
		setLongInArray(bytes, offset, aNum);
		}

	protected final void setFloatAt(int offset, float theFloat)
		{
		setFloatInArray(bytes, offset, theFloat);
		}
		
	protected final void setDoubleAt(int offset, double theDouble)
		{
		setDoubleInArray(bytes, offset, theDouble);
		}
/* BLOCK END byte access methods */

/* BLOCK START string access methods */
	protected int strlen(int offset) {
		// Counts bytes up to the first zero or the end of the buffer. An offset at or past the end
		// gives 0.
		int len=0;		
		while(offset < getSize() && getByteAt(offset++) != 0) len++;
		return(len);
		}
			
	protected String getCStringAt(int offset) throws UtilException
	{
		int theLen=strlen(offset);
		
		// The terminator must lie inside the buffer. With size 5, offset 1 and "abcd" with no
		// zero, the length is 4 and 1+4>=5, so this throws.
		if(offset+theLen>=getSize())
			throw new UtilException(-50);
		
		byte[] theBytes=new byte[theLen];
		getBytesAt(offset,theLen,theBytes,0);
		
		return(new String(theBytes));		
		}

	protected void setCStringAt(int offset,int MaxLength,String theString) throws UtilException
		{
		MaxLength=Math.min(MaxLength,theString.length());
		// Room is needed for the text plus the zero terminator. For offset 2 and "abc", bytes 2..4
		// hold the text, byte 5 holds zero, and the size must be at least 6.
		if(offset+MaxLength+1>getSize())
			throw new UtilException(-50);
		setBytesAt(offset,MaxLength,theString.getBytes(), 0);
		setByteAt(offset+MaxLength, (byte) 0);
		}
	
	protected String getPStringAt(int offset) throws UtilException
		{
		// The length byte is unsigned (0..255)
		int theLen=getByteAt(offset++) & 0xFF;
		if(offset+theLen > getSize())
			throw new UtilException(-50);

		byte[] theBytes=new byte[theLen];		
		getBytesAt(offset,theLen,theBytes,0);
		
		return(new String(theBytes));
		}

	protected void setPStringAt(int offset,int maxlength,String theString) throws UtilException
		{

		// The length must fit in the single length byte, hence the cap of 255. For "hello" with
		// maxlength 3, the byte 3 is written, then "hel".
		maxlength=Math.min(Math.min(maxlength,theString.length()), 255);
		if(offset+1+maxlength>getSize())
			throw new UtilException(-50);
			
		setByteAt(offset++,(byte) maxlength);
		setBytesAt(offset,maxlength,theString.getBytes(),0);
		}
/* BLOCK END string access methods */

	// Code to ensure isolation.
	private static Vector leakedObjects = new Vector(0);
	private final void _doSC() {
		// Under restrictions, a subclass is rejected if the bootstrap loader loaded it, if it is
		// outside quicktime., or if its loader differs from this class's loader.
		if (QTSession.hasSecurityRestrictions())
			{
				// Is class loaded by primordial?
				if (this.getClass().getClassLoader() == null) { reallyLeakObject(this); throw new SecurityException(this.getClass().getName()+" cannot be constructed with current security settings"); }
				// Are we in package quicktime.*
				if (this.getClass().getName().startsWith("quicktime.") == false) {  reallyLeakObject(this); throw new SecurityException(this.getClass().getName()+" cannot be constructed with current security settings"); }
				// Are we from the same classloader as QTByteObject
				try { if (this.getClass().getClassLoader() != Class.forName("quicktime.util.QTByteObject").getClassLoader()) {  reallyLeakObject(this); throw new SecurityException(this.getClass().getName()+" cannot be constructed with current security settings"); } } catch (ClassNotFoundException e) {  reallyLeakObject(this); throw new SecurityException(this.getClass().getName()+" cannot be constructed with current security settings"); }
			}
	}
	// Leak a reference to be prevent it making it to the GC
	private static final void reallyLeakObject(Object leaker) {
		// The rejected instance is kept reachable in leakedObjects. Any Throwable from the add,
		// such as OutOfMemoryError, is swallowed and the add retried until it succeeds.
		while(true){
			// Keep retrying until the reference has been stored
			try { while (leakedObjects.add(leaker) == false) {} break; } catch (Throwable evil) { }
		}
	}
	private final void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
	
		// The same loader check runs before any fields are read.
		if (QTSession.hasSecurityRestrictions())
			{
				// Are we from the same classloader as QTByteObject
				if (this.getClass().getClassLoader() != Class.forName("quicktime.util.QTByteObject").getClassLoader()) {     throw new SecurityException(this.getClass().getName()+" cannot be deserialised with current security settings"); }
			}		
		in.defaultReadObject();
	}

	protected transient byte[] bytes;

/* BLOCK START native methods */
private static native short getShortFromArray(byte[] b, int theOffset);
private static native int getIntFromArray(byte[] b, int theOffset);
private static native long getLongFromArray(byte[] b, int theOffset);
private static native float getFloatFromArray(byte[] b, int theOffset);
private static native double getDoubleFromArray(byte[] bytes, int offset);
private static native void setShortInArray(byte[] b, int theOffset, short theNum);
private static native void setIntInArray(byte[] b, int theOffset, int theNum);
private static native void setLongInArray(byte[] b, int theOffset, long theNum);
private static native void setFloatInArray(byte[] b, int theOffset, float theNum);
private static native void setDoubleInArray(byte[] bytes, int offset, double val);
/* BLOCK END native methods */

	}
