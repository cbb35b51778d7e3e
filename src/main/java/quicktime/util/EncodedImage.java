package quicktime.util;

/**
 * EncodedImage marks the classes that hold an image's data in memory.
 */
public interface EncodedImage {
}
