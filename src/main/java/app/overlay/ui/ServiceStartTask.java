/*
 * Stateless service callback, shared through INSTANCE, that calls onDetach on the stream reader of
 * the ServiceApi it receives; the argument must be a ServiceApi.
 */
package app.overlay.ui;

import app.videostream.ServiceApi;
import app.videostream.ServiceBindingFragment;
import pl.seltavan.MainActivity;

public final class ServiceStartTask implements ServiceBindingFragment.ServiceCallback {

	public static final ServiceStartTask INSTANCE = new ServiceStartTask();

	@Override
	public final void accept(Object obj) {
		int defaultFlag = MainActivity.DEFAULT_FLAG;
		v3.f_2.f((ServiceApi) obj, "api");
		((ServiceApi) obj).getStreamReader().onDetach();
	}
}
