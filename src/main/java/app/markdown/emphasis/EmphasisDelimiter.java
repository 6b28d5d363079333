/*
 * Holds one delimiter character and, for a matched opener and closer, picks how many characters to
 * use and wraps the nodes between them in a new node. Method b returns 0, 1 or 2, and c takes that
 * count as delimiterUse to choose which node type to build; a and e both return the same
 * character.
 */
package app.markdown.emphasis;

import o9.e_2;

import r9.f_2;
import r9.r_2;
import r9.v_2;
import r9.w_2;

import u9.a_2;

/**
 * A delimiter character which can create emphasis.
 */
public abstract class EmphasisDelimiter implements a_2 {

    public final char character;

    public EmphasisDelimiter(char character) {
        this.character = character;
    }

    @Override
    public char a() {
        return character;
    }

    @Override
    public int b(e_2 opener, e_2 closer) {
        // "multiple of 3" rule for internal delimiter runs
        if ((opener.d || closer.c) && closer.h % 3 != 0
                && (opener.h + closer.h) % 3 == 0) {
            // Example: opener.h 2 and closer.h 1 sum to 3 while 1 is not a multiple of 3, so 0 is
            // returned whenever either flag is set.
            return 0;
        }

        if (opener.g >= 2 && closer.g >= 2) {
            // Use delimiter pair for strong
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void c(w_2 opener, w_2 closer, int delimiterUse) {
        String delimiterText = String.valueOf(character);

        // For an asterisk, a use of 1 gives an f_2 holding "*"; any other value gives a v_2
        // holding "**".
        r_2 emphasis = delimiterUse == 1 ? new f_2(delimiterText) : new v_2(delimiterText + delimiterText);

        r_2 n = opener.e;
        while (n != null && n != closer) {
            // The successor is read before the call so the walk still continues if emphasis.b
            // relinks n.
            r_2 next = n.e;
            emphasis.b(n);
            n = next;
        }

        // insert the emphasis node right after the opener
        emphasis.f();
        // After the loop, whatever now follows the opener becomes the new node's e, and each link
        // is set in both directions.
        r_2 following = opener.e;
        emphasis.e = following;
        if (following != null) {
            following.d = emphasis;
        }
        emphasis.d = opener;
        opener.e = emphasis;
        r_2 parent = emphasis.a = opener.a;
        // With nothing after the new node, it is stored as the parent's c.
        if (emphasis.e == null) {
            parent.c = emphasis;
        }
    }

    @Override
    public char e() {
        return character;
    }

    @Override
    public int d() {
        return 1;
    }
}
