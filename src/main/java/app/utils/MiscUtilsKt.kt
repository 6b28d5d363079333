/*
 * Stateless extension helpers used across the app; nearly all are independent one-liners with no
 * shared state. USB labels combine names looked up through UsbNameCache with the strings the
 * device reports itself. toAspectRatio and format are a pair: format writes the forms
 * toAspectRatio reads, but multipliers are written with two decimals, so they can come back
 * rounded.
 */
package app.utils

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.net.Uri
import android.util.Rational
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.videostream.UsbNameCache
import app.videostream.UsbNameLookup
import app.camera.settings.AspectRatio
import app.camera.settings.DefaultAspectRatio
import app.camera.settings.MultiplierAspectRatio
import app.camera.settings.RationalAspectRatio
import app.camera.settings.SensorAspectRatio
import kotlin.reflect.KClass
import lut.LutItem
import pl.seltavan.R
import java.util.Locale

/**
 * True only when every bit of flag is set, so 0b0110.hasFlag(0b0100) is true,
 * 0b0110.hasFlag(0b0101) is false, and a zero flag always matches.
 */
inline fun Int.hasFlag(flag: Int): Boolean =
        (this and flag) == flag

/**
 * Lowercase, zero-padded hex, e.g. vendor 0x1D6B, product 2 gives "1d6b:0002".
 */
val UsbDevice.idString: String
    get() = "%04x:%04x".format(vendorId, productId)

/**
 * Prefers the device's own manufacturer and product names over looked-up ones, and falls back to
 * the unknown_device string with the numeric ids only when all four candidates are blank.
 */
fun describeUsbDevice(device: UsbDevice, context: Context): String {
    val vendorId = device.vendorId
    val productId = device.productId
    val vendorHex = String.format("%04x", vendorId)
    val productHex = String.format("%04x", productId)
    val lookup = UsbNameLookup(
            context,
            vendorHex,
            productHex
    )
    // The key uses the same vendor:product hex form as idString.
    val names = UsbNameCache.cache.get("$vendorHex:$productHex", lookup)

    if (sequenceOf(
                    names.productName,
                    names.vendorName,
                    device.manufacturerName,
                    device.productName
            ).all { it.isNullOrBlank() }) {
        return context.getString(R.string.unknown_device, vendorId, productId)
    }

    val sb = StringBuffer()

    sequenceOf(
            device.manufacturerName,
            names.vendorName
    ).firstOrNull { !it.isNullOrBlank() }?.let { sb.append(it) }

    val name =
            sequenceOf(
                    device.productName,
                    names.productName
            ).firstOrNull { !it.isNullOrBlank() }

    // Adds the space only between two present parts, so a product-only label has no leading space.
    if (sb.isNotEmpty() && name != null) {
        sb.append(' ')
    }
    sb.append(name ?: "")

    return sb.toString()
}

fun Long.bytesToMegabytes(): Double {
    // Divides by 1024 twice, e.g. 1_048_576 bytes gives 1.0.
    return (toDouble() / 1024.0) / 1024.0
}

fun Long.bytesToGigabytes(): Double {
    return bytesToMegabytes() / 1024.0
}

// HTTP methods that change state on the server
val String.hasRequestBody: Boolean
    get() = this == "POST"
            || this == "PATCH"
            || this == "PUT"
            || this == "DELETE"
            || this == "MOVE"

/**
 * Broader than hasRequestBody: anything but GET and HEAD counts, including OPTIONS.
 */
val String.isUnsafeMethod: Boolean
    get() = this != "GET" && this != "HEAD"

fun Context.hasMotionSensors(): Boolean = packageManager.run {
    hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
            && hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
}

fun Fragment.addTo(fragmentManager: FragmentManager, tag: String?) {
    fragmentManager.beginTransaction().add(this, tag).commit()
}

// Accepts "0", "stretch", "x<multiplier>" or "<numerator>:<denominator>"
fun String?.toAspectRatio(): AspectRatio =
        (this?.split(":") ?: emptyList()).let { split ->
            val startsWithX = this?.startsWith('x') ?: false

            // "x1.5" gives 1.5; a non-numeric remainder gives 0, which skips the multiplier case.
            val number = this?.removePrefix("x")?.toFloatOrNull() ?: 0.0f

            // Order matters: "0" and "stretch" match first, "x0" or null falls through to
            // SensorAspectRatio.
            when {
                this == "0" -> SensorAspectRatio
                this == "stretch" -> DefaultAspectRatio
                startsWithX && number > 0.0f -> MultiplierAspectRatio(number)
                // "16:9" becomes Rational(16, 9); non-integer parts make toInt throw
                // NumberFormatException.
                split.size == 2 -> RationalAspectRatio(Rational(split[0].toInt(), split[1].toInt()))
                else -> SensorAspectRatio
            }
        }

fun AspectRatio.format(): String {
    return when (this) {
        // A multiplier of 1.5 is written as "x1.50".
        SensorAspectRatio -> "0"
        DefaultAspectRatio -> "stretch"
        is RationalAspectRatio -> "%d:%d".format(
                Locale.US,
                aspectRatio.numerator,
                aspectRatio.denominator
        )
        is MultiplierAspectRatio -> "x%2.2f".format(
                Locale.US,
                multiplier
        )
    }
}

/**
 * Null input gives null; otherwise the string is wrapped as a Uri without validation.
 */
fun String?.parseUri(): LutItem? = this?.let { s ->
    LutItem(Uri.parse(s))
}

@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
val <T: Any> KClass<T>.javaObjectType: Class<T>
    get() = java.let {
        // Maps primitive classes to their boxed types, so Int::class gives java.lang.Integer;
        // reference types pass through unchanged.
        if (it.isPrimitive) when (it.name) {
            "boolean" -> java.lang.Boolean::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> java.lang.Integer::class.java
            "long" -> java.lang.Long::class.java
            "char" -> java.lang.Character::class.java
            "float" -> java.lang.Float::class.java
            "double" -> java.lang.Double::class.java
            "void" -> java.lang.Void::class.java
            else -> it
        } as Class<T> else
            it
    }

/**
 * Only 1 and 2 count as supported.
 */
val Int.isSupportedMode: Boolean get() = this == 1 || this == 2
