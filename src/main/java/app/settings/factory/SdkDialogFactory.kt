/*
 * Chooses the RandomSource provider by platform level: ThreadRandom when the SDK level is known
 * and below N, and LegacyRandomSource otherwise, including when the level cannot be read. The
 * level is read once, by reflection, when SdkVersion is first used.
 */
package app.settings.factory

import android.os.Build
import app.compat.SuppressingFailureHandler
import platformrandom.LegacyRandomSource
import random.RandomSource
import random.ThreadRandom

class SdkDialogFactory : SuppressingFailureHandler() {

    override fun newProvider(): RandomSource {
        val sdkInt = SdkVersion.sdkInt
        if (sdkInt != null && sdkInt < Build.VERSION_CODES.N) {
            return ThreadRandom()
        }
        return LegacyRandomSource()
    }

    object SdkVersion {

        // Build.VERSION.SDK_INT read by reflection; null when unavailable or not positive.
        val sdkInt: Int? = getSdkInt()

        @Suppress("SwallowedException")
        private fun getSdkInt(): Int? {
            // Any thrown failure, a non-Int value or a level of 0 or less yields null.
            val sdkInt = try {
                val versionClass = Class.forName("android.os.Build\$VERSION")
                val field = versionClass.getField("SDK_INT")
                val value = field[null]
                value as? Int
            } catch (cause: Throwable) {
                return null
            }
            return sdkInt?.takeIf { it > 0 }
        }
    }
}
