/*
 * Passes a stream IOException to the reader's error handler when one is set.
 */
package app.usb

import java.io.IOException

internal fun VideoStreamReader.notifyStreamError(e: IOException) {
  errorHandler?.onError(e)
}
