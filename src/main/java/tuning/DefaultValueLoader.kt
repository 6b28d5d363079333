/*
 * Reads the control's default value natively and decodes it to an Int.
 */
package tuning

import pl.seltavan.jni.VideoDevice.Controls.Control

class DefaultValueLoader(private val control: TunableControl) {

    operator fun invoke() =
        control.valueConverter.decode((control.control as Control).readDefault()).toInt()
}
