/*
 * Shared no-op task; FormatSelectAction passes it when binding a new stream.
 */
package app.tv.settings;

public final class EmptyTask implements h7.a_2 {
    public static final EmptyTask INSTANCE = new EmptyTask();

    @Override
    public final void run() {
        int i = RootLeanbackSettings.NONE;
    }
}
