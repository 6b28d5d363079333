/*
 * Checked exception that carries only a message.
 */
package pl.seltavan.gl;

public class StreamingException extends Exception {
    public StreamingException(String msg) {
        super(msg);
    }
}
