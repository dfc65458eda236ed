/*
 * Keeps a linear-filtered 2D texture filled from a Bitmap; each update re-uploads the whole bitmap
 * into mip level 0.
 */
package com.galmeren.stereorast.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A GL_TEXTURE_2D frame made from a bitmap. Bitmap row 0 is the top, so the quad's top takes t=0.
 */
public class BitmapTexture extends FrameTexture {

    public BitmapTexture(int textureUnit) {
        super(textureUnit, GLES20.GL_TEXTURE_2D, 0f);
    }

    /** Uploads the bitmap, creating the texture first when there is none; null changes nothing. */
    public void updateTexture(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // bindOrCreate also makes this unit active and binds the texture, so the upload lands in
        // this texture.
        textureId = bindOrCreate(textureUnit, textureTarget, textureId, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }
}
