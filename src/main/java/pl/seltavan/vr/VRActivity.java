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

import logging.Logger2;

/**
 * Serves as its own LifecycleOwner, and each callback pushes a state into the registry by hand.
 */
public class VRActivity extends SXRActivity implements LifecycleOwner {

    final public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    final public VRMain main = new VRMain();
    public GestureDetector gestureDetector;
    public UsbServiceFragment settings;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.instance.log("onCreate()", new Object[0]);
        setMain(main, "gvr.xml");
        settings = UsbServiceFragment.obtain(this);

        TouchPadSwipeListener touchPadSwipeListener = new TouchPadSwipeListener(this);
        // Assigned to the field only after the double-tap listener is set. The touch listener
        // reads the field at event time.
        GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), touchPadSwipeListener);

        TapGestureListener doubleTapListener = new TapGestureListener(this);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
        this.gestureDetector = gestureDetector;
        getEventReceiver().addListener(new SXREventListeners.ApplicationEvents() {
            @Override
            public final void dispatchTouchEvent(MotionEvent e) {
                VRActivity.this.gestureDetector.onTouchEvent(e);
            }
        });
        // Going down (pause, stop, destroy) the registry is updated before super runs. Going up
        // (start, resume) it is updated after super returns.
        lifecycleRegistry.a(main);
        lifecycleRegistry.j(Lifecycle.State.CREATED);
    }

    @Override public final void onDestroy() {
        lifecycleRegistry.j(Lifecycle.State.DESTROYED);
        Logger2.instance.log("onDestroy()", new Object[0]);
        super.onDestroy();
    }

    @Override public final void onPause() {
        // onPause maps to STARTED, and onStop maps to CREATED.
        lifecycleRegistry.j(Lifecycle.State.STARTED);
        super.onPause();
    }

    @Override public final void onResume() {
        super.onResume();
        lifecycleRegistry.j(Lifecycle.State.RESUMED);
    }

    @Override public final void onStart() {
        super.onStart();
        lifecycleRegistry.j(Lifecycle.State.STARTED);
    }

    @Override public final void onStop() {
        lifecycleRegistry.j(Lifecycle.State.CREATED);
        super.onStop();
    }

    @Override
    public final Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
