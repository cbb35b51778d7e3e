package quicktime.util;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.qd.PixMap;
import quicktime.std.StdQTException;
import quicktime.std.anim.Sprite;

/**
 * 
 * <i>RawEncodedImage</i> is a wrapper for a block of raw image data in memory.
 * It offers access to that data as bytes, shorts or ints at a given byte
 * offset, and keeps track of the rowBytes of the image (-1 when unknown).
 *
 */
public final class RawEncodedImage extends QTPointer implements EncodedImage
{
	private int rowBytes;

	/**
	  * Creates an <tt>RawEncodedImage</tt> from a raw pointer.
	  *
	  */

	public static RawEncodedImage fromQTPointer(QTPointerRef ptr) {
		// Wraps the pointer's memory in place without copying. The pointer is passed as owner, and
		// rowBytes starts as -1 (unknown).
		return new RawEncodedImage(QTObject.ID(ptr), ptr.getSize(), ptr, -1);
	}

	/**
	  * Creates an <tt>RawEncodedImage</tt> from a <tt>QTHandle</tt>. The handle is
	  * locked before its pointer is taken.
	  *
	  */	 
	public static RawEncodedImage fromQTHandle(QTHandleRef handle) {
	    // Locking keeps the handle's block from moving while the wrapper holds its address.
	    handle.lock();
		return fromQTPointer(handle.toQTPointer());
	}

    /**
     * Creates an <b>RawEncodedImage</b> from a <b>PixMap</b>, using the offscreen
     * base address when the PixMap is offscreen.
     */
    public static RawEncodedImage fromPixMap(PixMap destPixMap)
    {
        // bounds.bottom - bounds.top, read from the PixMap handle
        int height = getShortFromHandle(QTObject.ID(destPixMap), 10) - 
                     getShortFromHandle(QTObject.ID(destPixMap), 6); 
        int rowBytes = destPixMap.getRowBytes();
        // Byte count of the visible rows. For example, 240 rows at 1280 rowBytes give 307200
        // bytes.
        int size   = height * rowBytes;
        // An offscreen PixMap gets its pixel address from the native call; otherwise the first int
        // of the PixMap handle is taken as the base address.
        int offs   = destPixMap.isOffscreen() ?
                     GetPixBaseAddr(QTObject.ID(destPixMap)) :
                     getIntFromHandle(QTObject.ID(destPixMap), 0);
                     
        return new RawEncodedImage(offs, size, destPixMap, rowBytes);
    }

    /**
     * Creates an <b>RawEncodedImage</b> from the image data of a <b>Sprite</b>.
     */
    public static RawEncodedImage fromSprite(Sprite s) throws StdQTException
    {
        // One-element array so the native call can return the address through it. The call's
        // status is checked before offs[0] is used.
        int[] offs  = { 0 };
        StdQTException.checkError( GetSpriteProperty( QTObject.ID(s),3,offs) );
        return new RawEncodedImage(offs[0], s.getImageDataSize(), s, -1);
    }

	/**
	  * Creates an <tt>RawEncodedImage</tt> from a byte array.
	  *
	  */
	public RawEncodedImage(byte[] rawImageData) throws QTException
	{
		super(rawImageData);
        this.rowBytes = -1;
	}

	/**
	  * Creates an <tt>RawEncodedImage</tt> from an integer array.
	  *
	  */
	public RawEncodedImage(int[] rawImageData) throws QTException
	{
		// 4 bytes per int, so 100 ints give a 400-byte block. It is not cleared because the copy
		// below overwrites every byte.
		this(rawImageData.length * 4, false);
		copyFromArray(0, rawImageData, 0, rawImageData.length);
	}

	/**
	  * Creates an <tt>RawEncodedImage</tt> from an integer array with a specified rowBytes.
	  *
	  */
	public RawEncodedImage(int[] rawImageData, int rowBytes)
		throws QTException
	{
		this(
			rawImageData.length * 4,
			false,
			rowBytes);
		copyFromArray(0, rawImageData, 0, rawImageData.length);
	}
		
	/**
	  * Allocates a new <tt>RawEncodedImage</tt> of the given size in bytes.
	  *
	  */
	public RawEncodedImage(int size, boolean clear) throws QTException
	{
		super(size, clear);
        this.rowBytes = -1;
	}

