/*
 * Decides whether a USB device is a video camera, using class, subclass and protocol triples read
 * from the app's device_filter XML resource. parse walks the XML once and adds one filter for each
 * usb-device tag. matches then requires a device to have a matching triple and also an interface
 * of the video class with subclass 1, with one exception on Android 9.
 */
package app.usb

import timber.log.Timber

import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.os.Build
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import pl.seltavan.R
import java.io.IOException

class UsbDeviceFilter {

    /**
     * Only parseDevice fills this list; if the XML fails before any tag is read, it stays empty
     * and matches always returns false.
     */
    private val filters = ArrayList<FilterParams>()

    fun matches(device: UsbDevice): Boolean {
        // For example, a device with class 5, subclass 1 and protocol 0 passes this step only when
        // some tag gave exactly 5, 1 and 0, with an absent attribute counting as 0.
        if(filters.any { params -> device.deviceClass == params.deviceClass && device.deviceSubclass == params.deviceSubclass && device.getDeviceProtocol() == params.protocol }) {
            for(index in 0 until device.interfaceCount) {
                val iface = device.getInterface(index)
                // One such interface is enough, and a video interface of any other subclass does
                // not count.
                if(iface.interfaceClass == UsbConstants.USB_CLASS_VIDEO && iface.interfaceSubclass == 1) {
                    return true
                }
            }

            // On Android 9 a device reporting no interfaces is still accepted
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P && device.interfaceCount == 0) {
                // The exception is logged only for its stack trace, to show where the device was
                // accepted.
                Timber.w(IllegalStateException(), "Broken descriptors? %s", device)

                return true
            }
        }

        return false
    }

    private data class FilterParams(val deviceClass: Int, val deviceSubclass: Int, val protocol: Int)

    companion object FilterParser {

        fun parse(resources: Resources): UsbDeviceFilter {
            val output = UsbDeviceFilter()
            try {
                // use closes the parser whether the loop ends normally or throws.
                resources.getXml(R.xml.device_filter).use { parser -> var type: Int
                    while(parser.next().also { type = it } != XmlPullParser.END_DOCUMENT) {
                        if(XmlPullParser.START_TAG == type && "usb-device".equals(parser.name)) {
                            parseDevice(output, parser)
                        }
                    }
                }
            } catch(e: XmlPullParserException) {
                // A malformed or unreadable resource is logged, and the filters parsed before the
                // failure are kept.
                Timber.e(e)
            } catch(e: IOException) {
                Timber.e(e)
            }

            return output
        }

        /**
         * An attribute that is absent keeps the value 0, and attribute names other than these
         * three are ignored.
         */
        fun parseDevice(output: UsbDeviceFilter, parser: XmlResourceParser) {
            var deviceClass = 0
            var deviceSubclass = 0
            var protocol = 0
            val numAttributes = parser.attributeCount
            for(i in 0 until numAttributes) {
                when(parser.getAttributeName(i)) {
                    "class" -> deviceClass = parser.getAttributeIntValue(i, 0)
                    "subclass" -> deviceSubclass = parser.getAttributeIntValue(i, 0)
                    "protocol" -> protocol = parser.getAttributeIntValue(i, 0)
                }
            }

            // Duplicate tags just add equal entries, and matching is unaffected by them.
            output.filters.add(FilterParams(deviceClass, deviceSubclass, protocol))
        }
    }
}
