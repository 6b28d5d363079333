/*
 * Requests several permissions in one launch and maps each permission name to whether it ended up
 * granted. a packs the names into the PERMISSIONS extra of a REQUEST_PERMISSIONS intent. b answers
 * at once with a name-to-true map only when every name gets 0 from the a0.a_2.a check. c reads the
 * name and grant-result arrays from the returned intent and pairs them by position.
 */
package app.contracts;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.contracts.a_2;

import p.i_2;

public final class RequestMultiplePermissionsContract extends a_2 {
    @Override
    public final Intent a(Object o) {
        String[] input = (String[]) o;
        Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
        return putExtra;
    }

    @Override
    public final a_2.a_3 b(Context context, Object o) {
        String[] input = (String[]) o;
        // A null or empty input gives an empty map straight away; otherwise a single name whose
        // check is not 0 makes the method return null, and the map built so far is dropped.
        if (input != null && input.length != 0) {
            i_2 results = new p.a_2<>();
            boolean allGranted = true;
            for (String permission : input) {
                boolean isGranted = a0.a_2.a(context, permission) == 0;
                results.put(permission, Boolean.valueOf(isGranted));
                if (!isGranted) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                return new a_2.a_3<>(results);
            }
            return null;
        }
        return new a_2.a_3<>(Collections.emptyMap());
    }

    @Override
    public final Object c(int resultCode, Intent intent) {
        Map emptyMap;
        if (resultCode != -1) {
            emptyMap = Collections.emptyMap();
        } else if (intent == null) {
            emptyMap = Collections.emptyMap();
        } else {
            String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            // Both arrays must be present, and results are paired index by index, so names [A, B]
            // with results [0, -1] give A=true and B=false, where 0 is
            // PackageManager.PERMISSION_GRANTED.
            if (intArrayExtra != null && stringArrayExtra != null) {
                HashMap linkedHashMap = new HashMap();
                int length = stringArrayExtra.length;
                int index = 0;
                int resultIndex = 0;
                while (index < length) {
                    String str = stringArrayExtra[index];
                    int next = resultIndex + 1;
                    linkedHashMap.put(str, Boolean.valueOf(intArrayExtra[resultIndex] == 0));
                    index++;
                    resultIndex = next;
                }
                emptyMap = linkedHashMap;
            } else {
                emptyMap = Collections.emptyMap();
            }
        }
        return emptyMap;
    }
}
