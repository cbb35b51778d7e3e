package quicktime;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.AllPermission;
import java.security.PrivilegedAction;
import java.util.Vector;

import quicktime.app.time.TaskThread;
import quicktime.jdirect.QTNative;
import quicktime.qd.GDevice;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.qd3d.QD3DException;
import quicktime.util.QTBuild;
import quicktime.util.QTUtils;

import sun.awt.DrawingSurface;
import sun.awt.DrawingSurfaceInfo;
import sun.awt.Win32DrawingSurface;

/**
  QTSession handles the initialization & termination of the QuickTime environment for an application.
  It also provides methods telling the class and the host state.  Each QTJava application should
  call open() before making any calls to QTJava and terminate() when it is finished using QTJava.
  We recommend using try/finally blocks to call terminate() in case an Exception is thrown.
  <pre>   
   try {
     QTSession.open();
   } finally {
     QTSession.terminate();
   }
  </pre>
  QTSession maintains a count of all calls to open() and terminate() to determine when
  QuickTime should really be initialized and when it should ultimately be terminated.

   @see   quicktime.qd.GDevice
   @see   quicktime.std.clocks.TimeInfo
   @see   quicktime.QTException
   @see   quicktime.QTNullPointerException
  */
public final class QTSession {
	private static Object linkage;
	private static boolean doneVMCheck;
	private static boolean qtPresent;
	private static boolean gestaltDone;
	private static boolean vrinitialized;
	private static int initDone;
	private static boolean threeDInitialised;
	private static boolean enterCalled;
	private static int	version;
	private static int osConstant;
	private static int jVersion; 		// (major << 16) | minor
	private static Class theClass;
	private static Object qtSessionSecurityContext;
	

  public final static int kMacOS = 1;
  public final static int kWin32 = 2;
  public final static int kMacOSX = 4;
  
  public final static int kInitVR = 1;
  public final static int kInit3D = 2;
  
  
  	static {
		// getJavaVersion runs doVMCheck during class loading, so an unsupported VM fails here.
		if(QTSession.isCurrentOS(QTSession.kMacOSX) && QTSession.getJavaVersion() >= 0x10004) {
			Toolkit.getDefaultToolkit();	// this ensures that the AWT subsystem is up and initialized.
		}
		
  		try {
			// Load the native library on the AWT event dispatch thread.
			if(EventQueue.isDispatchThread()) {
	    		System.loadLibrary("QTJNative");
			} else {
				EventQueue.invokeAndWait(new Runnable() {
															public void run() {
	    														System.loadLibrary("QTJNative");						
															}
														});
			}
		} catch (InvocationTargetException e) {
			// Only a failure inside loadLibrary stops class loading; any other exception is
			// printed and loading goes on.
			throw new ExceptionInInitializerError(e.getTargetException());
		} catch (Exception e) {
	    	e.printStackTrace();
		}
		
		QTBuild.isValid();
	
		// Under a security manager on Win32, Java 1.1 uses a native setup whose nonzero result is
		// fatal; later VMs set a system property inside a privileged block.
		if (isCurrentOS(kWin32) && System.getSecurityManager() != null) {
	      if(QTSession.getJavaVersion() == 0x10001) {
			  if (WinJNINative.DoSecurityInit() != 0) {
	    	    throw new SecurityException("quicktime.QTSession");
	      	 }
		  } else {
		  	class PrivelegedAction {
				void establish() {
					AccessController.doPrivileged( new PrivilegedAction() {
															public Object run() {
																System.setProperty("restrict.package.definition.quicktime",
																			"true");
																return null;
															}
														});
				}
			}
			new PrivelegedAction().establish();
		  }
		}

		// These resets run after the calls above, so the OS and VM checks are made again on first
		// use; jVersion keeps its parsed value.
		doneVMCheck = false;
		qtPresent = false;
		gestaltDone = false;
		vrinitialized = false;
		initDone = 0;
		threeDInitialised = false;
		enterCalled = false;
		osConstant = 0;
		theClass = null;
		qtSessionSecurityContext = null;
	}
  
