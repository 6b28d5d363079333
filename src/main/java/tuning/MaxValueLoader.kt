/*
 * Fetches the control's upper bound and decodes it to an Int via its converter.
 */
package tuning

import pl.seltavan.jni.VideoDevice.Controls.Control

class MaxValueLoader(private val control: TunableControl) {

    // 131 requests the maximum value
    operator fun invoke() =
        control.valueConverter.decode((control.control as Control).query(131))
            .toInt()
}
