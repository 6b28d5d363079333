/*
 * Passes a caller-built Intent through unchanged, and wraps the result code and returned intent in
 * an ActivityResult without inspecting either.
 */
package app.contracts;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import app.contracts.a_2;

public final class StartActivityForResultContract extends a_2 {
    @Override
    public final Intent a(Object o) {
        Intent input = (Intent) o;
        return input;
    }

    @Override
    public final Object c(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}