  private static void doVMCheck() {
	if(!doneVMCheck) {
  		String v = System.getProperty("java.version");
  		String name = System.getProperty("os.name");
  		String vendor = System.getProperty("java.vendor");
  		int major=0;
  		int minor=0;
  		int i = 0;
  	
  		// Only one digit is read for each part. For example, "1.4.2_05" gives major 1, skips '.',
  		// then minor 4, so jVersion is 0x10004.
  		for(i=0;!Character.isDigit(v.charAt(i));++i) {;}
  		major = Character.getNumericValue(v.charAt(i));
  		
  		jVersion = major<<16;
  		
  		if(v.length() > i+1) {
  			++i;
  			while(v.length() > i && !Character.isDigit(v.charAt(i))) {
  				++i;	
  			}
  			
  			if(v.length() > i) {
  				minor = Character.getNumericValue(v.charAt(i));
  			}
  		} 
  		jVersion |= minor;
  		
  		if (major < 1 || ((major == 1) && (minor < 1))) {
			throw new QTRuntimeException("QTJava requires Java Version 1.1 or greater");
 	 	} 
 	 
 	 
		// Win32 rejects Netscape and Microsoft VMs; every other OS requires a vendor string
		// starting with "Apple ".
		if (QTSession.isCurrentOS(QTSession.kWin32)) {
			if (vendor.startsWith("Netscape") || vendor.startsWith("Microsoft")) {
				throw new QTRuntimeException("QTJava requires Sun Java VM 1.1 or greater");
			}
		} else if (!vendor.startsWith("Apple ")) {
			throw new QTRuntimeException("QTJava requires Apple Java VM 1.1 or greater");
		}
 	 	
 	 	doneVMCheck = true;
	}
	
	return;
 }   
    
  private QTSession() {
  }

  /**
    Returns the java version
    @return the java version
   */
  public static int getJavaVersion() {
    // 0 means the version has not been parsed yet.
    if(jVersion == 0) {	// we have not had the first call yet that does QTSession.something
    	QTSession.doVMCheck();
     }
     return jVersion;
    }
  
/**
    true if the theClass is signed
   */
  public static boolean isClassSigned() {
	  if (theClass != null) {
		  return theClass.getSigners( ) != null;
	  } else {
		  return false;
	  }
  }
  
 /**
   true if some security restriction is on
  */


public static boolean hasSecurityRestrictions() {
  	// True only when a security manager denies AllPermission. The check uses the context saved by
  	// initialize, once one exists.
  	SecurityManager sm;
  	
  	if((sm = System.getSecurityManager()) != null) {
		try {
	  		if(qtSessionSecurityContext == null ) {
	  			sm.checkPermission(new AllPermission());
	  		} else {
	  			sm.checkPermission((new AllPermission()), qtSessionSecurityContext);
	  		}
		} catch (SecurityException e) {
	  		return true;
		}
  	}
  	return false;	
}
  
private static boolean willSandboxQTComponents() {
	if(QTSession.isCurrentOS(QTSession.kWin32)) {
		return false;
	}
	
  	SecurityManager sm;
  	
  	if((sm = System.getSecurityManager()) != null) {
		try {
		
	  		if(qtSessionSecurityContext == null ) {
	  			sm.checkPermission(new AllPermission());
	  		} else {
	  			sm.checkPermission((new AllPermission()), qtSessionSecurityContext);
	  		}
		} catch (SecurityException e) {
			// Besides the result, a denial tells the native layer to sandbox QuickTime components.
			// This never happens on Win32.
			QTJSetSandboxQTComponents(1);
	  		return true;	// so, here we figure proact in security and allow QT to 
	  						// always sandBox most (if not all) qt components
		}
  	}
  	return false;	
}

/** 
	Indicates that FullScreen window can be created
	@return		false if is not trusted (a Java Applet, for example)
*/
public static boolean canDoFullScreen() {
	if (System.getSecurityManager() != null) {
  		// Asks the security manager whether a new top-level Frame may be shown.
  		return !hasSecurityRestrictions() || System.getSecurityManager().checkTopLevelWindow(new Frame());
  	} else {
  		return true;
  	}
}

