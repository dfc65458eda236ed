package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the device's EGL driver under Robolectric, part of the stand-in GPU. Robolectric
 * loads javax classes outside its sandbox, where the framework's EGLContext dies loading its
 * native EGL library; this one comes first on the test class path and hands out an EGL10 whose
 * calls do nothing and answer false, 0 or null. See also com.google.android.gles_jni.EGLContextImpl.
 */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
            EGLContext.class.getClassLoader(), new Class<?>[] {EGL10.class},
            (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) false
                    : method.getReturnType() == int.class ? (Object) 0 : null);

    public static EGL getEGL() {
        // The platform returns a working EGL implementation; this proxy performs no EGL.
        return EGL_INSTANCE;
    }
}
