/*
 * Pairs each GET request with its code in type; ordinal order differs from code order, because
 * GET_LEN comes last.
 */
package pl.seltavan.jni;

import androidx.annotation.Keep;

@Keep
public enum UvcGetType {
    GET_CUR(0x81),
    GET_MIN(0x82),
    GET_MAX(0x83),
    GET_RES(0x84),
    GET_INFO(0x86),
    GET_DEF(0x87),
    GET_LEN(0x85);

    public final int type;

    UvcGetType (int type) {
        this.type = type;
    }
}
