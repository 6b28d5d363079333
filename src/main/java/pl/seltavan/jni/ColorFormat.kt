/*
 * Identifies an image or stream format by GUID. Each known format is a singleton whose GUID is
 * parsed once from its string, and UNKNOWN wraps any GUID that matches none of them. No equals is
 * defined, so formats compare by identity, and name is the class's simple name, such as NV12.
 */
package pl.seltavan.jni

import java.util.UUID

abstract class ColorFormat(val guid: UUID) {
    val name = javaClass.simpleName.removePrefix("ColorFormat$")

    /**
     * UUID.fromString throws IllegalArgumentException on malformed text, which fails creation of
     * that singleton.
     */
    constructor( guid: String): this(UUID.fromString(guid))

    /**
     * Each construction makes a new instance, so two UNKNOWN values with the same GUID are not
     * equal.
     */
    class UNKNOWN(guid: UUID): ColorFormat(guid)

    object MJPEG : ColorFormat("4d4a5047-0000-0000-0000-000000000000") {}
    object YUY2 : ColorFormat("59555932-0000-1000-8000-00aa00389b71") {}
    object UYVY : ColorFormat("55595659-0000-1000-8000-00aa00389b71") {}
    object NV12 : ColorFormat("4e563132-0000-1000-8000-00aa00389b71") {}
    object NV21 : ColorFormat("4e563231-0000-1000-8000-00aa00389b71") {}
    object I420 : ColorFormat("49343230-0000-1000-8000-00aa00389b71") {}
    object M420 : ColorFormat("4d343230-0000-1000-8000-00aa00389b71") {}
    object Y800 : ColorFormat("59383030-0000-1000-8000-00aa00389b71") {}
    object Y8 : ColorFormat("59382020-0000-1000-8000-00aa00389b71") {}
    object H264 : ColorFormat("48323634-0000-1000-8000-00aa00389b71") {}
    object H265 : ColorFormat("48323635-0000-1000-8000-00aa00389b71") {}
    object RGB24 : ColorFormat("7deb36e4-4f52-ce11-9f53-0020af0ba770") {}
    object RGB32 : ColorFormat("7eeb36e4-4f52-ce11-9f53-0020af0ba770") {}

    /**
     * Final, so every format prints as name(guid), for example
     * NV12(4e563132-0000-1000-8000-00aa00389b71).
     */
    final override fun toString(): String {
         return name + "(" + guid + ")"
    }
}
