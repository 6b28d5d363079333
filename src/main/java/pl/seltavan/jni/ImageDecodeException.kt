/*
 * Exception subclass with a fixed message reporting failure to decode an MJPEG stream.
 */
package pl.seltavan.jni

public class ImageDecodeException: Exception("There's a problem decoding MJPEG stream") {}
