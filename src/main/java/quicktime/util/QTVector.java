package quicktime.util;

import java.util.Enumeration;

import quicktime.QTException;
import quicktime.QTObject;

/**
 * This class is the base class for QuickTime data types that hold a
 * list of fixed size elements. This class is derived from QTPointerRef
 * and hence carries a pointer to a QuickTime buffer. This class will
 * let you modify the contents of the present buffer. You may allocate
 * subclasses of this class via the QTVector constructor and query,
 * remove, insert or delete elements, but once created, they may not be
 * resized without destroying the object.
 * 
 */
public abstract class QTVector extends QTPointerRef 
{

	/**
	 * Constructs a new QTVector of the requested size. You may add
	 * or remove elements from this QTVector, or totally replace it,
	 * but the size requested here will always be the maximum.
	 * @param elSize the size of an individual element in the QuickTime
	 * memory buffer.
	 * @param requestedSize the number of elements the buffer is
	 * allocated for.
	 * @throws QTException an error occurred in Java or QuickTime.
	 */
	protected QTVector(int elSize, int requestedSize) 
                       throws QTException
	{
	    /* allocate a buffer of the requested size */
	    super(elSize*requestedSize, true);
	    // The element width is fixed for the vector's lifetime, and every index below is
	    // multiplied by it.
	    mElSize = elSize;
	}

	/* utility */
	private int mElSize;
	private int mInitialSize;
	/**
	 * The count of elements in use. The buffer beyond count × element size holds unused bytes.
	 */
	protected int mNumElements = 0;

    /**
	 * makeElement must allocate and return a subclass whose size is
	 * equal to that passed to the constructor in <code>elSize</code>.
	 * @return A newly allocated element.
	 */
    protected abstract QTPointerRef makeElement();    

	/* initialize the size variable */
	{
		mInitialSize = getSize();		
	}	 

	/** Returns true if the vector is full. */
	private final boolean doSizeCheck() throws UtilException
	{
		// super.getSize() is the allocated buffer size; this class's own getSize() returns only
		// the bytes in use. With elSize 8 and capacity 4, the vector is full at 4 elements.
		if (mNumElements*mElSize >= super.getSize())
			return true;
		return false;		
	}

	/** 
	 * Inserts <code>elem</code> into the current buffer at index
	 * <code>where</code>.
	 */
	protected void insertElement(QTPointerRef elem, int where) 
                 throws UtilException, ArrayIndexOutOfBoundsException
	{
		// where == mNumElements is allowed and appends.
		if (where > mNumElements)
			throw new ArrayIndexOutOfBoundsException
                                    ("QTVector:insert past end");

		if (doSizeCheck() == true) 
			throw new ArrayIndexOutOfBoundsException
                                    ("QTVector is full");

		// Byte address of slot where inside the buffer.
		int addr = _ID() + mElSize*where;

		/* shift the memory after the target temporarily */
		if (where != mNumElements)
			BlockMove(addr, (addr + mElSize), 
                      (mElSize*(mNumElements-where)));

		/* copy in this new one */
    	int other = QTObject.ID(elem);
		// Copies exactly mElSize bytes from elem, so elem must be at least one element wide, as
		// makeElement promises.
		BlockMove(other, addr, mElSize);
		mNumElements++;
	}

    /** Removes the element at index <code>where</code>, moving the
      * following elements down.
      */
	public void remove(int where) throws ArrayIndexOutOfBoundsException,
                                         UtilException
	{
		if ((where >= mNumElements) || (mNumElements == 0))
			throw new ArrayIndexOutOfBoundsException();

		/* number of bytes behind the removed element */
		int addr = _ID() + mElSize*where;
		// Zero bytes when the last element is removed, so nothing moves.
		int num = (mElSize*(mNumElements-where-1));
		if (num > 0)
			BlockMove(addr + mElSize, addr, num);
		mNumElements--;
	}

	/** Copies the element at index <code>where</code> into
	  * <code>elem</code>. */
	protected void getElement(QTPointerRef elem, int where) 
                 throws ArrayIndexOutOfBoundsException, UtilException
	{
		if ((where >= mNumElements) || (mNumElements == 0)) 
			throw new ArrayIndexOutOfBoundsException();
    	int other = QTObject.ID(elem);
		// Copies mElSize bytes out of the buffer into elem; the vector is unchanged.
		BlockMove(_ID() + mElSize*where, other, mElSize);
	}
	
	/** Returns true if this vector has no elements. */
	public boolean isEmpty() 
	{
		return mNumElements == 0;
	}

	/** Removes all elements in this vector. */
	public void removeAll() throws UtilException
	{
	    // Only the count is reset; the buffer keeps its bytes and its capacity.
	    mNumElements = 0;
	}
	
	/** Returns the number of bytes currently used for elements in this vector. */
	public int getSize()
	{
		// This is used bytes, not capacity. An empty vector reports 0 even though its buffer is
		// allocated.
		return mNumElements * mElSize;
	}
	
	/** Returns the number of elements in this vector. */        
	public int size()
	{
		return mNumElements;
	}

	/** Returns an enumeration of the elements in this vector. */
	public Enumeration elements()
	{
		return new QTVectorEnumerator(this);
	}

    private native static void BlockMove(int inSrcPtr,
                                        int inDestPtr,
                                        int inByteCount);
}
