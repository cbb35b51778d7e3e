package quicktime.util;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;

/**
* QTUtils class provides routines that are helpful translating data
* between Java and the Macintosh
* 
*/
public final class QTUtils
{
    /**
     * True when the free-memory probe in checkFreeMemory is to be skipped, which is every platform
     * except classic Mac OS.
     */
    private static boolean skipMemoryCheck;
    static
    {
      // Skipped when not on Mac OS, or when on Mac OS X; the probe runs only when kMacOS matches
      // and kMacOSX does not.
      skipMemoryCheck =  (!QTSession.isCurrentOS(QTSession.kMacOS) || 
                QTSession.isCurrentOS(QTSession.kMacOSX)) ;
    }
    
    /**
     * Storage kinds for endianFlip, each a distinct bit; a formatType of 0 means the source
     * matched none of them.
     */
    private final static int kIsPointer = 1;
    private final static int kIsByteArray = 16;
    private final static int kIsIntArray = 256;
    private final static int kIsFloatArray = 0x1000;
    
	private QTUtils()
	{}

    /**
     * Bit positions in the Mac modifier word; each flag is produced as 1 << position, so Shift
     * gives 0x200.
     */
    static private int kShiftModShiftMask    = 9;
    static private int kControlModShiftMask  = 12;
    static private int kCommandModShiftMask  = 8;
    static private int kOptionModShiftMask   = 11;
	
	/**
    * This routine converts AWT event modifiers to MacOS event 
    * modifiers
    * @param inModifiers AWT event modifiers
    * @return MacOS event modifiers
    */
	public static int convertEventModifier(int inModifiers)
	{
		// Unrecognised platforms fall through every branch and return 0.
		int outModifiers = 0;

		// If no modifiers just return
		if (inModifiers == 0)
		{
			return 0;
		}
		if (QTSession.isCurrentOS(QTSession.kMacOS) || 
            QTSession.isCurrentOS(QTSession.kMacOSX))
		{
			if((inModifiers & InputEvent.SHIFT_MASK) != 0)
            {
                  // Plain assignment is enough because this is the first bit set.
                  outModifiers = (1 << kShiftModShiftMask);
            }
 		    if((inModifiers & InputEvent.CTRL_MASK) != 0)
            {
                  outModifiers |= (1 << kControlModShiftMask);
            }
 		    if((inModifiers & InputEvent.META_MASK) != 0)
            {
                  outModifiers |= (1 << kCommandModShiftMask);
            }
 		    if((inModifiers & InputEvent.ALT_MASK) != 0)
            {
                  outModifiers |= (1 << kOptionModShiftMask);
            }
		}
		else if (QTSession.isCurrentOS(QTSession.kWin32))
		{
			// Ctrl+Alt must be tested before Ctrl or Alt alone, or either single-key branch would
			// win. The pair becomes Option, Ctrl alone becomes Command and Alt alone becomes
			// Control.
			if(((inModifiers & InputEvent.CTRL_MASK) != 0) && 
                   ((inModifiers & InputEvent.ALT_MASK) != 0))
            {
			    outModifiers = (1 << kOptionModShiftMask);
            }
 		    else if((inModifiers & InputEvent.CTRL_MASK) != 0)
            {
                  outModifiers = (1 << kCommandModShiftMask);
            }
 		    else if((inModifiers & InputEvent.ALT_MASK) != 0)
            {
                  outModifiers = (1 << kControlModShiftMask);
            }

			// Shift is added independently of the Ctrl/Alt mapping above, so Ctrl+Shift gives
			// Command plus Shift.
			if((inModifiers & InputEvent.SHIFT_MASK) != 0)
			{
                  outModifiers |= (1 << kShiftModShiftMask);
            }
		}
		return outModifiers;
	}

	// Translate AWT key constants to Macintosh Key Values
	/**
	* Convert AWT key constants to Macintosh Key Values
	* @param vkey AWT key constants
	* @return Macintosh Key Values
	*/
	public static int convertKeyValue(int vkey)
	{
		// Only the keys listed here are remapped; every other virtual key code is returned
		// unchanged.
		switch (vkey)
		{
			case KeyEvent.VK_ENTER: return 13;
			case KeyEvent.VK_PAGE_UP: return 11;
			case KeyEvent.VK_PAGE_DOWN: return 12;
			case KeyEvent.VK_END: return 4;
			case KeyEvent.VK_HOME: return 1;

			case KeyEvent.VK_LEFT: return 28;

			case KeyEvent.VK_UP: return 30;

			case KeyEvent.VK_RIGHT: return 29;

			case KeyEvent.VK_DOWN: return 31;
		}
		return vkey;
	}

