package com.galmeren.stubs;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the device's GL driver under Robolectric, which has no GPU. It keeps
 * Robolectric's program, shader and texture ids, answers glGetString(GL_RENDERER) with a name a
 * test can set, and remembers the program in use.
 */
@Implements(GLES20.class)
public class ShadowGpu extends ShadowGLES20 {
    /** Not a Mali by default; a test sets "Mali-450 MP" to take the grate mask branch. */
    public static String renderer;
    public static int programInUse;

    static {
        reset();
    }

    /** Robolectric keeps this state between tests: a test that uses it calls this first. */
    public static void reset() {
        renderer = "Stand-in GPU";
        programInUse = 0;
    }

    @Implementation
    protected static String glGetString(int name) {
        // Other names give null here, where a real GL driver returns strings for GL_VENDOR or
        // GL_VERSION.
        return name == GLES20.GL_RENDERER ? renderer : null;
    }

    @Implementation
    protected static void glUseProgram(int program) {
        programInUse = program;
    }
}
