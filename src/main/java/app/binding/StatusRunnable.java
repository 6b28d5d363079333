/*
 * Shared RxJava Action, reached through INSTANCE, whose run does no work when invoked.
 */
package app.binding;

public final class StatusRunnable implements io.reactivex.rxjava3.functions.Action {
    public static final StatusRunnable INSTANCE = new StatusRunnable();

    @Override
    public final void run() {
        // Nothing to do on completion.
        int state = UsbDeviceActivity.DEFAULT_VALUE;
    }
}
