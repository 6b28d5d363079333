/*
 * Stand-in for com.android.grafika.gles.EglCore (Grafika sample code, never published as a
 * library): an EGL display with one context, shared with the given one, for GLES 3 when asked and
 * available, else GLES 2. The EGL calls are the platform's (they do nothing under Robolectric).
 */
package com.android.grafika.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * Makes one EGL context, trying GLES 3 first when FLAG_TRY_GLES3 is set.
 */
public final class EglCore {
    public static final int FLAG_RECORDABLE = 1;
    public static final int FLAG_TRY_GLES3 = 2;

    private EGLDisplay display;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;

    public EglCore(EGLContext sharedContext, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLContext shared = sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext;
        for (int glVersion : (flags & FLAG_TRY_GLES3) != 0 ? new int[] {3, 2} : new int[] {2}) {
            int renderable = glVersion == 3 ? 0x40 /* EGL_OPENGL_ES3_BIT_KHR */ : EGL14.EGL_OPENGL_ES2_BIT;
            int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, renderable, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Unlike Grafika's EglCore, FLAG_RECORDABLE adds no EGL_RECORDABLE_ANDROID attribute
            // here, and when no context can be made this stub keeps EGL_NO_CONTEXT and a null
            // config instead of throwing.
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) continue;
            EGLContext context = EGL14.eglCreateContext(display, configs[0], shared,
                    new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE}, 0);
            if (context != null && context != EGL14.EGL_NO_CONTEXT) {
                config = configs[0];
                eglContext = context;
                break;
            }
        }
    }

    public EGLDisplay getDisplay() {
        return display;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public EGLConfig getConfig() {
        return config;
    }

    public void release() {
        if (display != null && display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
