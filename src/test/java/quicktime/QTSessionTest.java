/*
 * Checks the QuickTime session lifecycle on this host: opening reports version 7.6 with VR and
 * without 3D, closing clears initialization and stops task threads, and requests the host cannot
 * meet fail with their own exceptions. The last test shows that an object from a session cannot be
 * used once it is closed, with one message when no session is open and another once a later
 * session is open.
 */
package quicktime;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import quicktime.app.time.TaskThread;
import quicktime.qd.GDevice;
import quicktime.qd.QDGraphics;
import quicktime.util.QTPointer;

public class QTSessionTest {
	static class SomeUnsignedClass {
	}

	@After
	public void closeAll() {
		// Closes until no session is left, so a test that fails while sessions are open leaves
		// nothing behind for the next one.
		while (QTSession.isInitialized())
			QTSession.close();
	}

	@Test
	public void opensQuickTime76WithVR() throws Exception {
		QTSession.open();
		assertTrue(QTSession.isInitialized());
		assertEquals(7, QTSession.getMajorVersion());
		assertEquals(6, QTSession.getMinorVersion());
		assertTrue(QTSession.isQTVRAvailable());
		assertFalse(QTSession.isQD3DAvailable());
		QTSession.close();
		assertFalse(QTSession.isInitialized());

		QTSession.open(QTSession.kInitVR);
		assertTrue(QTSession.isVRInitialized());
		QTSession.close();
		assertFalse(QTSession.isVRInitialized());
	}

	/**
	 * Each round drops 20000 native pointers without disposing them, so that closing the session
	 * can overlap with their finalization; the timeout makes a hang show up as a failure.
	 */
	@Test(timeout = 60000)
	public void closesVRWhileDroppedObjectsAreFinalized() throws Exception {
		for (int round = 0; round < 5; round++) {
			QTSession.open(QTSession.kInitVR);
			for (int i = 0; i < 20000; i++)
				new QTPointer(16, true);
			QTSession.close();
		}
		assertFalse(QTSession.isInitialized());
	}

	@Test
	public void closingStopsTheTaskThreads() throws Exception {
		QTSession.open();
		TaskThread task = new TaskThread() {
			public void run() {
				try {
					// The thread sleeps for a minute, so it only ends within the five-second join
					// if closing the session stops it.
					Thread.sleep(60000);
				} catch (InterruptedException e) {
				}
			}
		};
		task.start();
		QTSession.close();
		task.join(5000);
		assertFalse(task.isAlive());
	}

	@Test
	public void refusesWhatTheHostCannotGive() throws Exception {
		try {
			// Asks for version 8, which is above the host's 7.6, and the session stays
			// uninitialized.
			QTSession.open(8, 0, 0);
			fail();
		} catch (QTException e) {
			assertEquals("Version of QuickTime not found", e.getMessage());
		}
		assertFalse(QTSession.isInitialized());

		try {
			// The 3D request fails with an unchecked QTRuntimeException, unlike the checked
			// exception for the version request.
			QTSession.open(QTSession.kInit3D);
			fail();
		} catch (QTRuntimeException e) {
			assertEquals("Unsupported OS", e.getMessage());
		}
		QTSession.close();

		try {
			// A class passed to open must be signed; this one is not, so a SecurityException is
			// thrown and no session is left.
			QTSession.open(SomeUnsignedClass.class);
			fail();
		} catch (SecurityException e) {
			assertTrue(e.getMessage().endsWith("is NOT SIGNED"));
		}
		assertFalse(QTSession.isInitialized());
	}

	@Test
	public void objectsLiveOnlyInTheirSession() throws Exception {
		QTSession.open();
		GDevice device = GDevice.getMain();
		assertTrue(device._ID() != 0);
		QTSession.close();
		try {
			device._ID();
			fail();
		} catch (QTNullPointerException e) {
			assertTrue(e.getMessage().startsWith("QuickTime MUST be initialized"));
		}
		QTSession.open();
		// The reopened session sets up its scratch graphics again.
		assertNotNull(QDGraphics.scratch);
		try {
			device._ID();
			fail();
		} catch (QTNullPointerException e) {
			assertTrue(e.getMessage().startsWith("This QTJava object was allocated in a previous QTSession"));
		}
	}
}
