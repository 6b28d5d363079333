/*
 * Unchecked exception with no message or cause, so only its type tells callers what failed.
 */
package pl.seltavan.dvr

class VideoCodecException(): RuntimeException() {}