	/**
	* Convert Java float to Fixed in an int variable.
	* @param x		    a Java float value to be converted to Fixed value
	* @return         an int variable representing a Fixed variable
	*/
	public static int X2Fix(float x)
	{
		// Fixed is 16.16. X2Fix(1.5f) = 98304 (0x18000). The float-to-int cast truncates toward
		// zero and clamps values outside the int range.
		return (int) ((x) * 65536.f);
	}

	/**
	* Convert Fixed value to float (QuickTime for Java uses a float value to 
	* represent Fixed numbers).
	* @param x		    an int variable representing a Fixed variable
	* @return         a Java float variable
	*/
	public static float Fix2X(int x)
	{
		// Inverse of X2Fix: 98304 gives 1.5 and -65536 gives -1.0.
		return (float) (x / 65536.0);
	}

	/**
	* Convert Java float to UFixed in an int variable.
	* @param x		    a Java float value to be converted to UFixed value
	* @return         an int variable representing a Fixed variable
	*/
	public static int X2UFix(float x)
	{
		return (int) ((long) ((x) * 65536.f) & 0xFFFFFFFF);
	}

	/**
	* Convert UFixed value to float (QuickTime for Java uses a float value to 
	* representUFixed numbers).
	* @param x		    an int variable representing a UFixed variable
	* @return         a Java float variable
	*/
	public static float UFix2X(int x)
	{
		// The mask reads the int as unsigned, so -1 (0xFFFFFFFF) gives about 65535.99998 instead
		// of a negative value.
		return (float) ((x & 0xFFFFFFFFL) / 65536.0);
	}

	/**
	* Convert Java float to Fract in an int variable.
	* @param x		    a Java float value to be converted to Fract value
	* @return         an int variable representing a Fract variable
	*/
	public static int X2Fract(float x)
	{
		// Fract is 2.30, so the scale is 2^30. X2Fract(0.5f) = 536870912, and the representable
		// range is just under -2.0 to 2.0.
		return (int) ((x) * 1073741824.f);
	}

	/**
	* Convert Fract value to float (QuickTime for Java uses a float value to 
	* represent Fract numbers).
	* @param x		    an int variable representing a Fract variable
	* @return         a Java float variable
	*/
	public static float Fract2X(int x)
	{
		// Inverse of X2Fract: 1073741824 gives 1.0.
		return (float) (x / 1073741824.0);
	}

	/**
	* Convert Java float to Fixed in an short variable.
	* @param x		    a Java float value to be converted to Fixed value
	* @return         a short variable representing a Fixed variable
	*/
	public static short X2ShortFix(float x)
	{
		// 8.8 format. X2ShortFix(1.5f) = 384. The float is narrowed to int and then to short, so
		// the result wraps past 127.99; 200f gives 51200, which becomes -14336.
		return (short) (x * 256.f);
	}

	/**
	* Convert Fixed value to float (QuickTime for Java uses a float value to 
	* represent Fixed numbers).
	* @param x		    a short variable representing a Fixed variable
	* @return         a Java float variable
	*/
	public static float ShortFix2X(short x)
	{
		// Inverse of X2ShortFix: 384 gives 1.5 and the short -256 gives -1.0.
		return (float) (x / 256.0);
	}

	/**
	* Converts an Mac unsigned byte into a Java (integer) unsigned byte 
	* @param x		    a byte variable
	* @return         a Java unsigned byte variable
	*/
	public static int UByte2Int(byte x)
	{
		// Widening first keeps the bit pattern and drops the sign, so (byte)-1 gives 255.
		return x & 0xFF;
	}

	/**
	* Converts an Mac unsigned short into a Java (integer) unsigned short 
	* @param x		    a short variable
	* @return         a Java unsigned short variable
	*/
	public static int UShort2Int(short x)
	{
		// (short)-1 gives 65535.
		return x & 0xFFFF;
	}

	/**
	* Converts an Mac unsigned int into a Java (long) unsigned int 
	* @param x		    an int variable
	* @return         a Java unsigned int variable
	*/
	public static long UInt2Long(int x)
	{
		// The long mask reads the int as unsigned, so -1 gives 4294967295.
		return x & 0xFFFFFFFFL;
	}

