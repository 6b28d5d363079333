/*
 * Shortens stack traces longer than 1024 elements. It tries each trimmer in turn and stops at the
 * first result within the limit. If no result fits, FallbackTrimmer is applied.
 */
package app.trace;

public final class StackTraceChain
implements StackTraceTrimmer {
    public final FallbackTrimmer fallback;
    public final StackTraceTrimmer[] transformers;

    public StackTraceChain(StackTraceTrimmer ... trimmers) {
        this.transformers = trimmers;
        this.fallback = new FallbackTrimmer();
    }

    @Override
    public final StackTraceElement[] trim(StackTraceElement[] elements) {
        // Traces of 1024 elements or fewer are returned unchanged.
        if (elements.length <= 1024) {
            return elements;
        }
        StackTraceElement[] trimmed = elements;
        StackTraceTrimmer[] trimmers = this.transformers;
        int count = trimmers.length;
        int i = 0;
        do {
            if (i >= count) {
                if (trimmed.length <= 1024) return trimmed;
                // The fallback receives the last trimmer's output, or the original trace when
                // there are no trimmers.
                return this.fallback.trim(trimmed);
            }
            StackTraceTrimmer trimmer = trimmers[i];
            // Each trimmer sees the original trace, so only the latest result is kept and checked.
            if (trimmed.length <= 1024) return trimmed;
            // Each transformer is given the original trace
            trimmed = trimmer.trim(elements);
            ++i;
        } while (true);
    }
}
