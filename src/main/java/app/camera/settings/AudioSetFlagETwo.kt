/*
 * Callback object that, when invoked, sets isSecondaryPending on the given fragment.
 */
package app.camera.settings

import pl.seltavan.config.AudioConfigureFragment

class AudioSetFlagETwo(private val f: AudioConfigureFragment?) : () -> Unit {
    override fun invoke() {
        f!!.isSecondaryPending = true
    }
}