  /**
  Which OS are we on.
  @return true i this platform is the specified one
  */
  public static boolean isCurrentOS(int type) {
  	// Cached as 0 for not yet read, -1 for unrecognized, or one bit. type may combine bits, e.g.
  	// kMacOS | kMacOSX.
  	if(osConstant <= 0) {
  		if (osConstant == -1) {
  			return false;
  		} else {
    			String osName = System.getProperty("os.name");
    		// "Mac OS X" must be tested before the plain "Mac" prefix, which it also matches. The
    		// matching is case-sensitive.
    		if(osName.regionMatches(false, 0, "Darwin", 0, 6) || 
    		    osName.regionMatches(false, 0, "Mac OS X", 0, 8)) {
    		    osConstant = kMacOSX;
    		} else if (osName.regionMatches(false, 0, "Mac", 0, 3)) {
      			osConstant = kMacOS;
    		} else if (osName.regionMatches(false, 0, "Win", 0, 3)) {
    			osConstant = kWin32;
    		} else {
    			osConstant = -1;
    			return false;
    		}
    	}
  	}
  	
  	return (type & osConstant) != 0;
  }


  /**
    @return  true if intialized           
   */
  public static boolean isInitialized() {
    return initDone != 0;
  }

  /**
    @return  true if VR intialized           
   */
  public static boolean isVRInitialized() {
  	return vrinitialized;
  }

  /**
    @return  true if QD3D intialized           
   */
  public static boolean is3DInitialized() {
    return threeDInitialised;
  }  
  
  /**
	This call initialize QT environement.  
	Using open must call initialize again if it has been destroyed.
  */
  public static void initialize(int flags) throws QTException {
  	QTSession.initialize(flags, null);
  }

 	/** 
	This call initialize QT environement.  
	Using open must call initialize again if it has been destroyed.
  	*/
 public static void initialize(int flags, Class theClass) throws QTException {
 	
 	QTSession.doVMCheck();
	  
    synchronized(QTSession.terminationLock()) { 
      // initDone counts nested initializations. Only the first does native setup; later calls just
      // increment it, and terminate decrements it.
      if(initDone == 0) {	// QT is not initialized yet.
			if(theClass != null) {
				QTSession.theClass = theClass;
			
				if(QTSession.isClassSigned() == false) {
					throw new SecurityException(theClass + ",is NOT SIGNED");
				}
			}
			if(QTSession.isCurrentOS(QTSession.kWin32)) {
		  		QTException.checkError(InitializeQTML(flags));
		  		
		  		// Add in support for headless
		  		try {
			  		Class.forName("java.awt.Frame");
					
					if(QTSession.dispatchFrame == null) {
						Frame frame = new QTFrame();
						frame.setLayout(null);
						frame.pack();
						QTSession.dispatchFrame = frame;
  		  			}
		  		} catch (ClassNotFoundException e) {
		  		}
	
			}
			QTObject.qtIsNOTInitialized = false;	// signal early
			initDone = 1;
			// Every object created after this point, including the scratch ports below, belongs to
			// the new session; all older objects become stale.
			QTSession.sessionID++;
			// The scratch ports are rebuilt only after a final terminate has cleared them
			// (firstTime false).
			if(QTSession.firstTime == false) {
  					GDevice device = (GDevice)AccessController.doPrivileged( new PrivilegedAction() {
    																				public Object run() {
    																					return GDevice.getMain();
    																				}});
  					QDGraphics.scratch = new QDGraphics(QDGraphics.kDefaultPixelFormat,
  					    new QDRect(1,1),
  					    null, 
  					    device,
  					    2);
  					QDGraphics.validScratch = new QDGraphics(QDGraphics.kDefaultPixelFormat, 
		        												new QDRect(1,1), 
		        												null, 
		        												device,
				          									 	2);
				}
				
			if(QTSession.isCurrentOS(QTSession.kMacOS)) {		// hook up quit
  				if(QTSession.macQuitter == null) {
					QTSession.macQuitter = (new MacDoQuit());
  				}
	  		}
       } else {
       		++initDone;		
       }
     }
    // Runs on every call, nested or not. It uses the context saved by the previous call, then the
    // current context replaces it for later checks.
    QTSession.willSandboxQTComponents();
  	
  	SecurityManager sm = System.getSecurityManager();
  	if(sm != null) {
  		qtSessionSecurityContext = sm.getSecurityContext();
  	}
 }

