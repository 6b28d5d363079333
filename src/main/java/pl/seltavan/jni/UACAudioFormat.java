/*
 * Plain data holder with no behavior; @Keep keeps its field names.
 */
package pl.seltavan.jni;

import androidx.annotation.Keep;

@Keep
public class UACAudioFormat {
    public short wFormatTag;
    public byte bNrChannels;
    public byte bSubframeSize;
    public byte bBitResolution;
    public byte bSamFreqType;
    public int[] tSamFreq;
}
