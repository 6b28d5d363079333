/*
 * Builds a GET_CONTENT intent for openable documents of a given MIME type with multiple selection
 * allowed, and turns the returned intent into a list of URIs. a takes the MIME type string as
 * input, b always returns null, and c gathers the single data URI plus every non-null clip item
 * URI, keeping the order in which they were first seen.
 */
package app.contracts;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import app.contracts.a_2;

@TargetApi(18)
public final class GetMultipleContentsContract extends a_2 {
    @Override
    public final Intent a(Object o) {
        String mimeType = (String) o;
        return new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE").setType(mimeType).putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
    }

    @Override
    public final a_2.a_3 b(Context context, Object o) {
        return null;
    }

    @Override
    public final Object c(int resultCode, Intent intent) {
        List uris;
        // -1 is Activity.RESULT_OK; a cancelled pick or a missing intent yields an empty list
        // rather than null.
        if (intent != null && resultCode == -1) {
            // A set keeps the single data URI and the clip URIs free of duplicates
            AbstractCollection result = new LinkedHashSet<>();
            if (intent.getData() != null) {
                result.add(intent.getData());
            }
            ClipData clipData = intent.getClipData();
            if (clipData == null && result.isEmpty()) {
                uris = Collections.emptyList();
            } else {
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        if (uri != null) {
                            result.add(uri);
                        }
                    }
                }
                // The set keeps insertion order, so the data URI comes first; for example data u1
                // with clip items u1, u2 gives [u1, u2].
                uris = new ArrayList<>(result);
            }
        } else {
            uris = Collections.emptyList();
        }
        return uris;
    }
}
