package quicktime.std.anim;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.std.StdQTException;
import quicktime.util.QTPointerRef;

/**
 * Sprite is an animated image, drawn from its image data.
 */
public final class Sprite extends QTObject {
	private QTPointerRef imageData;

	/**
	 * Creates a sprite that draws the image data.
	 */
	public Sprite(QTPointerRef imageData) throws QTException {
		super(allocate(imageData), null);
		this.imageData = imageData;
	}

	private static int allocate(QTPointerRef imageData) throws StdQTException {
		int[] sprite = new int[] { 0 };
		StdQTException.checkError(NewSprite(sprite, QTObject.ID(imageData)));
		return sprite[0];
	}

	/**
	 * Returns the size in bytes of the sprite's image data.
	 */
	public int getImageDataSize() {
		return imageData.getSize();
	}

	protected void _dispose() {
		DisposeSprite(_ID());
	}

	private static native short NewSprite(int[] newSprite, int imageDataPtr);
	private static native void DisposeSprite(int theSprite);
}
