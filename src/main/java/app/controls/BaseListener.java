/*
 * Default Listener behaviour: inline parsing, finishing and line adding do nothing; container and
 * containment answers depend on being a ContainerParser, and lazy continuation on being a
 * ParagraphParser.
 */
package app.controls;

import inlines.InlineParser;

import node.Block;

import parser.ContainerParser;
import parser.ParagraphParser;

public abstract class BaseListener implements Listener {

    @Override
    public void parseInlines(InlineParser obj) {}
    @Override
    public boolean isContainer() {
        return this instanceof ContainerParser;
    }
    @Override
    public boolean allowsLazyContinuation() {
        return this instanceof ParagraphParser;
    }
    /**
     * The block argument is not examined.
     */
    @Override
    public boolean canContain(Block obj) {
        return this instanceof ContainerParser;
    }
    @Override
    public void finish() {}
    @Override
    public void addLine(CharSequence charSequence) {}
}
