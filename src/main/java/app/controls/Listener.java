/*
 * Contract for a block parser: continuation, line intake, containment and laziness queries,
 * finishing, and inline parsing of its block.
 */
package app.controls;

import inlines.InlineParser;

import node.Block;

import parser.BlockContinue;

public interface Listener {
  void parseInlines(InlineParser obj);

  boolean isContainer();

  BlockContinue tryContinue(ParserState task);

  boolean allowsLazyContinuation();

  boolean canContain(Block obj);

  void finish();

  Block getBlock();

  void addLine(CharSequence charSequence);
}