	/**
	* Converts a Java String variable into a C string variable a byte array 
	* @param str       a Java String variable
	* @return          a C string variable
	*/
	public static byte[] String2CString(String str)
	{
		// Encodes with the platform default charset.
		byte strBytes[] = str.getBytes();
		// One extra byte holds the zero terminator, so "abc" becomes 4 bytes.
		byte a[] = new byte[strBytes.length + 1];
		System.arraycopy(strBytes, 0, a, 0, strBytes.length);
		a[strBytes.length] = 0;
		return a;
	}

	/**
	* Converts a Java String variable into a Pascal string 
	* @param str        a Java String variable
	* @param maxLength  maximum length of the Pascal string (at most 255)
	* @return           a Pascal string variable
	*/
	public static byte[] String2PString(String str, int maxLength)
	{
		// The result is a length byte followed by the string bytes. "hello" with maxLength 3 gives
		// {3,'h','e','l'}.
		byte []strBytes = str.getBytes();
		
		int stringLength;       
	 	// Classic Mac OS measures the encoded byte count; other platforms measure the char count.
	 	// A string longer than maxLength is cut to maxLength, or to 255 when maxLength is larger.
	 	if(QTSession.isCurrentOS(QTSession.kMacOS))
			stringLength = strBytes.length > maxLength ?
               ((maxLength > 255) ? 255 : maxLength)  :
		           strBytes.length;
        else
            stringLength = str.length() > maxLength ?
                           ((maxLength > 255) ? 255 : maxLength)  :
		           str.length();
		byte[] a = new byte[stringLength + 1];
		// The length byte is written as a signed byte and read back unsigned by PString2String.
		a[0] = (byte)stringLength;
		System.arraycopy(strBytes, 0, a, 1, stringLength);
		return a;
	}


	/**
	* Converts a C string variable into a Java String variable 
	* @param str       a byte string variable
	* @param offset    offset of the C string in str
	* @return          a String variable
	*/
	public static String CString2String(byte[] str, int offset)
	{
		// Scans from offset to the first zero byte. With no terminator the rest of the array is
		// taken, and an offset equal to the array length gives "".
		int end = offset;
		for (; end < str.length; end++)
			if (str[end] == 0) 
				break;
		byte[] a = new byte[end - offset];
		System.arraycopy(str, offset, a, 0, a.length);
		return new String(a);
	}

	/**
	* Converts a Pascal string variable into a Java String variable 
	* @param str        a byte string variable
	* @param offset     offset of the Pascal string in str
	* @return           a String variable
	*/
	public static String PString2String(byte[] str, int offset)
	{
		// The length byte is read unsigned, so a Pascal string carries 0 to 255 bytes after it.
		byte []a = new byte[str[offset] & 0xff];
		System.arraycopy(str, offset + 1, a, 0, a.length);
		return new String(a);
	}

    /**
     * Converts a four character string into a Macintosh OS type.
     *   @param type  A String containing the characters to be converted to a type.
     *   @return      An int containing the Macintosh OS type.
     */
	public static final int toOSType(String type) 
    {
		// Shorter strings are padded with spaces, so "" becomes four spaces and "ab" becomes "ab
		// ". Characters after the fourth are ignored.
		while (type.length() < 4)
			type = type + " ";
		return toOSType(type.charAt(0), type.charAt(1),
				       type.charAt(2), type.charAt(3));
	}

    /**
     * Converts four characters into a Macintosh OS 
     * type.
     *   @param c1    The first character.
     *   @param c2    The second character.
     *   @param c3    The third character.
     *   @param c4    The fourth character.
     *   @return      An int containing the Macintosh OS type.
     */
	public static final int toOSType(char c1, char c2, char c3, char c4) 
    {
		// Packs the chars big-endian, first char in the top byte: 'm','o','o','v' gives
		// 0x6D6F6F76. Only the low byte of each char survives; for c1 the 24-bit shift drops the
		// upper bits by itself.
		return (c1) << 24 | ((c2) & 0xff) << 16 | 
               ((c3) & 0xff) << 8 | (c4) & 0xff;
	}


