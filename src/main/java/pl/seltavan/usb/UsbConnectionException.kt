/*
 * An IOException for USB connection failures that carries only a message, which may be null.
 */
package pl.seltavan.usb

import java.io.IOException

class UsbConnectionException(message: String?) : IOException(message)
