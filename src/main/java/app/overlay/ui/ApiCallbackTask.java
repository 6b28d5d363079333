/*
 * Service callback that binds or unbinds a UsbCameraActivity as a listener on the service API it
 * receives: mode 0 detaches the activity, and every other mode attaches it.
 */
package app.overlay.ui;

import app.videostream.ServiceApi;
import app.videostream.ServiceBindingFragment;

public final class ApiCallbackTask implements ServiceBindingFragment.ServiceCallback {
	public final int mode;
	public final UsbCameraActivity owner;

	public ApiCallbackTask(UsbCameraActivity owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void accept(Object api) {
		// Both branches cast the received object to ServiceApi, so any other type fails with a
		// ClassCastException.
		switch (mode) {
			case 0:
				UsbCameraActivity owner = this.owner;
				v3.f_2.f(owner, "this$0");
				v3.f_2.f((ServiceApi) api, "api");
				((ServiceApi) api).detachListener(owner);
				return;
			default:
				UsbCameraActivity owner1 = this.owner;
				v3.f_2.f(owner1, "this$0");
				v3.f_2.f((ServiceApi) api, "api");
				((ServiceApi) api).attachListener(owner1);
		}
	}
}