    /**
     * Converts an int that represents a Macintosh OS Type into a
     * four character string.
     *      @param type     The int containing the Macintosh OS Type value.
     *      @return         Returns the string for the Macintosh OS Type
     */
	public static String fromOSType(int type) 
    {
        // Inverse of toOSType: each byte becomes one char in the range 0 to 255, so 0x6D6F6F76
        // gives "moov".
        char[] tmp = 
		{	
            (char) ((type & 0xFF000000) >>> 24),
            (char) ((type & 0x00FF0000) >>> 16),
            (char) ((type & 0x0000FF00) >>> 8),
			(char) (type & 0x000000FF)  
        };
		return new String(tmp);
	}

	/**
	* This method attempts to reclaim memory in the JVM with a garbage
   	* collection and finalization. As a Java programmer you should
   	* refrain from using this routine, however, it is provided as a
    * convenience in case portability of existing code requires it, or
    * in situations where it's known a large section of memory has
    * just been released and reuseablity by following code is desired.
	*/
	public static void reclaimMemory()
	{
		// gc() and runFinalization() are only requests to the JVM, so nothing here guarantees that
		// memory is freed.
		Runtime runtime = Runtime.getRuntime();
		runtime.gc();
		runtime.gc();
		runtime.gc();
		runtime.runFinalization();
	}

	/**
   * This method checks for reasonable levels of memory availability.
   * It does this by allocating a 128K handle and disposing it to see
   * if there's room. If there's not a
    * reasonable amount of memory, it attempts to garbage collect and
    * free memory to satisfy the check. If that fails, it throws an
    * exception. The check runs on classic Mac OS only.
   */
	public static void checkFreeMemory()
		throws UtilException
	{
		// Only classic Mac OS performs the probe; everywhere else this method returns without
		// doing anything.
		if (!skipMemoryCheck)
		{
			// 131072 bytes is 128K. A zero handle means the allocation failed.
			int handle = NewHandle(131072);

			if (handle == 0)
			{
				// Collection and finalization run once, and then the allocation is retried a
				// single time.
				reclaimMemory();
				handle = NewHandle(131072);
				if (handle == 0)
				{
					// memFullErr
					throw new UtilException(-108);
				}
			}
			// The probe handle is released at once, so a passing check holds no memory afterwards.
			DisposeHandle(handle);
		}
	}

    /**
    * Flip the endian of a Macintosh 16 bit value (short).
    */
    public static short endianFlip16(short value) 
    { 
        // The short is promoted to a sign-extended int before shifting, so both masks are needed.
        // 0x1234 gives 0x3412, and (short)0x80FF gives (short)0xFF80.
        return (short)( ((value << 8) & 0xFF00) | 
                        ((value >>> 8) & 0x00FF) ); 
    }

    /**
    * Flip the endian of a Macintosh 32 bit value (int).
    */              
    public static int endianFlip32(int value) 
    { 
        // Unsigned shifts keep sign bits out of the low bytes; the masks isolate the two middle
        // bytes. 0x11223344 gives 0x44332211.
        return  ((value << 24) & 0xFF000000) | 
                ((value << 8) & 0x00FF0000) | 
                ((value >>> 8) & 0x0000FF00) |  
                ((value >>> 24) & 0x000000FF); 
    }

    /**
    * Flip the endian of a Macintosh 64 bit value (long).
    */              
    public static long endianFlip64(long value) 
    { 
        // Each byte moves to the mirrored position: byte 0 goes to byte 7, byte 1 to byte 6, and
        // so on.
        return  ((value << 56) & 0xFF00000000000000L) | 
                ((value << 40) & 0x00FF000000000000L) | 
                ((value << 24) & 0x0000FF0000000000L) | 
                ((value << 8)  & 0x000000FF00000000L) | 
                ((value >>> 8) & 0x00000000FF000000L) | 
                ((value >>> 24) & 0x0000000000FF0000L) | 
                ((value >>> 40) & 0x000000000000FF00L) | 
                ((value >>> 56) & 0x00000000000000FFL);
    }

	          
    /**
    * Perform a Macintosh endian flip (from x86 order to 68k order or vice versa) on the memory location in place. 
	* @param data               a source and destination (in place)
	* @param offset             the offset within the variable
    * @param desc               Macintosh Endian Descriptor
	*/
    public static void endianFlip(Object data, int offset,
                           EndianDescriptor desc)
        throws UtilException
    {
        // Source and destination are the same object and offset. Each flip helper reads a value
        // before writing it, so converting in place works.
        endianFlip(data, offset, data, offset, desc);
    }

