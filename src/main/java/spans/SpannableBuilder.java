/*
 * Accumulates text in a StringBuilder and span records on a stack, and builds a
 * SpannableStringBuilder only when subSequence() is asked for a range that has spans. Appending a
 * Spanned copies its spans first, shifted by the current length so they line up with where the
 * text lands. Spans are pushed onto the head of spanStack, so readers walk it with
 * descendingIterator() or reverse it to see them in insertion order.
 */
package spans;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/*
 * Appendable string builder which keeps track of spans.
 */
public class SpannableBuilder implements Appendable, CharSequence {
    /**
     * Records one span with its range in builder coordinates and its Spanned flags; start and end
     * are mutable, while span and flags are fixed.
     */
    public static class SpanEntry {
        public final Object span;
        public int start;
        public int end;
        public final int flags;

        public SpanEntry(
                Object span,
                int start,
                int end,
                int flags
        ) {
            this.span = span;
            this.start = start;
            this.end = end;
            this.flags = flags;
        }
    }

    /*
     * Marker builder; its spans are copied in reverse order.
     */
    public static class SpanBuilder extends SpannableStringBuilder {
        public SpanBuilder(CharSequence builder) {
            super(builder);
        }
    }

    /**
     * push() adds to the head, so iterating from the front yields the newest span first.
     */
    public final Deque<SpanEntry> spanStack = new ArrayDeque<>(8);
    public final StringBuilder text = new StringBuilder("");

    public SpannableBuilder() {
        copySpansFrom(0, "");
    }

    /**
     * Null spans are skipped and arrays are flattened recursively, each element getting the same
     * range; for example, an array {a, b} over 2..5 pushes a then b, both as
     * SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public static void addSpan(
            SpannableBuilder builder,
            Object span,
            int start,
            int end
    ) {
        if (span == null) {
            return;
        }
        if (span.getClass().isArray()) {
            for (Object item : ((Object[]) span)) {
                addSpan(builder, item, start, end);
            }
            return;
        }
        builder.spanStack.push(new SpanEntry(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));
    }

    /**
     * Only Spanned sources contribute spans, and each range is shifted by startPrefix, so a span
     * over 1..3 in text appended at length 10 is recorded as 11..13.
     */
    public final void copySpansFrom(int startPrefix, CharSequence src) {
        if (!(src instanceof Spanned)) {
            return;
        }

        Spanned spanned = (Spanned) src;
        boolean isBuilder = spanned instanceof SpanBuilder;
        int textLength = spanned.length();
        Object[] spans = spanned.getSpans(0, textLength, Object.class);
        int spanCount = (spans != null) ? spans.length : 0;

        if (spanCount > 0) {
            if (isBuilder) {
                // Spans of a SpanBuilder are pushed in reverse order.
                for (int i = spanCount - 1; i >= 0; --i) {
                    Object span = spans[i];
                    pushSpan(
                            span,
                            spanned.getSpanStart(span) + startPrefix,
                            spanned.getSpanEnd(span) + startPrefix,
                            spanned.getSpanFlags(span)
                    );
                }
            } else {
                // Other Spanned sources keep the order that getSpans() returns.
                for (int i = 0; i < spanCount; ++i) {
                    Object span = spans[i];
                    pushSpan(
                            span,
                            spanned.getSpanStart(span) + startPrefix,
                            spanned.getSpanEnd(span) + startPrefix,
                            spanned.getSpanFlags(span)
                    );
                }
            }
        }
    }

    /**
     * A single character adds no span and moves no existing span.
     */
    @Override
    public Appendable append(char c) {
        text.append(c);
        return this;
    }

    /**
     * Ranges and flags are stored without checks; subSequence() later clips each range to the
     * requested slice.
     */
    public SpannableBuilder pushSpan(
            Object span,
            int start,
            int end,
            int flags
    ) {
        spanStack.push(new SpanEntry(span, start, end, flags));
        return this;
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public String toString() {
        return text.toString();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        int length = length();

        // An empty, reversed or out-of-range request skips the span lookup and goes straight to
        // text.subSequence.
        boolean hasSubspans = (end > start && start >= 0 && end <= length);
        List<SpanEntry> spans;

        if (!hasSubspans) {
            spans = Collections.emptyList();
        } else if (start == 0 && length == end) {
            // Whole text requested: take all spans in insertion order.
            List<SpanEntry> all = new ArrayList<>(spanStack);
            Collections.reverse(all);
            spans = Collections.unmodifiableList(all);
        } else {
            List<SpanEntry> found = new ArrayList<>(0);
            // Walks from the oldest span, so spans added later are also set later and the result
            // keeps insertion order.
            for (Iterator<SpanEntry> it = spanStack.descendingIterator(); it.hasNext(); ) {
                SpanEntry span = it.next();
                // Overlap test with range 5..10 as an example: a span 3..12 matches because it
                // covers the range, and 8..14 matches by its start. A span 3..5 matches no
                // condition, because its end must be greater than 5.
                if ((span.start >= start && span.start < end) // Start is within the range.
                        || (span.end <= end && span.end > start) // End is within the range.
                        || (span.start < start && span.end > end) // Or span covers the whole range.
                ) {
                    found.add(span);
                }
            }

            spans = Collections.unmodifiableList(found);
        }

        CharSequence result;
        if (spans.isEmpty()) {
            result = text.subSequence(start, end);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(text.subSequence(start, end));
            int makeSpannableLength = builder.length();
            for (SpanEntry span : spans) {
                // Ranges are moved into slice coordinates and clipped, so a span 3..12 requested
                // with range 5..10 becomes 0..5 in the five-character result.
                int spanStart = Math.max(0, span.start - start);
                int spanEnd = Math.min(
                        makeSpannableLength, // avoid index out of bounds
                        span.end - start
                );
                builder.setSpan(span.span, spanStart, spanEnd, span.flags);
            }
            result = builder;
        }

        return result;
    }

    @Override
    public Appendable append(CharSequence csq) {
        // Spans are copied before the text grows, so length() is still the offset where csq will
        // start.
        copySpansFrom(length(), csq);
        text.append(csq);
        return this;
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) {
        // Slicing first makes the copied span offsets relative to the slice rather than to the
        // whole csq.
        csq = csq.subSequence(start, end);
        copySpansFrom(length(), csq);
        text.append(csq);
        return this;
    }
}
