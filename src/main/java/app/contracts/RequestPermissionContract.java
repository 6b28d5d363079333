/*
 * Requests one permission and reports whether it was granted as a Boolean. a wraps the single name
 * in a one-element PERMISSIONS array. b gives FALSE for a null name, TRUE when the a0.a_2.a check
 * returns 0, and null otherwise. c reads only the first grant result.
 */
package app.contracts;

import android.content.Context;
import android.content.Intent;

import app.contracts.a_2;

@SuppressWarnings("all")
public final class RequestPermissionContract extends a_2 {
    @Override
    public final Intent a(Object o) {
        String input = (String) o;
        Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", new String[]{input});
        return putExtra;
    }

    @Override
    public final a_2.a_3 b(Context context, Object o) {
        String input = (String) o;
        a_2.a_3 synchronousResult = new a_2.a_3<>(Boolean.FALSE);
        if (input == null) {
            return synchronousResult;
        }
        if (a0.a_2.a(context, input) == 0) {
            return new a_2.a_3<>(Boolean.TRUE);
        }
        return null;
    }

    @Override
    public final Object c(int resultCode, Intent intent) {
        Boolean granted;
        // A non-OK result code, a missing intent, or a missing or empty results array all become
        // false; only a first entry of 0 (PERMISSION_GRANTED) gives true.
        if (resultCode != -1 || intent == null) {
            granted = false;
        } else {
            int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            if (grantResults != null) {
                if (grantResults.length == 0) {
                    granted = false;
                } else {
                    granted = Boolean.valueOf(grantResults[0] == 0);
                }
            } else {
                granted = false;
            }
        }
        return granted;
    }
}