	/**
    * Perform a Macintosh endian flip (from x86 order to 68k order or vice versa) from the source into the destination. 
	* @param src         the source variable
	* @param srcOffset   the offset within the variable
	* @param dest        the destination variable
	* @param destOffset  the offset within the variable
    * @param desc        Macintosh Endian Descriptor
	*/
    public static void endianFlip(Object src,  int srcOffset,
                        Object dest, int destOffset, 
                                     EndianDescriptor desc)
        throws UtilException
    {
        // Sizes are in bytes for every kind (an int[] or float[] counts 4 per element), so all
        // offsets are byte offsets.
        int formatType = 0;
        int srcSize = 0;
        int destSize = 0;
        
        if(desc == null)
        {
            throw new UtilException("EndianDescriptor is not specified");
        }
        
        // src and dest must be the same kind of object. A mismatch throws before any data is
        // touched.
        if(src instanceof QTPointerRef)
        {
            if(!(dest instanceof QTPointerRef))
                throw new UtilException("src and dest must be same Type");

            formatType = kIsPointer;
            srcSize = ((QTPointerRef)src).getSize();
            destSize = ((QTPointerRef)dest).getSize();
            
        }
        else if(src instanceof QTHandleRef)
        {
            if(!(dest instanceof QTHandleRef))
                throw new UtilException("src and dest must be same Type");

            formatType = kIsPointer;
            // Sizes are read from the handles before src and dest are replaced by pointer views
            // below.
            srcSize = ((QTHandleRef)src).getSize();
            destSize = ((QTHandleRef)dest).getSize();
            
            src = ((QTHandleRef)src).toQTPointer();
            dest = ((QTHandleRef)dest).toQTPointer();

        }
        else if(src instanceof QTByteObject)
        {
            if(!(dest instanceof QTByteObject))
                throw new UtilException("src and dest must be same Type");

            formatType = kIsByteArray;
            srcSize = ((QTByteObject)src).getSize();
            destSize = ((QTByteObject)dest).getSize();

            // The flip works on the byte arrays returned by getBytes; sizes are taken from the
            // objects before the replacement.
            src = ((QTByteObject)src).getBytes();
            dest = ((QTByteObject)dest).getBytes();
        }
        else if(src instanceof byte[])
        {
            if(!(dest instanceof byte[]))
                throw new UtilException("src and dest must be same Type");
                
            formatType = kIsByteArray;
            srcSize = ((byte[])src).length;
            destSize = ((byte[])dest).length;

        }
        else if(src instanceof int[])
        {
            if(!(dest instanceof int[]))
                throw new UtilException("src and dest must be same Type");

            formatType = kIsIntArray;    
            srcSize = ((int[])src).length * 4;
            destSize = ((int[])dest).length * 4;

        }
        else if(src instanceof IntEncodedImage)
        {
            if(!(dest instanceof IntEncodedImage))
                throw new UtilException("src and dest must be same Type");

            formatType = kIsIntArray;    
            // The flip works on the arrays returned by getInts.
            srcSize = ((IntEncodedImage)src).getInts().length * 4;
            destSize = ((IntEncodedImage)dest).getInts().length * 4;

            src = ((IntEncodedImage)src).getInts();
            dest = ((IntEncodedImage)dest).getInts();
        }
        else if(src instanceof float[])
        {
            if(!(dest instanceof float[]))
                throw new UtilException("src and dest must be same Type");
                
            formatType = kIsFloatArray;
            srcSize = ((float[])src).length * 4;
            destSize = ((float[])dest).length * 4;

        }
        
        // An unrecognised source type, including null, is rejected here.
        if(formatType == 0)
            throw new UtilException("unknown format");

        
        switch(desc.getFormatFlag())
        {
            // Each spec flips num values of width sizeFlag (2, 4 or 8), starting at spec.offset
            // bytes past srcOffset and destOffset.
            case 0: // list of flip specs
            {
                for( Enumeration endianFlipSet = desc.flipSpecs();
                                 endianFlipSet.hasMoreElements() ; )
                {
                    EndianFlipSpec spec = (EndianFlipSpec) 
                                                endianFlipSet.nextElement();
                    switch(spec.sizeFlag)
                    {
                        case 2:
                        {
                            for(int i=0; i<spec.num; i++)
                            {
                                int srcIndex =  srcOffset + i*2 + spec.offset;
                                int destIndex =  destOffset + i*2 + spec.offset;
                                
                                // Bounds are checked per value before each write. An overflow part
                                // way through throws after earlier values were already flipped.
                                if((srcIndex + 2) > srcSize ||
                                   (destIndex + 2) > destSize)
                                {
                                    throw new UtilException(
                                    "Attempt to read or write beyond size");
                                }
                                
                                QTUtils.flip16(src, srcIndex, dest, 
                                                    destIndex, formatType);
                            }
                            break;
                        }
                        case 4:
                        {
                            for(int i=0; i<spec.num; i++)
                            {
                                int srcIndex =  srcOffset + i*4 + spec.offset;
                                int destIndex =  destOffset + i*4 + spec.offset;

                                if((srcIndex + 4) > srcSize ||
                                   (destIndex + 4) > destSize)
                                {
                                    throw new UtilException(
                                    "Attempt to read or write beyond size");
                                }

                                QTUtils.flip32(src, srcIndex, dest, 
                                                    destIndex, formatType);
                            }
                            break;
                        }
                        case 8:
                        {
                            for(int i=0; i<spec.num; i++)
                            {
                                int srcIndex =  srcOffset + i*8 + spec.offset;
                                int destIndex =  destOffset + i*8 + spec.offset;

                                if((srcIndex + 8) > srcSize ||
                                   (destIndex + 8) > destSize)
                                {
                                    throw new UtilException(
                                    "Attempt to read or write beyond size");
                                }

                                QTUtils.flip64(src, srcIndex, dest, 
                                                    destIndex, formatType);
                            }
                            break;
                        }
                        default:
                            // An unknown width aborts after earlier specs have already been
                            // applied.
                            throw new UtilException(
                                "Unknown Endian Flip Spec value");
                    }
                }
                break;
            }
            case 1: // 16 bit values
            {
                // The count comes from the source bytes after srcOffset, and trailing bytes that
                // do not fill a whole value are left alone. srcSize 10 with srcOffset 0 flips five
                // 16-bit values.
                for(int i = 0; i < ((srcSize - srcOffset) / 2); i++)
                {
                    int srcIndex =  srcOffset + i*2;
                    int destIndex =  destOffset + i*2;

                    // A smaller dest makes this throw part way through, after earlier values were
                    // written.
                    if((srcIndex + 2) > srcSize ||
                       (destIndex + 2) > destSize)
                    {
                        throw new UtilException(
                        "Attempt to read or write beyond size");
                    }

                    QTUtils.flip16(src, srcIndex, dest, destIndex, formatType);
                }
                break;
            }
            case 16: // 32 bit values
            {
                // srcSize 10 with srcOffset 0 flips two 32-bit values, and the last 2 bytes stay
                // unchanged.
                for(int i = 0; i < ((srcSize - srcOffset) / 4); i++)
                {
                    int srcIndex =  srcOffset + i*4;
                    int destIndex =  destOffset + i*4;

                    if((srcIndex + 4) > srcSize ||
                       (destIndex + 4) > destSize)
                    {
                        throw new UtilException(
                        "Attempt to read or write beyond size");
                    }

                    QTUtils.flip32(src, srcIndex, dest, destIndex, formatType);
                }
                break;
            } 
            case 256: // 64 bit values
            {
                for(int i = 0; i < ((srcSize - srcOffset) / 8); i++)
                {
                    int srcIndex =  srcOffset + i*8;
                    int destIndex =  destOffset + i*8;

                    if((srcIndex + 8) > srcSize ||
                       (destIndex + 8) > destSize)
                    {
                        throw new UtilException(
                        "Attempt to read or write beyond size");
                    }

                    QTUtils.flip64(src, srcIndex, dest, destIndex, formatType);
                }
                break;
            }
            // No bytes change and dest is not written, even when it is a different object from
            // src.
            case 4096: // float values are left untouched
                break;
            default:
                throw new UtilException("Unknown Format flag");
        }
    }
    
