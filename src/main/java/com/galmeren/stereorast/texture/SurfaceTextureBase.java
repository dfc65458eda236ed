/*
 * Fixes the target to GL_TEXTURE_EXTERNAL_OES for frames that arrive through a Surface, leaving to
 * subclasses when the texture is created, how frames are latched and which Surface they expose.
 */
package com.galmeren.stereorast.texture;

import android.opengl.GLES11Ext;
import android.view.Surface;

/**
 * A GL_TEXTURE_EXTERNAL_OES frame fed through a Surface, as a video decoder does.
 */
public abstract class SurfaceTextureBase extends FrameTexture {

    protected SurfaceTextureBase(int textureUnit, float topT) {
        super(textureUnit, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, topT);
    }

    /** On the GL thread every frame: makes the texture when needed and latches a new frame. */
    public abstract void updateFrame();

    /** The Surface that a MediaPlayer or decoder draws into. */
    public abstract Surface getSurface();
}
