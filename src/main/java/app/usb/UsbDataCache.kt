/*
 * Holds a process-wide Guava cache of at most eight entries, which evicts entries beyond that
 * size.
 */
package app.usb

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder

object UsbDataCache {

    data class UsbData(val vendorName: String?, val productName: String?)

    val cache: Cache<Any, Any> =
        CacheBuilder.newBuilder().concurrencyLevel(2).maximumSize(8).build()
}
