/*
 * Turns cancel() into V(null) on the upstream it wraps.
 */
package app.belvaren

import u8.v0_2

internal class CancelHandle(private val upstream: v0_2) : h7.c_2 {
    override fun cancel() {
        upstream.V(null)
    }
}
