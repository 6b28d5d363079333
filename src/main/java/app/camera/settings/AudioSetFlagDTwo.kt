/*
 * Callback object that, when invoked, sets isPrimaryPending on the given fragment.
 */
package app.camera.settings

import pl.seltavan.config.AudioConfigureFragment

class AudioSetFlagDTwo(private val f: AudioConfigureFragment?) : () -> Unit {
    override fun invoke() {
        f!!.isPrimaryPending = true
    }
}