    /**
     * Reads one 16-bit value at a byte offset, swaps it and writes it. The read always happens
     * before the write, so src and dest may be the same storage.
     */
    static private void flip16(Object src, int srcIndex, Object dest,
                                    int destIndex, int formatType)
        throws UtilException
    {
        switch(formatType)
        {
            case kIsPointer:
                // For pointer storage, the native object ID is used as the base address.
                short srcVal16 = QTUtils.getShortFromPointer(
                                QTObject.ID((QTPointerRef)src), srcIndex);

                short destVal16 = QTUtils.endianFlip16(srcVal16);

                QTUtils.setShortInPointer(QTObject.ID((QTPointerRef)dest),
                                        destIndex, destVal16);
                
                break;
            case kIsByteArray:
                srcVal16 = QTUtils.getShortFromArray((byte[])src, srcIndex);

                destVal16 = QTUtils.endianFlip16(srcVal16);

                QTUtils.setShortInArray((byte[])dest,
                                        destIndex, destVal16);
                break;

            case kIsIntArray:
                srcVal16 = QTUtils.getShortFromArray((int[])src, srcIndex);

                destVal16 = QTUtils.endianFlip16(srcVal16);

                QTUtils.setShortInArray((int[])dest,
                                        destIndex, destVal16);
                
                break;

            case kIsFloatArray:
                srcVal16 = QTUtils.getShortFromArray((float[])src, srcIndex);

                destVal16 = QTUtils.endianFlip16(srcVal16);

                QTUtils.setShortInArray((float[])dest,
                                        destIndex, destVal16);
                
                break;

            default:
                throw new UtilException("Unknown Format");
                
        }

    }

