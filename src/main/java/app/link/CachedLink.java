/*
 * Holds a URL string, a timestamp and an extra g_2 value and returns them through the c0_2
 * overrides, with d() turning the stored string into a u_2 each time it is called.
 */
package app.link;

import java.util.regex.Pattern;

import ga.g_2;
import v9.c0_2;
import v9.u_2;

public final class CachedLink extends c0_2 {

    public final long timestamp;
    public final String url;
    public final g_2 extra;

    public CachedLink(String url, long timestamp, g_2 extra) {
        this.url = url;
        this.timestamp = timestamp;
        this.extra = extra;
    }

    /**
     * The string is parsed again on every call; a null url returns null without any parse attempt.
     */
    @Override
    public final u_2 d() {
        String url = this.url;
        u_2 parsed = null;
        if (url != null) {
            Pattern pattern = u_2.b;
            try {
                // u_2.a signals a bad string by throwing IllegalArgumentException.
                parsed = u_2.a(url);
            } catch (IllegalArgumentException e) {
                // an unparseable value yields null
            }
        }
        return parsed;
    }

    @Override
    public final long a() {
        return this.timestamp;
    }

    @Override
    public final g_2 n() {
        return this.extra;
    }
}
