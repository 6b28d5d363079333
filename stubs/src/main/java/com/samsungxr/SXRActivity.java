/*
 * Stand-in for the Samsung XR engine's activity (com.samsungxr, no renderer here): an Activity
 * that reads the engine settings asset given to setMain, then, while resumed, runs a frame loop
 * on the main thread. The first frame calls the main's onInit and onAfterInit; every frame calls
 * the draw-frame listeners, steps the animations and calls the main's onStep. Touch events go to
 * the ApplicationEvents listeners, Back to the main's onBackPress.
 */
package com.samsungxr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class SXRActivity extends Activity {
    static final long FRAME_MS = 16;

    private final SXREventReceiver eventReceiver = new SXREventReceiver();
    private final Handler frames = new Handler(Looper.getMainLooper());
    private SXRMain main;
    private SXRContext context;
    private boolean initialized;
    private long lastFrame;

    private final Runnable frame = new Runnable() {
        @Override public void run() {
            long now = SystemClock.uptimeMillis();
            if (!initialized) {
                initialized = true;
                main.onInit(context);
                main.onAfterInit();
            } else {
                context.drawFrame((now - lastFrame) / 1000f);
                main.onStep();
            }
            lastFrame = now;
            frames.postDelayed(this, FRAME_MS);
        }
    };

    public void setMain(SXRMain main, String settingsAsset) {
        // The engine settings must be a readable XML document, as the engine parses them first.
        try (InputStream in = getAssets().open(settingsAsset)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            while (parser.next() != XmlPullParser.END_DOCUMENT) { }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read " + settingsAsset, e);
        }
        this.main = main;
        this.context = new SXRContext(this);
        // Views of SXRViewNodes live here, off screen, as they would be drawn into textures.
        FrameLayout viewHost = new FrameLayout(this);
        viewHost.setVisibility(View.INVISIBLE);
        setContentView(viewHost);
    }

    public SXREventReceiver getEventReceiver() {
        return eventReceiver;
    }

    @Override protected void onResume() {
        super.onResume();
        if (main != null) {
            lastFrame = SystemClock.uptimeMillis();
            frames.post(frame);
        }
    }

    @Override protected void onPause() {
        frames.removeCallbacks(frame);
        super.onPause();
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        for (Object listener : eventReceiver.listeners) {
            if (listener instanceof SXREventListeners.ApplicationEvents) {
                ((SXREventListeners.ApplicationEvents) listener).dispatchTouchEvent(event);
            }
        }
        return true;
    }

    @Override public void onBackPressed() {
        if (main == null || !main.onBackPress()) super.onBackPressed();
    }
}
