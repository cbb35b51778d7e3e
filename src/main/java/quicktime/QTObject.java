/*
 * QTObject wraps an integer native handle. Unless a ref object is given, it registers that handle
 * with QTObjectManagement and records the QTSession.sessionID current at construction. _ID hands
 * out the handle only while QuickTime is initialized, the handle is nonzero and the session has
 * not changed. finalize and disposeQTObject run the subclass _dispose, unregister the handle and
 * zero it. When security restrictions apply, the constructors reject subclasses by class loader
 * and package name, and keep the rejected instances referenced in a static Vector.
 */
package quicktime;

import java.util.Vector;

import quicktime.jdirect.QTNative;
import quicktime.std.clocks.QTCallBack;
import quicktime.std.movies.media.Media;

/**
 * QTObject is the base class for all QuickTime for Java object classes.
 * It tracks QuickTime object allocations for the current QTSession.
 */
public abstract class QTObject {
  static boolean qtIsNOTInitialized = true;

    /**
    Convert a QTObject to an integer ID for use internally to QuickTime.
    @param  theQTObject the QTObject to be casted
  */
  public static final int ID(QTObject theQTObject) {
    // A null object maps to handle 0.
    return theQTObject == null ? 0 : theQTObject.nativeRep;
  }

  protected QTObject(int nativeRep) {
    this(nativeRep, 0);
  }

  protected QTObject(int nativeRep, Object ref) {
    this(nativeRep, ref, 0);
  }

  protected QTObject(int nativeRep, Object ref, int usable) {
	_doSC();
    this.nativeRep = nativeRep;
    this.ref = ref;

    // With a non-null ref the object is not registered and a zero handle is accepted; finalize
    // later skips _dispose for it.
    if (ref == null) {
      if (nativeRep == 0) {
		throw new QTNullPointerException("The QT native object represented by this QTJava object is not valid:" + this.getClass().getName());
      } else {
        QTObjectManagement.add(this, this.nativeRep, usable);
      }
    }
  }

  protected QTObject(int nativeRep, int usable) {
    // Here a zero handle is rejected before the security check, whereas the three-argument
    // constructor runs _doSC first.
    if (nativeRep == 0) {
      throw new QTNullPointerException("The QT native object represented by this QTJava object is not valid:"  + this.getClass().getName());
    }
	_doSC();
	
    this.nativeRep = nativeRep; 
    QTObjectManagement.add(this, this.nativeRep, usable);
  }

  private transient int nativeRep = 0;
  private transient Object ref = null;
  /**
   * Captured once per object, so a later open that increments sessionID makes this object stale.
   */
  protected final transient int sessionAllocated = QTSession.sessionID;
  
  protected final int _ID() {
  	// Checks run in order: uninitialized QuickTime, then a zero handle, then a stale session.
  	if((QTObject.qtIsNOTInitialized || nativeRep == 0) || sessionAllocated != QTSession.sessionID) {
  		String str = this.getClass().getName();
  		if(QTObject.qtIsNOTInitialized) {
	    	 throw new QTNullPointerException("QuickTime MUST be initialized:" + str);
  		} else if(nativeRep == 0) {
  			throw new QTNullPointerException("The QT native object represented by this QTJava object is no longer valid:" + str);
  		} else {
    		  throw new QTNullPointerException("This QTJava object was allocated in a previous QTSession and is no longer valid:" + str);
    	}
  	}
  	
  	
  	return nativeRep;
  }
  
  protected boolean stillValid() {
  	return QTObjectManagement.isMember(nativeRep) && sessionAllocated == QTSession.sessionID;
  }

  protected final void finalize() throws Throwable {
    try {
      synchronized(QTSession.terminationLock()) { 
      	if (QTSession.isInitialized()) {
			if (nativeRep != 0) {
				// Only unreferenced objects from the current session are disposed; registration
				// decides only whether remove is also needed. Locks are taken terminationLock
				// first, then globalsLock, the same order QTSession.terminate uses.
				if (ref == null && sessionAllocated == QTSession.sessionID) {
			  		if (QTObjectManagement.isMember(nativeRep)) {
				       _dispose();
					synchronized (QTNative.globalsLock) {
						QTObjectManagement.remove(nativeRep, this);
					}
			  		} else {
						_dispose();
			  		}
		  		}
			}	
      	}
      }
    } finally {
      // Zeroing in finally makes a repeated dispose a no-op and makes later _ID calls throw.
      nativeRep = 0;
      super.finalize();
    }
  }

  public void disposeQTObject() throws QTException {
    try {
      // Any Throwable from finalize is rewrapped as a QTException carrying its toString text.
      finalize();
    } catch (Throwable t) {
      throw new QTException(t.toString());
    }
  }

  /**
   * Subclasses override this to release their native resource.
   */
  protected void _dispose() throws QTException { }

  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj != null && obj instanceof QTObject) {
      // Equality is by native handle, so two disposed objects (both 0) compare equal.
      return nativeRep == QTObject.ID((QTObject)obj);
    }
    return false;
  }

  public String toString() {
    return this.getClass().getName() + "@" + Integer.toHexString(nativeRep);
  }

  private static Vector leakedObjects = new Vector(0);
  private final void _doSC() {
  	if (!QTSession.hasSecurityRestrictions()) {
  		return;
  	} else {
			// special case...
		if ((this instanceof QTCallBack) ||
	 		(this instanceof Media)) {
	 		return;
	 	}

		// Rejects classes from the bootstrap loader, names outside quicktime., and classes whose
		// loader differs from QTObject's.
		if (this.getClass().getClassLoader() == null) {
			reallyLeakObject(this);
			throw new SecurityException(this.getClass().getName() + " cannot be constructed " + "with current Security settings");
	  	}
	  	if (!this.getClass().getName().startsWith("quicktime.")) {
			reallyLeakObject(this);
			throw new SecurityException(this.getClass().getName() + " cannot be constructed " +
					       "with current Security settings");
				}
		try {
			if (this.getClass().getClassLoader() !=
			    Class.forName("quicktime.QTObject").getClassLoader()) {
				reallyLeakObject(this);
				throw new SecurityException(this.getClass().getName() + " cannot be constructed " +
						    "with current Security settings");
	    	}
		} catch (ClassNotFoundException e) {
	  		reallyLeakObject(this);
	  		throw new SecurityException(this.getClass().getName() + " cannot be constructed " +
								"with current Security settings");
		}
    }
  }
  
  private static final void reallyLeakObject(Object theObject) {
  	while(true) {
  		try {
  			// Retries the add and swallows any Throwable until it succeeds, so the rejected
  			// instance stays referenced in leakedObjects.
  			while(true != leakedObjects.add(theObject)) {;}
  			break;
  		} catch (Throwable ee) {}
  	}
  }
}
