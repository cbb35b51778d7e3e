package quicktime.std.clocks;

import quicktime.QTObject;

/**
 * QTCallBack is the base of the callbacks that a QuickTime clock calls.
 */
public abstract class QTCallBack extends QTObject {
	protected QTCallBack(int callBack, Object owner) {
		super(callBack, owner);
	}
}
