/*
 * Runnable that branches on a fixed task id; id 0 only reads a constant and returns, and every
 * other id, including the shared ONE_TASK, does nothing.
 */
package app.overlay.ui;

public final class ConstantRunnable implements h7.a_2 {
	public static final ConstantRunnable ZERO_TASK = new ConstantRunnable(0);
	public static final ConstantRunnable ONE_TASK = new ConstantRunnable(1);

	public final int taskId;

	public ConstantRunnable(int key) {
		taskId = key;
	}

	@Override
	public final void run() {
		switch (taskId) {
			case 0:
				int defaultFlags = UsbCameraActivity.DEFAULT_FLAGS;
				return;
		}
	}
}