    /**
     * Same read-swap-write pattern as flip16, for 32-bit values.
     */
    static private void flip32(Object src, int srcIndex, Object dest,
                                    int destIndex, int formatType)
        throws UtilException
    {
        switch(formatType)
        {
            case kIsPointer:
            {
                int srcVal32 = QTUtils.getIntFromPointer(
                                QTObject.ID((QTPointerRef)src), srcIndex);

                int destVal32 = QTUtils.endianFlip32(srcVal32);

                QTUtils.setIntInPointer(QTObject.ID((QTPointerRef)dest),
                                        destIndex, destVal32);
                break;
            }
            case kIsByteArray:
            {
                int srcVal32 = QTUtils.getIntFromArray((byte[])src, srcIndex);

                int destVal32 = QTUtils.endianFlip32(srcVal32);

                QTUtils.setIntInArray((byte[])dest, destIndex, destVal32);
                break;
            }
            case kIsIntArray:
            {
                int srcVal32 = QTUtils.getIntFromArray((int[])src, srcIndex);

                int destVal32 = QTUtils.endianFlip32(srcVal32);

                QTUtils.setIntInArray((int[])dest, destIndex, destVal32);
                
                break;
            }
            case kIsFloatArray:
            {
                int srcVal32 = QTUtils.getIntFromArray((float[])src, srcIndex);

                int destVal32 = QTUtils.endianFlip32(srcVal32);

                QTUtils.setIntInArray((float[])dest, destIndex, destVal32);
                
                break;
            }
            default:
                throw new UtilException("Unknown Format");
                
        }

    }

    /**
     * Same read-swap-write pattern as flip16, for 64-bit values.
     */
    static private void flip64(Object src, int srcIndex, Object dest,
                                    int destIndex, int formatType)
        throws UtilException
    {
        switch(formatType)
        {
            case kIsPointer:
            {
                long srcVal64 = QTUtils.getLongFromPointer(
                                QTObject.ID((QTPointerRef)src), srcIndex);

                long destVal64 = QTUtils.endianFlip64(srcVal64);

                QTUtils.setLongInPointer(QTObject.ID((QTPointerRef)dest),
                                        destIndex, destVal64);
                break;
            }
            case kIsByteArray:
            {
                long srcVal64 = QTUtils.getLongFromArray((byte[])src, srcIndex);

                long destVal64 = QTUtils.endianFlip64(srcVal64);

                QTUtils.setLongInArray((byte[])dest, destIndex, destVal64);
                break;
            }
            case kIsIntArray:
            {
                long srcVal64 = QTUtils.getLongFromArray((int[])src, srcIndex);

                long destVal64 = QTUtils.endianFlip64(srcVal64);

                QTUtils.setLongInArray((int[])dest, destIndex, destVal64);
                
                break;
            }
            case kIsFloatArray:
            {
                long srcVal64 = QTUtils.getLongFromArray((float[])src, srcIndex);

                long destVal64 = QTUtils.endianFlip64(srcVal64);

                QTUtils.setLongInArray((float[])dest, destIndex, destVal64);
                
                break;
            }
            default:
                throw new UtilException("Unknown Format");
        }

    }
	
