/*
 * Function object that puts the given LUT into a Bundle under the "LUT" key.
 */
package lut

import android.os.Bundle

class PutLutExtraLambda(val lut: LutItem) : (Bundle) -> Unit {
  override fun invoke(bundle: Bundle) {
    bundle.putParcelable("LUT", lut)
  }

}
