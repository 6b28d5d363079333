/*
 * Wraps a LUT loading failure with the source Uri as message and cause, and formats tokenizer
 * errors as "line:N : msg" in US locale.
 */
package pl.seltavan.tuning.lut

import android.net.Uri
import java.io.StreamTokenizer
import java.util.Locale

class LUTException(e: Throwable?, val uri: Uri) : Exception(uri.toString(), e) {
    companion object {
        @JvmStatic
        fun formatLineMessage(tokenizer: StreamTokenizer, msg: String): String =
            String.format(Locale.US, "line:%d : %s", tokenizer.lineno(), msg)
    }
}
