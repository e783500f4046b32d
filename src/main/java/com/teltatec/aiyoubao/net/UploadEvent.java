/*
 * Carries a progress snapshot for one tagged operation: the tag, a total length and the current
 * length.
 */
package com.teltatec.aiyoubao.net;

public class UploadEvent {
    public long totalLength;
    public long currentLength;
    public String tag;

    public UploadEvent(String tag, long totalLength, long currentLength) {
        this.tag = tag;
        this.totalLength = totalLength;
        this.currentLength = currentLength;
    }
}
