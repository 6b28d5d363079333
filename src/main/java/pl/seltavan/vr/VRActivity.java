/*
 * Hosts the VR scene. onCreate installs VRMain with gvr.xml, obtains a UsbServiceFragment and
 * sends touch events through a GestureDetector to swipe and double-tap listeners. The activity is
 * its own LifecycleOwner and copies each lifecycle callback into a LifecycleRegistry that VRMain
 * observes.
 */
package pl.seltavan.vr;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.samsungxr.SXRActivity;
import com.samsungxr.SXREventListeners;

import app.usb.UsbServiceFragment;

import app.feedback.TouchPadSwipeListener;
import app.feedback.TapGestureListener;

import timber.log.Timber;

public class VRActivity extends SXRActivity implements LifecycleOwner {

    final public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    final public VRMain main = new VRMain();
    public GestureDetector gestureDetector;
    public UsbServiceFragment settings;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
        setMain(main, "gvr.xml");
        settings = UsbServiceFragment.obtain(this);

        TouchPadSwipeListener touchPadSwipeListener = new TouchPadSwipeListener(this);
        GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), touchPadSwipeListener);

        TapGestureListener doubleTapListener = new TapGestureListener(this);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
        // The field must hold the detector before the listener below fires. The listener reads the
        // field on each touch event, not the local.
        this.gestureDetector = gestureDetector;
        getEventReceiver().addListener(new SXREventListeners.ApplicationEvents() {
            @Override
            public final void dispatchTouchEvent(MotionEvent e) {
                VRActivity.this.gestureDetector.onTouchEvent(e);
            }
        });
        // addObserver accepts only a LifecycleObserver, so VRMain must be one. From here on it
        // receives every state set by the overrides below.
        lifecycleRegistry.addObserver(main);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }

    @Override public final void onDestroy() {
        // Falling states are set before the super call and rising ones after it, so observers see
        // resume last and see pause, stop and destroy first.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        Timber.d("onDestroy()");
        super.onDestroy();
    }

    @Override public final void onPause() {
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        super.onPause();
    }

    @Override public final void onResume() {
        super.onResume();
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override public final void onStart() {
        super.onStart();
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }

    @Override public final void onStop() {
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        super.onStop();
    }

    @Override
    public final Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
