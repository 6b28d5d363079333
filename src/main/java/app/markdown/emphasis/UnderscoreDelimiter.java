package app.markdown.emphasis;

/**
 * A delimiter using underscores (_) for emphasis and strong emphasis.
 */
public class UnderscoreDelimiter extends EmphasisDelimiter {

    /**
     * Both a() and e() return '_'.
     */
    public UnderscoreDelimiter() {
        super('_');
    }
}