  /**
   * On Win32 the hidden frame's window handle is tied to a port; terminate destroys that port
   * through wPort.
   */
  static class QTFrame extends Frame {
  	int HWND = 0;
  	public void addNotify() {	
  		super.addNotify();
  		if(QTSession.isCurrentOS(QTSession.kWin32) && QTSession.getJavaVersion() >= 0x10004) {
	  		
	  		WinJNIDrawingSurface winSurf;
	  		winSurf = new WinJNIDrawingSurface(this);
	  		winSurf.lock();
	  		HWND = winSurf.getHWnd();
	  		winSurf.unlock();
	  		wPort = CreatePortAssociation(HWND, 0, 258);
	  		return;
  		} else if(getPeer() instanceof DrawingSurface) {
	  		DrawingSurfaceInfo dsi;
	  		
	  		dsi = ((DrawingSurface)getPeer()).getDrawingSurfaceInfo();
	  		dsi.lock();
	  		HWND = ((Win32DrawingSurface)dsi.getSurface()).getHWnd();
	  		dsi.unlock();
	  		wPort = CreatePortAssociation(HWND, 0, 258);
	  	}  	    	
  	}
   }
  
  		
  private static void JQTinitializeVR() throws QTException {
  	vrinitialized = true;
  	return;
  }

  private static void JQTinitialize() throws QTException {
 	QTSession.doVMCheck();
 	
    synchronized(QTSession.terminationLock()) { 
      if(qtjwiredDebug) {
			System.out.println("JQTinitialize...");
      }
	    if(initDone == 0) {	// QT is not initialized yet.
			if(QTSession.isCurrentOS(QTSession.kWin32)) {
		  		hWnd = WinJNINative.GetHWND();
			}
			
			version = gestalt(1903454573);	// 'qtim'
			qtPresent = true;
			
			// This path requires QuickTime 4.1 or later.
			if(QTSession.getMajorVersion() < 4 || 
		   	   (QTSession.getMajorVersion() == 4 && QTSession.getMinorVersion() < 1)) {
		   	if(qtjwiredDebug) {
						System.out.println("Version of QuickTime not found...");
		   	}
		   	JQTterminate();
			throw new QTException("Version of QuickTime not found"); 
		   } else {
		   	 	QTObject.qtIsNOTInitialized = false;
		   	 	initDone = 1;
				
				QTSession.sessionID++;
				
				// only create the scratch when NOT present at start up - this is a resume...
				if(qtjwiredDebug) {
				System.out.println("scratch depth 0x"+ Integer.toHexString(QDGraphics.kDefaultPixelFormat));
				}
				if(QTSession.firstTime == false) {
  					GDevice device =  (GDevice)AccessController.doPrivileged( new PrivilegedAction() {
    																					public Object run() {
    																						return GDevice.getMain();
    																					}});
					QDGraphics.scratch = new QDGraphics(QDGraphics.kDefaultPixelFormat,
					    				new QDRect(1,1),
					    				null, 
					    				device,
					    				2);
							if(qtjwiredDebug) {
								System.out.println("validScratch depth 0x"+ 
								Integer.toHexString(QDGraphics.kDefaultPixelFormat));
							}
					QDGraphics.validScratch = new QDGraphics(QDGraphics.kDefaultPixelFormat, 
		        						new QDRect(1,1), 
		        						null, 
		        						device,
								        2);
 
	
	  				
				}			
				if(qtjwiredDebug) {
					System.out.println("JQTinitialized");
				}
		 	}
 		  } else {
 		  	++initDone;		
 		  }
    }
 }


 /**
    Initializes QuickTime VR
   */
 public static void initializeVR() throws QTException {
   if (!isInitialized()) {
      initialize(0);
   }

   if(!vrinitialized) {
	   	JQTinitializeVR();
	   	if(QTSession.isCurrentOS(QTSession.kWin32)) {
	   		QTException.checkError(InitializeQTVR());
	   	}
	}
 }


  /**
    Initializes QuickDraw 3D
   */
 public static void initialize3D() throws QTException {
 
   if (!isInitialized()) {
      initialize(0);
   }

	if(threeDInitialised) {
		return;
	}
   if (!QTSession.isCurrentOS(QTSession.kMacOS)) {
		throw new QTRuntimeException("Unsupported OS");
   } else {
 	  gestalt(1902392164);	// 'qd3D'
 	  
	  	if (Q3Initialize() == 0 ) {
  			throw new QD3DException(-28487);
	  	}
   }
	threeDInitialised = true;
 }

 
 /**
   Initialise the session, requiring QuickTime 3.0 or later
  */
 public static void open() throws QTException {
   open (3, 0, 0);
 }
 
 

