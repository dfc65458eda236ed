package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Stand-in for the device's EGL context under Robolectric, part of the stand-in GPU: EGL10's
 * constants make one, and the framework's would load the native GL library. It holds no GL.
 */
public class EGLContextImpl extends EGLContext {
    /**
     * Ignores the handle, which the platform class stores.
     */
    public EGLContextImpl(long context) {
    }
}
