/*
 * Keeps the text view of an info screen whose root is a ScrollView.
 */
package app.ui.binding;

import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class InfoViews {

	@NonNull
	public final TextView text;

	public InfoViews(@NonNull ScrollView root, @NonNull TextView text) {
		this.text = text;
	}

}
