/*
 * Fetches the control's lower bound and decodes it to an Int via its converter.
 */
package tuning

import pl.seltavan.jni.VideoDevice.Controls.Control

class MinValueLoader(private val control: TunableControl) {

    // 130 requests the minimum value
    operator fun invoke() =
        control.valueConverter.decode((control.control as Control).query(130))
            .toInt()
}
