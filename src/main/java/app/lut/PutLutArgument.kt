/*
 * Puts one MetaLut into a Bundle as a Parcelable under key "LUT".
 */
package app.lut

import android.os.Bundle

class PutLutArgument(val lut: MetaLut) : (Bundle) -> Unit {

    override fun invoke(bundle: Bundle) {
        bundle.putParcelable("LUT", lut)
    }
}
