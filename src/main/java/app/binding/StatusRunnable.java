package app.binding;

/**
 * A single shared instance. Completing it performs no action.
 */
public final class StatusRunnable implements w7.a_2 {
    public static final StatusRunnable INSTANCE = new StatusRunnable();

    @Override
    public final void run() {
        // Nothing to do on completion.
        int state = UsbDeviceActivity.DEFAULT_STATE;
    }
}
