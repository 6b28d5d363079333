/*
 * Describes one LUT by its Uri and title, and passes through a Parcel by writing the Uri and then
 * the title. createFromParcel reads them back in that same order. fromUri rebuilds the title of a
 * stored file from its ".txt" side file and that of a bundled resource from the matching preset.
 * In every other case the title is the last path segment. fromResource builds the android.resource
 * Uri of a raw resource under the app's package.
 */
package app.lut

import android.content.ContentResolver
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RawRes
import pl.seltavan.BuildConfig
import util.toIOFile

data class MetaLut(
    val uri: Uri,
    val title: String
) : Parcelable {

    /**
     * LutStorage uses this flag to skip gzip when decoding and to flag presets in preferences
     * instead of deleting them.
     */
    val isAssetResource = uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE

    override fun toString() = "MetaLUT(uri=$uri, title=$title)"

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(uri, flags)
        out.writeString(title)
    }

    companion object {

        @JvmField val CREATOR = object : Parcelable.Creator<MetaLut> {
            override fun newArray(size: Int): Array<MetaLut?> = arrayOfNulls(size)
            override fun createFromParcel(source: Parcel): MetaLut = MetaLut(source.readParcelable(MetaLut::class.java.classLoader)!!, source.readString()!!)
        }

        fun fromUri(uri: Uri): MetaLut {
            var title = uri.lastPathSegment ?: "unknown"

            when (uri.scheme) {
                "file" -> {
                    // Imported LUTs keep their title in a ".txt" file beside them.
                    val uriTitle = uri.buildUpon()
                        .path(uri.path + ".txt")
                        .build()

                    with(uriTitle.toIOFile()) {

                        // Without a side file, the title stays the last path segment, such as
                        // "LUT_3".
                        if (!exists()) return@with

                        title = readText()
                    }
                }
                "android.resource" -> title = LutStorage.presets.find { it.uri == uri }?.title ?: title
            }

            return MetaLut(uri, title)
        }

        fun fromResource(@RawRes i: Int, title: String): MetaLut = MetaLut(Uri.Builder().scheme("android.resource").authority(BuildConfig.APPLICATION_ID).path("/$i").build(), title)
    }

    override fun describeContents() = 0
}