  /**
   Creates the session using the flags you pass, requiring QuickTime 3.0 or later
   @param flags the flags to use
  */
 public static void open(int flags) throws QTException {
   open (3, 0, flags);
 }


 /**
   Creates the session using the information you pass
   @param majorVersion the major ver of QT
   @param minorVersion the minor ver of QT
   @param flags the flags to use
  */
 public static void open(int majorVersion, int minorVersion, int flags) throws QTException {
 	// initialize runs first so that gestalt is called with QuickTime up. If the version is too
 	// old, close undoes that initialization before throwing.
 	QTSession.initialize(0);
 	   
 	version = gestalt(1903454573);	// 'qtim'
 	qtPresent = true;
		
	if(QTSession.getMajorVersion() < majorVersion || 
   	   (QTSession.getMajorVersion() == majorVersion && QTSession.getMinorVersion() < minorVersion)) {
		QTSession.close();
		throw new QTException("Version of QuickTime not found"); 
   } else {
		enterMovies();
		enterCalled = true;
      	if ((flags & kInitVR) != 0) {
        	initializeVR();
      	}
		
      	// 3D is skipped on Mac OS X, and initialize3D itself throws on anything but classic Mac
      	// OS.
      	if ((flags & kInit3D) != 0 && !QTSession.isCurrentOS(QTSession.kMacOSX)) {
			initialize3D();
		}	
   }
 }
 
   /**
    Initialise the session, requiring QuickTime 3.0 or later
   */
 public static void open(Class theClass) throws QTException {
   open (3, 0, 0, theClass);
 }
 

   /**
    Creates the session using the flags you pass, requiring QuickTime 3.0 or later
    @param flags the flags to use
   */
 public static void open(int flags, Class theClass) throws QTException {
   open (3, 0, flags, theClass);
 }
 
  /**
    Creates the session using the information you pass
    @param majorVersion the major ver of QT
    @param minorVersion the minor ver of QT
    @param flags the flags to use
   */
 public static void open(int majorVersion, int minorVersion, int flags, Class theClass) throws QTException {
 	// Same as the unsigned variant, except that initialize first requires theClass to be signed.
 	QTSession.initialize(0, theClass);
 	   
 	version = gestalt(1903454573);	// 'qtim'
 	qtPresent = true;
		
	if(QTSession.getMajorVersion() < majorVersion || 
   	   (QTSession.getMajorVersion() == majorVersion && QTSession.getMinorVersion() < minorVersion)) {
		QTSession.close();
		throw new QTException("Version of QuickTime not found"); 
   } else {
		enterMovies();
		enterCalled = true;
      	if ((flags & kInitVR) != 0) {
        	initializeVR();
      	}
		
      	if ((flags & kInit3D) != 0 && !QTSession.isCurrentOS(QTSession.kMacOSX)) {
			initialize3D();
		}	
   }
 }


 /**
   Indicates the end of all QT sessions
  */
 public static void close() {
  QTSession.terminate();
  }


  /**
	Shutdown the QuickTime session.  
	Using open must call initialize again if it has been destroyed.
  */
 public static void terminate() {
    // Only the call that takes the count from 1 to 0 tears down; with the count at 0 nothing
    // happens.
    if(initDone > 1) {
	  	--initDone;	// let close actually dispose until a single matched call occurs
    } else if (initDone == 1) {	// the last close
      removeAllCanvases();
   	 	TaskThread.killAllThreads();
		QTUtils.reclaimMemory();
		terminateVR();
      	synchronized(QTSession.terminationLock()) { 
			// The flag is set before objects are removed. A finalize waiting on the same lock then
			// sees QuickTime as not initialized and skips native disposal.
			QTObject.qtIsNOTInitialized = true;
			initDone = 0;
			// Lock order is terminationLock, then globalsLock, matching QTObject.finalize.
			synchronized(QTNative.globalsLock) {
				QTObjectManagement.removeAll();
			}
			terminate3D();
			if(enterCalled == true) {
				exitMovies();
				enterCalled = false;
			}
			// scratch is reused later - so only kill it when we `really' close QT
			if(QTSession.firstTime == false) {
  				QDGraphics.scratch = null;
  				QDGraphics.validScratch = null;
			} else {
  				// After the first full shutdown, later initializations rebuild the scratch ports.
  				QTSession.firstTime = false;
			} 				
			if(QTSession.isCurrentOS(QTSession.kWin32)) {
	  			WinJNINative.DestroyPortAssociations();
	  			if(dispatchFrame != null && wPort != 0) {
					QTSession.DestroyPortAssociation(wPort);
					wPort = 0;
					// The frame is disposed on the event thread. The field is cleared at once, so
					// a final local carries the frame into the queued task.
					if(!EventQueue.isDispatchThread()) {
									final Frame frame = (Frame)dispatchFrame;
									dispatchFrame = null;
									EventQueue.invokeLater(new Runnable() {
													public void run() {
              												frame.dispose();
            											}
          										});
	  				} else {
	  					((Frame)dispatchFrame).dispose();
      						dispatchFrame = null;
	  				}
	  			}
				// QTML is shut down last, after every port association is destroyed.
				TerminateQTML();
			}
		    QTSession.theClass = null;
			QTCallbackManagement.clearCallbacks();
		}
    }
  }
  
