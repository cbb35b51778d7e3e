package quicktime.std.movies;

import java.awt.Dimension;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.qd.GDevice;
import quicktime.qd.QDDimension;
import quicktime.std.StdQTException;

/**
 * Class to run full screen presentations
 */

public final class FullScreen {

	/**
	 * Create FullScreen presenter.
	 */

	public FullScreen() {
		// No instance can exist unless the session allows full screen.
		if (!(QTSession.canDoFullScreen()))
			throw new SecurityException("FullScreenWindow not allowed");
	}

	/**
	 * Zero means no saved state is held. Any other value is the state from BeginFullScreen, needed
	 * by EndFullScreen to restore the old window.
	 */
	private int restoreState = 0;

	/** 
	 * Save current window, determine the dimensions of the main screen. 
	 */
	public Dimension getMainScreenSize() throws StdQTException {
		QDDimension sz = getSizeOfMainScreen();
		return new Dimension(sz.getWidth(), sz.getHeight());
	}
	
	/** 
	 * Mac-like signature for getMainScreenSize 
	 */
	public QDDimension getSizeOfMainScreen() throws StdQTException {
	  // Querying the size begins full screen and saves state. A pending state is restored first so
	  // it is not overwritten and lost. Call end() afterwards.
	  end();
		short[] x = new short[1];
		short[] y = new short[1];
		x[0] = 0;
		y[0] = 0;
		int[] saveState = new int[1];
		// Device 0 selects the main screen. The native call writes the resulting size back into x
		// and y.
		StdQTException.checkError(BeginFullScreen(saveState, 0, x, y, 0, 0, 8));
		restoreState = saveState[0];
		return new QDDimension(x[0], y[0]);
	}

	/** 
	 * Determine dimensions of a screen. Save old window.
	 * @see GDevice
	 */
	public Dimension getScreenSize(GDevice gd) throws StdQTException {
		QDDimension sz = getSizeOfScreen(gd);
		return new Dimension(sz.getWidth(), sz.getHeight());
	}

	/**
	 * Mac-like signature for getScreenSize 
	 */
	public QDDimension getSizeOfScreen(GDevice gd) throws StdQTException {
	  end();
		short[] x = new short[1];
		short[] y = new short[1];
		x[0] = 0;
		y[0] = 0;
		int[] saveState = new int[1];
		StdQTException.checkError(BeginFullScreen(saveState, QTObject.ID(gd), x, y, 0, 0, 8));
		restoreState = saveState[0];
		return new QDDimension(x[0], y[0]);
	}

	/**
	 * Determine the largest possible full screen size 
	 * on specified device less than or equal to
	 * specified width and height. Save old window. 
	 */
	public Dimension preflightSize(GDevice gd, int width, int height) throws StdQTException {
		QDDimension sz = getPreflightSize(gd, width, height);
		return new Dimension(sz.getWidth(), sz.getHeight());
	}

	/**
	 * Mac-like signature for preflightSize
	 */
	public QDDimension getPreflightSize(GDevice gd, int width, int height) throws StdQTException {
	  end();
		short[] x = new short[1];
		short[] y = new short[1];
		// The cast truncates to 16 bits, so a width of 40000 becomes -25536.
		x[0] = (short)width;
		y[0] = (short)height;
		int[] saveState = new int[1];
		StdQTException.checkError(BeginFullScreen(saveState, QTObject.ID(gd), x, y, 0, 0, 8));
		restoreState = saveState[0];
		return new QDDimension(x[0], y[0]);
	}

	/**
	 * Save port on main screen and set new window.
	 * @param flags full screen flags
	 * @see QTSession
	 * @see #end
	 */
	public Dimension begin(int flags) throws StdQTException {
		QDDimension sz = beginFullScreen(flags);
		return new Dimension(sz.getWidth(), sz.getHeight());
	}

	/**
	 * Mac-like signature for begin
	 */
	public QDDimension beginFullScreen(int flags) throws StdQTException {
	  end();
		short[] x = new short[1];
		short[] y = new short[1];
		x[0] = 0;
		y[0] = 0;
		int[] saveState = new int[1];
		StdQTException.checkError(BeginFullScreen(saveState, 0, x, y, 0, 0, flags));
		restoreState = saveState[0];
		return new QDDimension(x[0], y[0]);
	}

	/** 
	 * Save port on specified device, try to 
	 * set new window to specified size or largest
	 * smaller size if requested size is not
	 * available.
	 * @param gd The device to cover.
	 * @param width Largest width allowed for full screen.
	 * @param height Largest height allowed for full screen.
	 * @param flags full screen flags
	 * @see QTSession
	 * @see #end
	 */
	public Dimension begin(GDevice gd, int width, int height, int flags) throws StdQTException {
		QDDimension sz = beginFullScreen(gd, width, height, flags);
		return new Dimension(sz.getWidth(), sz.getHeight());
	}

	/**
	 * Mac-like signature for begin
	 */
	public QDDimension beginFullScreen(GDevice gd, int width, int height, int flags) throws StdQTException {
	  // Any earlier full-screen state is restored before a new one replaces restoreState.
	  end();
	  
		short[] w = new short[1];
		short[] h = new short[1];
		w[0] = (short)width;
		h[0] = (short)height;
		int[] saveState = new int[1];
		StdQTException.checkError(BeginFullScreen(saveState, QTObject.ID(gd), w, h, 0, 0, flags));
		restoreState = saveState[0];
		return new QDDimension(w[0], h[0]);
	}

	/**
	 * Restore the old window.
	 * @see QTSession
	 * @see #begin
	 */
	public void endFullScreen() throws StdQTException {
	  end();
	}
	
	/**
	 * If EndFullScreen reports an error, checkError throws before the reset. The state is kept, so
	 * a later call retries.
	 */
	public void end() throws StdQTException {
		if (restoreState != 0) 
			StdQTException.checkError(EndFullScreen(restoreState, 0));
		restoreState = 0;
	}

  /**
   * Restores the old window if the presenter is dropped while still in full screen.
   */
  protected void finalize() throws Throwable {
    end();

    super.finalize();
  }

	native static private short BeginFullScreen(int[] restoreState, int whichGD, short[] width, short[] height, int surface0, int surface1, int flags);
	native static private short EndFullScreen(int saveState, int flags);

}
