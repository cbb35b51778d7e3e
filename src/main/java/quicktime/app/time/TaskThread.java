package quicktime.app.time;

import java.util.Vector;

/**
 * TaskThread runs the tasks of QuickTime for Java; every TaskThread stops
 * when the QuickTime session ends.
 */
public class TaskThread extends Thread {
	private static Vector allThreads = new Vector();

	/**
	 * Starts the thread, which then stops with the QuickTime session.
	 */
	public void start() {
		// Registered before the thread runs, so a killAllThreads call made from here on reaches it
		// even if run has not begun.
		allThreads.addElement(this);
		super.start();
	}

	/**
	 * Stops every running TaskThread.
	 */
	public static void killAllThreads() {
		synchronized (allThreads) {
			for (int i = 0; i < allThreads.size(); i++)
				((Thread)allThreads.elementAt(i)).interrupt();
			// Interrupt only asks a thread to stop; a run that ignores it goes on. Threads started
			// after this register anew.
			allThreads.removeAllElements();
		}
	}
}