  private static void JQTterminate() {
    if(initDone > 1) {
	  	--initDone;	// let close actually dispose until a single matched call occurs
    } else if (initDone == 1) {	// the last close
    	if(qtjwiredDebug) {
    		System.out.println("Doing Terminate");
    	}
      	removeAllCanvases();
   	 	TaskThread.killAllThreads();
		QTUtils.reclaimMemory();
      synchronized(QTSession.terminationLock()) { 
			QTObject.qtIsNOTInitialized = true;
			initDone = 0;
			QTObjectManagement.removeAll();
			if(qtjwiredDebug) {
				System.out.println("After RemoveAll");
			}
			// scratch is reused later - so only kill it when we `really' close QT
			if(QTSession.firstTime == false) {
  				QDGraphics.scratch = null;
  				QDGraphics.validScratch = null;
			} else {
  				QTSession.firstTime = false;
			} 				
			if(QTSession.isCurrentOS(QTSession.kWin32)) {
	  			WinJNINative.DestroyPortAssociations();
				if(hWnd != 0) {
					WinJNINative.DestroyHWnd(hWnd);
					hWnd = 0;
				}
				
			}
		    QTSession.theClass = null;
			vrinitialized = false;
		}
		
		if(qtjwiredDebug) {
			System.out.println(" JQTterminated");
		}
    }    
  }
  
  
  /**
   * One lock shared by initialization, termination and QTObject.finalize.
   */
  public static Object terminationLock() { return QTSession.termLock; }
    
    
  /**
   Shutsdown the VR session
   */
 public static void terminateVR() {
   if (vrinitialized) {
		QTUtils.reclaimMemory();
        if(QTSession.isCurrentOS(QTSession.kWin32)) {
	        TerminateQTVR();
       	}
        vrinitialized = false;
	}
}

  /**
    Shutsdown the 3D session
   */
public static void terminate3D() {
   if(threeDInitialised) {
		QTUtils.reclaimMemory();
        Q3Exit();
        threeDInitialised = false;
	}
  }


 /**
   Establishes is 3D availible in the session
   @return true if QuickDraw 3D is available on this host.
   @exception QTException if some of the native code throws an error.
  */
 public static boolean isQD3DAvailable() throws QTException {
    boolean qd3dAvailable = false;
    if(!QTSession.isCurrentOS(QTSession.kMacOSX)) {
    	try {
	      // Any gestalt error counts as not available; Mac OS X always reports false.
	      qd3dAvailable = gestalt(1902392164) == 1;	// 'qd3D'
	    } catch (QTException err) {
	      qd3dAvailable = false;
	    }
	}
    return qd3dAvailable;
  }

  
   /**
     Establishes is QuickTimeVR is availible in the session
     @return true if QuickTime VR is present and false otherwise.
     @exception QTException if some of the native code throws an error.
    */
  public static boolean isQTVRAvailable() throws QTException { 
    boolean qtvrAvailable = false;
    try {
      qtvrAvailable = (gestalt(1903457906) & 1) != 0;	// 'qtvr', present bit
    } catch (QTException err) {
      qtvrAvailable = false;
    }
    return qtvrAvailable;
  }

