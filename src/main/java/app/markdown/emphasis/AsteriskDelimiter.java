package app.markdown.emphasis;

/**
 * A delimiter using asterisks (*) for emphasis and strong emphasis.
 */
public class AsteriskDelimiter extends EmphasisDelimiter {
    /**
     * Both a() and e() return '*'.
     */
    public AsteriskDelimiter() {
        super('*');
    }
}
