package quicktime.std.movies.media;

import quicktime.QTObject;

/**
 * Media is the base of the media of a movie's tracks.
 */
public abstract class Media extends QTObject {
	protected Media(int media, Object owner) {
		super(media, owner);
	}
}
