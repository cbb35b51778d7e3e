/*
 * Tracks live QuickTime objects by native id through weak references, so the table never keeps an
 * object reachable; every method synchronizes on the class.
 */
package quicktime;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * QTObjectManagement keeps the QTObjects that are live in the current
 * QTSession, by their native id.
 */
final class QTObjectManagement {
	private static Hashtable objects = new Hashtable();

	private QTObjectManagement() {
	}

	static synchronized void add(QTObject theObject, int nativeRep, int usable) {
		objects.put(new Integer(nativeRep), new WeakReference(theObject));
	}

	static synchronized boolean isMember(int nativeRep) {
		WeakReference ref = (WeakReference)objects.get(new Integer(nativeRep));
		return ref != null && ref.get() != null;
	}

	static synchronized void remove(int nativeRep, QTObject theObject) {
		WeakReference ref = (WeakReference)objects.get(new Integer(nativeRep));
		// Drops the entry only if it still holds this object or an already collected one, so a
		// newer object that reuses the id stays registered.
		if (ref != null && (ref.get() == theObject || ref.get() == null))
			objects.remove(new Integer(nativeRep));
	}

	static synchronized void removeAll() {
		objects.clear();
	}
}
