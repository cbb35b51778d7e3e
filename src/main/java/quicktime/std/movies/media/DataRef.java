package quicktime.std.movies.media;

import quicktime.QTObject;
import quicktime.util.QTHandleRef;

/**
 * DataRef is a data reference: a handle whose data tells where a movie's data
 * is, read as its type says ('alis': an alias).
 */
public final class DataRef extends QTHandleRef {
	private int type;

	/**
	 * Creates a data reference of the given type on a handle's data.
	 */
	public DataRef(QTHandleRef dataRef, int dataRefType) {
		super(QTObject.ID(dataRef), dataRef, dataRef.isLocked());
		this.type = dataRefType;
	}

	public int getType() {
		return type;
	}
}
