/*
 * Groups a header's LinearLayout container with its title and subtitle text views, all final and
 * fixed when the object is constructed.
 */
package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class HeaderViews {

	@NonNull
	public final LinearLayout container;
	@NonNull
	public final TextView titleText;
	@NonNull
	public final TextView subtitleText;

	public HeaderViews(@NonNull LinearLayout container, @NonNull TextView titleText, @NonNull TextView subtitleText) {
		this.container = container;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
	}

}
