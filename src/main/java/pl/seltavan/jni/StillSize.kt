/*
 * Width and height pair fixed at construction, exposed to Java as plain fields.
 */
package pl.seltavan.jni

import androidx.annotation.Keep

@Keep
class StillSize(@JvmField val width: Int, @JvmField val height: Int)