 /**
   Uses Gestalt to establish the host environment.
   @param arg is the Gestalt selector.
   @return the value returned for the selector
   @exception QTException if some of the native code throws an error.
    */
  public static final int gestalt(int arg) throws QTException {
  	// A one-element array serves as the native out-parameter; a nonzero status is thrown by
  	// checkError.
  	int[] x = {0};
	QTException.checkError(Gestalt(arg, x));
	return x[0];
  }

    
   /**
    Establishes is enterMovies ()
    */
  public static final void enterMovies() throws QTException {
  	QTSession.doVMCheck();
  	
    synchronized(QTNative.globalsLock) {
	    if(isCurrentOS(kMacOSX) && getQTVersion() >= 0x6400000) {	// do this only for 6.4 and later
		  	QTSession.setJavaThreadHook();
	  	}
		QTException.checkError(EnterMovies());
	}
  }

   /**
    Establishes is exitMovies 
    */
 public static final void exitMovies() {	
    	ExitMovies();
  }
  
   /**
    return the major ver of QT
   */
  public static final int getMajorVersion() {
  	// For version 0x06400000 this gives 6, and getMinorVersion gives 4.
  	return (version & 0xf000000) >> 24;
    }
   /**
    return the minor ver of QT
    */
  public static final int getMinorVersion() { 
  	return (version & 0xf00000) >> 20;
   }

/**
    @return the patch level
*/
  public static final int getBugFixVersion() {
  	return (version & 0xf0000) >> 16;
   }
  
/**
    @return the pre release level
*/
  public static final int getDeveloperVersion() {
  	return (version & 0xffff);
   }

/**
    @return the full QuickTime version
*/
  public static int getQTVersion() {
  	return version;
   }

/**
    @return the major version
 */
  public static int getQTMajorVersion() {
  	// For 0x06400000 this gives 6, and getQTMinorVersion gives 0x40, that is 64.
  	return (version & 0xff000000) >>> 24;
   }

/**
    @return the minor version
 */
  public static int getQTMinorVersion() {
  	return (version & 0x00ff0000) >>> 16;
   }

  /**
   * Walks the superclass chain matching two class names, so any subclass of either canvas counts.
   */
  static boolean isQTCanvas(Object theCanvas) {
  	Class klass = theCanvas.getClass();
  	while(klass != null &&
  				!(klass.getName().equals("quicktime.app.view.QTJavaAWTCanvas") ||
  				klass.getName().equals("quicktime.app.view.QTJavaCocoaCanvas"))) {
  		klass = klass.getSuperclass();
  	}
  	
  	return klass != null;
  }
  
  public static void addActiveCanvas(Object theCanvas) {
  	if(!isQTCanvas(theCanvas)) {
  		return;
  	}
  	
  	// Each canvas is kept at most once; any other object is ignored.
  	if(canvases.contains(theCanvas)) {
  		return;
  	}
  	canvases.addElement(theCanvas);
  }

  public static void removeActiveCanvas(Object theCanvas) {
  	canvases.removeElement(theCanvas);
  }

  private static void removeAllCanvases() {
  	while(canvases.size() > 0) {
  		removeActiveCanvas(canvases.elementAt(0));
  	}
  }
  
  static void setJavaThreadHook() {
  	 SetJavaThreadCallbackProc();
  }

  private native static void DestroyPortAssociation(int wPort);

  private native static int CreatePortAssociation(int awtComponentNativeRef, int windowOriginOffsetHWND, int initCallBitsParam);

  private static native short InitializeQTML(int flags);

  private static native void TerminateQTML();
    
  private static native short EnterMovies();

  private static native void ExitMovies();
  
  private static native short Gestalt(int arg, int[] result);

  private static native int QTJSetSandboxQTComponents(int sand);

  private static native short InitializeQTVR();

  private static native short TerminateQTVR();

  private static native int Q3Initialize();
  
  private static native int Q3Exit();

  private static native void SetJavaThreadCallbackProc();

  private static boolean firstTime = true;
  private static boolean qtjwiredDebug = false;

  private static Object dispatchFrame;
  private static int wPort = 0;
  private static int hWnd = 0;
  private static Object macQuitter;
  /**
   * Incremented by each first initialization and never reset, so a stale object cannot match a
   * later session.
   */
  static int sessionID = 0;
  private static final Object termLock = new Object();
  private static Vector canvases = new Vector(); 
}
