/*
 * Stand-in for the Samsung XR engine's context (com.samsungxr, no renderer here): the scene, the
 * asset loader, input, animations, draw-frame listeners and the texture ids it hands out.
 */
package com.samsungxr;

import android.content.Context;

import com.samsungxr.animation.SXRAnimationEngine;
import com.samsungxr.io.SXRInputManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one scene, asset loader, input manager and animation engine for its activity; each
 * drawFrame calls the draw-frame listeners, then steps the animations by the same frame time, and
 * texture ids count up from 1.
 */
public class SXRContext {
    private final SXRActivity activity;
    private final SXRScene scene;
    private final SXRAssetLoader assetLoader = new SXRAssetLoader(this);
    private final SXRInputManager inputManager = new SXRInputManager(this);
    private final SXRAnimationEngine animationEngine = new SXRAnimationEngine();
    private final List<SXRDrawFrameListener> drawFrameListeners = new CopyOnWriteArrayList<>();
    private final Map<SXRShaderId, SXRShader> shaders = new HashMap<>();
    private int lastTextureId;

    SXRContext(SXRActivity activity) {
        this.activity = activity;
        this.scene = new SXRScene(this);
    }

    public SXRScene getMainScene() { return scene; }

    public SXRActivity getActivity() { return activity; }

    public Context getContext() { return activity; }

    public SXRAssetLoader getAssetLoader() { return assetLoader; }

    public SXRInputManager getInputManager() { return inputManager; }

    public SXRAnimationEngine getAnimationEngine() { return animationEngine; }

    public void registerDrawFrameListener(SXRDrawFrameListener listener) {
        drawFrameListeners.add(listener);
    }

    void drawFrame(float frameTime) {
        for (SXRDrawFrameListener listener : drawFrameListeners) listener.onDrawFrame(frameTime);
        animationEngine.step(frameTime);
    }

    int newTextureId() { return ++lastTextureId; }

    /** One shader a shader class, made on first use, as the engine builds it once. */
    SXRShader shader(SXRShaderId id) {
        SXRShader shader = shaders.get(id);
        if (shader == null) {
            try {
                shader = id.shaderClass.getConstructor(SXRContext.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot make shader " + id.shaderClass, e);
            }
            shaders.put(id, shader);
        }
        return shader;
    }
}
