/*
 * Joins an event store's path and query into one string, for example "/a" and "x=1" into "/a?x=1".
 */
package app.link;

import v9.s_2;

public final class UrlBuilder {

    public static String buildUrl(final s_2 eventStore) {
        final String eventPath = eventStore.e();
        final String eventQuery = eventStore.g();
        // A null query returns the path alone, with no trailing "?".
        return eventQuery == null ? eventPath : (eventPath + "?" + eventQuery);
    }

}
