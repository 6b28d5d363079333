/*
 * A protocol-buffer message with two optional strings: key as field 1 and value as field 2. Size
 * computation, parsing and writing all skip a field that is null. Tags the message does not know
 * go to the base class.
 */
package app.proto;

import com.google.vr.sdk.deps.hl;
import com.google.vr.sdk.deps.hm;
import com.google.vr.sdk.deps.hn;
import com.google.vr.sdk.deps.ho;
import com.google.vr.sdk.deps.hu;

public final class StringPairMessage extends ho<StringPairMessage> implements Cloneable {
    public String key = null;
    public String value = null;

    public StringPairMessage() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    public final StringPairMessage clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException cloneNotSupportedException) {
            // The class implements Cloneable, so this path is treated as an impossible state.
            throw new AssertionError(cloneNotSupportedException);
        }
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        String key = this.key;
        if (key != null) {
            size += hm.b(1, key);
        }
        String value = this.value;
        if (value != null) {
            size += hm.b(2, value);
        }
        return size;
    }

    @Override
    public final hu mergeFrom(hl input) {
        while (true) {
            // Tag 0 ends the input. Each tag is the field number shifted left 3, ORed with the
            // wire type, so 10 = 1<<3|2 and 18 = 2<<3|2, both length-delimited.
            int tag = input.a();
            if (tag == 0) return this;
            if (tag == 10) {
                this.key = input.d();
                continue;
            }
            if (tag == 18) {
                this.value = input.d();
                continue;
            }
            // When the base class declines an unknown tag, parsing stops and the message is
            // returned as read so far.
            if (!super.storeUnknownField(input, tag)) return this;
        }
    }

    @Override
    public final void writeTo(hm output) throws hn {
        String key = this.key;
        if (key != null) {
            output.a(1, key);
        }
        String value = this.value;
        if (value != null) {
            output.a(2, value);
        }
        // The base class output is written after the two known fields.
        super.writeTo(output);
    }
}
