/*
 * Builds a one-byte-per-pixel GL_ALPHA stripe mask on its own unit, nearest-filtered so each
 * stripe stays exactly one pixel wide, and reuses its buffer between uploads.
 */
package com.galmeren.stereorast.texture;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * The alpha mask that GrateMaskProgram reads as its grate: opaque where the left half shows.
 */
public class StripeTexture {
    private final int textureUnit;
    private int textureId = -1;
    /** Kept so that a size change of the same area reuses it. */
    private ByteBuffer mask;

    public StripeTexture(int textureUnit) {
        this.textureUnit = textureUnit;
    }

    /**
     * Uploads a width x height mask on this texture's unit, opaque on odd pixel columns (rows when
     * horizontal) and clear on even ones, then makes GL_TEXTURE0 active again.
     */
    public void uploadStripes(int width, int height, boolean horizontal) {
        // Reallocated only when the pixel count changes, so 640x360 followed by 360x640 reuses the
        // buffer.
        if (mask == null || mask.capacity() != width * height) {
            mask = ByteBuffer.allocateDirect(width * height);
        }
        mask.clear();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each row of a 6-wide vertical mask reads 00 FF 00 FF 00 FF.
                mask.put((horizontal ? y : x) % 2 == 1 ? (byte) 0xFF : 0);
            }
        }
        mask.flip();
        textureId = FrameTexture.bindOrCreate(textureUnit, GLES20.GL_TEXTURE_2D, textureId, GLES20.GL_NEAREST);
        // Rows are width bytes and not padded to 4, so a 6-pixel row must not be read as 8.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA, width, height, 0,
                GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, mask);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
