/*
 * updateFrame works by state: its first call creates and attaches the GL texture, and later calls
 * latch the newest frame only when the listener has flagged one. release deletes the texture
 * before releasing the Surface and the SurfaceTexture.
 */
package com.galmeren.stereorast.texture;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * A detached SurfaceTexture and its Surface, made at once so that the Surface can be handed to a
 * decoder before any GL context exists; updateFrame attaches it on the GL thread. A SurfaceTexture
 * frame is stored bottom-up, so the quad's top takes t=1.
 */
public class SurfaceTextureSource extends SurfaceTextureBase {
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(false);
    private final Surface surface = new Surface(surfaceTexture);
    /** Set on the thread that delivers frames, cleared on the GL thread. */
    private volatile boolean frameAvailable = false;

    public SurfaceTextureSource() {
        super(GLES20.GL_TEXTURE0, 1f);
        surfaceTexture.setOnFrameAvailableListener(texture -> frameAvailable = true);
    }

    @Override
    public void updateFrame() {
        // A frame signalled before attaching has to wait: the first call only attaches, and the
        // second latches it.
        if (textureId < 0) {
            textureId = bindOrCreate(textureUnit, textureTarget, textureId, GLES20.GL_LINEAR);
            surfaceTexture.attachToGLContext(textureId);
        } else if (frameAvailable) {
            // Cleared before the latch, so a frame signalled during updateTexImage sets the flag
            // again and is not skipped.
            frameAvailable = false;
            surfaceTexture.updateTexImage();
        }
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void release() {
        super.release();
        surface.release();
        surfaceTexture.release();
    }
}
