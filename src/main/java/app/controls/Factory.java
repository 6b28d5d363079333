/*
 * Single-method contract for trying to open a block from parser state.
 */
package app.controls;

import parser.BlockStart;

public interface Factory {
  BlockStart tryStart(ParserState task, MatchedParser builder);

}