    /**
     * The source range is srcAdd .. srcAdd + length*macElem within srcLength. The destination
     * range is dest .. dest + length within destLength. Both violations throw
     * ArrayIndexOutOfBoundsException.
     */
    static void doBoundsChecks(int src,
                                int srcAdd,
                                        int srcLength,
                                        int length,
                                        int macElem,        
                                        int dest,
                                        int destLength)
    {
        // Negative inputs, and products or sums that would overflow int, are rejected before the
        // range test below uses them. macElem must be at least 1, because zero makes the division
        // throw ArithmeticException.
        if ((length < 0) || (macElem < 0) ||  
            (length > (Integer.MAX_VALUE / macElem)) ||
            (srcAdd < 0) ||
            ((length * macElem) < 0) ||
            (srcAdd > (Integer.MAX_VALUE - (length * macElem))) ||
            (dest < 0) ||
            (length < 0) ||
            (dest > (Integer.MAX_VALUE - length)))
            throw new ArrayIndexOutOfBoundsException();

        // With srcAdd 4, length 3 and macElem 2, srcLength must be at least 10. With dest 0,
        // destLength must be at least 3.
        if ((src + srcAdd < src) ||
            (srcAdd + (length * macElem)) > srcLength ||
            (dest + length) > destLength ||
            (srcAdd < 0) ||
            (dest < 0))
            throw new ArrayIndexOutOfBoundsException();
    }

    /**
     * Checks that offset .. offset + size lies inside a pointer or handle. Any other object is
     * accepted without a check.
     */
    static void checkQTObjectSizeAndOffset(QTObject qto, int offset, int size,
                                    QTObject toDispose)
    {
        int qtoSize = 0;
        if(qto instanceof QTPointerRef)
        {
            qtoSize =((QTPointerRef)qto).getSize();
        }
        else if (qto instanceof QTHandleRef)
        {
            qtoSize =((QTHandleRef)qto).getSize();
        }
        else
        {
            // Objects other than pointers and handles are not checked.
            return;
        }
        
        int qtoAddress = QTObject.ID(qto);
        long toAddress = qtoAddress + offset + size;
        // With a 100-byte object, offset 90 and size 20 fails because 110 exceeds 100.
        if( (qtoAddress < 0) ||
            (offset < 0) ||
            (size < 0) ||
            (offset > (Integer.MAX_VALUE - size)) ||
            (qtoAddress > toAddress) ||
            (toAddress > (qtoAddress + qtoSize)) )
        {
            // toDispose is released before throwing, and any error from that release is ignored so
            // the bounds exception is what reaches the caller.
            try
            {
                if(null != toDispose)
                    toDispose.disposeQTObject();
            }
            catch(QTException qte)
            {}
            throw new ArrayIndexOutOfBoundsException();
        }
        
        return;
        
    }
	private native static void BlockMove(int inSrcPtr,
                                        int inDestPtr,
                                        int inByteCount);
                                            
    /**
     * Returns 0 when the allocation fails, which checkFreeMemory relies on.
     */
    private native static int  NewHandle(int size);
    private native static void DisposeHandle(int hndl);
    private native static short getShortFromArray(byte[] data, int offset);
    private native static short getShortFromArray(int[] data, int offset);
    private native static short getShortFromArray(float[] data, int offset);
    private native static short getShortFromPointer(int addr, int offset);
    private native static void setShortInArray(byte[] data, int offset, short val);
    private native static void setShortInArray(int[] data, int offset, short val);
    private native static void setShortInArray(float[] data, int offset, short val);
    private native static void setShortInPointer(int addr, int offset, short val);
    private native static int getIntFromArray(byte[] data, int offset);
    private native static int getIntFromArray(int[] data, int offset);
    private native static int getIntFromArray(float[] data, int offset);
    private native static int getIntFromPointer(int addr, int offset);
    private native static void setIntInArray(byte[] data, int offset, int val);
    private native static void setIntInArray(int[] data, int offset, int val);
    private native static void setIntInArray(float[] data, int offset, int val);
    private native static void setIntInPointer(int addr, int offset, int val);
    private native static long getLongFromArray(byte[] data, int offset);
    private native static long getLongFromArray(int[] data, int offset);
    private native static long getLongFromArray(float[] data, int offset);
    private native static long getLongFromPointer(int addr, int offset);
    private native static void setLongInArray(byte[] data, int offset, long val);
    private native static void setLongInArray(int[] data, int offset, long val);
    private native static void setLongInArray(float[] data, int offset, long val);
    private native static void setLongInPointer(int addr, int offset, long val);

}