    /**
     * Allocates a new <tt>RawEncodedImage</tt> of the given size in bytes with a specified rowBytes.  If rowBytes is not important, use other constructor.
     */
    public RawEncodedImage(int size, boolean clear,int rowBytes) throws QTException {
        super(size,clear);
        this.rowBytes = rowBytes;
    }

    /**
     * Wraps existing memory at offs instead of allocating. owner is the object the memory came
     * from, or null for a fresh copy.
     */
    private RawEncodedImage(int offs, int size, Object owner, int rowBytes)
    {
        super(offs, size, owner);
        this.rowBytes = rowBytes;
    }
    
    // copies the data into a newly allocated pointer
	public Object clone()
	{
		int size = getSize();
		int offset = makeAndCopyPtr(0, size);
		// The copy is new memory, so no owner is passed; rowBytes carries over.
		return new RawEncodedImage(offset, size, null,rowBytes);
	}

	/**
	  * Gets a single byte of data from the <tt>RawEncodedImage</tt> data object.
	  *
	  * @param index zero-based byte offset into the image data.
	  */
	public byte getByte(int index)
	{
		if (index > getSize() - 1 || index < 0)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		return getByteAt(index);
	}

	/**
	  * Sets a single byte of data from the <tt>RawEncodedImage</tt> data object.
	  *
	  * @param index zero-based byte offset into the image data.
	  * @param value The value to set the byte of data to.
	  */
	public void setByte(int index, byte value) 
	{
		if (index > getSize() - 1 || index < 0)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		setByteAt(index, value);
	}

	/**
	  * Gets a short value of data from the <tt>RawEncodedImage</tt> data object.
	  *
	  * @param index zero-based byte offset into the image data.
	  */
	public short getShort(int index)
	{
		// The last valid start is size-2 so both bytes fit. With 8 bytes, indexes 0..6 are
		// allowed.
		if (index > getSize() - 2 || index < 0)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		return getShortAt(index);
	}

	/**
	  * Sets a short value of data from the <tt>RawEncodedImage</tt> data object.
	  *
	  * @param index zero-based byte offset into the image data.
	  * @param value The value to set the short of data to.
	  */
	public void setShort(int index, short value)
	{
		if (index > getSize() - 2 || index < 0)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		setShortAt(index, value);
	}

	/**
	  * Gets an integer value of data from the <tt>RawEncodedImage</tt> data object.
	  *
	  */
	public int getInt(int index)
	{
		// The last valid start is size-4. With 8 bytes, indexes 0..4 are allowed.
		if (index > getSize() - 4 || index < 0)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		return getIntAt(index);
	}

	/**
	  * Sets an integer value of data into the <tt>RawEncodedImage</tt> data object.
	  *
	  * @param index zero-based byte offset into the image data.
	  * @param value The value to set the integer of data to.
	  */
	public void setInt(int index, int value)
	{
		if (index > getSize() - 4 || index < 0)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		setIntAt(index, value);
	}

	/**
	  * Sets an integer array into the <tt>RawEncodedImage</tt> data object.
	  *
	  * @param index zero-based byte offset into the image data.
	  * @param value The array to copy into the image data.
	  */
	public void setInts(int index, int[] value)
	{
		// The whole array must fit. With 16 bytes, two ints at index 8 end exactly at 16 and are
		// accepted.
		if ((index + (value.length * 4)) > getSize() || index < 0)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		copyArrayToPointer(value, 0, _ID(), index, value.length * 4);
	}

	/**
	 * Returns -1 when the row width is unknown.
	 */
	public int getRowBytes()
	{
		return rowBytes;
	}

	public void setRowBytes(int value)
	{
		rowBytes = value;
	}

	/* private methods */
	private native static int GetPixBaseAddr(int pixMapID);
    private native static short GetSpriteProperty(int spriteID,int whichProperty,int propertyValue[]);
    
	private native static void copyArrayToPointer(int[] srcData, int srcOffset, int destPtr, int destOffset, int length);
	private native static short getShortFromHandle(int handle, int offset);
	private native static int getIntFromHandle(int handle, int offset);
}
