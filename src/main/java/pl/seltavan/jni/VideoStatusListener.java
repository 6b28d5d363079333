package pl.seltavan.jni;

/**
 * Status listener of a video device: the UVC status interrupt as status class, event, selector,
 * attribute and value bytes.
 */
public interface VideoStatusListener extends StatusListener {
    int STATUS_CONTROL = 1;

    void onStatus(int statusClass, int event, int selector, int statusAttribute, byte[] data);

    @Override
    default void onStatusEvent(int event, int selector, int statusAttribute, byte[] data) {
        onStatus(STATUS_CONTROL, event, selector, statusAttribute, data);
    }
}
