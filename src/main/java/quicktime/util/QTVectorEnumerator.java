package quicktime.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Walks the elements of a QTVector in order, each copied into a new element.
 */
final class QTVectorEnumerator implements Enumeration {
	private QTVector vector;
	private int index = 0;

	QTVectorEnumerator(QTVector vector) {
		this.vector = vector;
	}

	public boolean hasMoreElements() {
		return index < vector.size();
	}

	public Object nextElement() {
		if (!hasMoreElements())
			throw new NoSuchElementException();
		QTPointerRef elem = vector.makeElement();
		try {
			vector.getElement(elem, index++);
		} catch (UtilException e) {
			throw new NoSuchElementException(e.getMessage());
		}
		return elem;
	}
}
