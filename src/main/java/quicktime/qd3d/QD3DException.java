package quicktime.qd3d;

import quicktime.QTException;

/**
 * QD3DException is thrown when QuickDraw 3D answers an error.
 */
public class QD3DException extends QTException {
	public QD3DException(int errorCode) {
		super(errorCode);
	}
}
