/*
 * Holds a frame's GL texture id and two direct float buffers that setSize rewrites for the
 * surface. draw hands them to a ShaderProgram in a fixed order (use, bind texture, position and
 * mask attributes, prepareDraw) and leaves the matrix and the draw call to the caller. Until
 * setSize runs, both buffers hold zeros. release deletes the texture and returns the id to -1, so
 * the next bindOrCreate given that id makes a new one.
 */
package com.galmeren.stereorast.texture;

import android.opengl.GLES20;

import com.galmeren.filter.ShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * What the bitmap and the video frame textures share: the texture id, the quad and mask
 * coordinates that the shader programs read, drawing and release.
 */
public abstract class FrameTexture {
    /** -1 while no GL texture exists. */
    public int textureId = -1;

    protected final int textureUnit;
    protected final int textureTarget;
    /** Texture t at the quad's top edge: 0 when the frame is stored top-down, 1 when bottom-up. */
    private final float topT;
    private int width;
    private int height;

    // Made once: the video renderer sets the attribute pointers only when the mode changes.
    /** 4 vertices of aPosition: x, y in unit coordinates (y downwards), then texture s, t. */
    private final FloatBuffer quad = floatBuffer(16);
    /** 4 vertices of aMaskCoord: 0 at the left edge to width/2 at the right. */
    private final FloatBuffer maskCoords = floatBuffer(8);

    protected FrameTexture(int textureUnit, int textureTarget, float topT) {
        this.textureUnit = textureUnit;
        this.textureTarget = textureTarget;
        this.topT = topT;
    }

    /**
     * Native byte order, since GL reads these client buffers directly; 4 bytes per float.
     */
    private static FloatBuffer floatBuffer(int floats) {
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /** Sets the surface size and writes the quad, around it as the indices 0,1,2,0,2,3 expect. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Corners in y-down order: top-left, top-right, bottom-right, bottom-left.
        float[] corners = {0, 0, 1, 0, 1, 1, 0, 1};
        quad.clear();
        maskCoords.clear();
        for (int i = 0; i < corners.length; i += 2) {
            float x = corners[i];
            float y = corners[i + 1];
            // With topT 1, corner (1,0) writes 1, 0, 1, 1 and corner (0,1) writes 0, 1, 0, 0,
            // flipping t for bottom-up frames.
            quad.put(x).put(y).put(x).put(y == 0 ? topT : 1 - topT);
            // For a 640x360 surface, corner (1,1) gets mask coordinates 320, 180.
            maskCoords.put(x * width / 2f).put(y * height / 2f);
        }
        quad.flip();
        maskCoords.flip();
    }

    /** Binds this texture and its vertex data to the pass; the caller sets the matrix and draws. */
    public void draw(ShaderProgram pass) {
        pass.useProgram();
        bindOrCreate(textureUnit, textureTarget, textureId, GLES20.GL_LINEAR);
        // Programs take the unit index, so GL_TEXTURE1 becomes 1.
        pass.bindTexture(textureId, textureUnit - GLES20.GL_TEXTURE0);
        // A stride of 16 bytes is four floats, matching the x, y, s, t layout; the mask stride of
        // 8 is two floats.
        pass.setPositionAttribute(4, GLES20.GL_FLOAT, 16, quad);
        pass.setTexCoordAttribute(2, GLES20.GL_FLOAT, 8, maskCoords);
        pass.prepareDraw(width, height);
    }

    /**
     * Makes the unit active and binds the texture there. With a negative id it first creates the
     * texture, with the given filter and clamped to the edge. Returns the texture id.
     */
    static int bindOrCreate(int unit, int target, int textureId, int filter) {
        boolean create = textureId < 0;
        if (create) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
        }
        GLES20.glActiveTexture(unit);
        GLES20.glBindTexture(target, textureId);
        if (create) {
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, filter);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, filter);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        return textureId;
    }

    public void release() {
        // The guard makes a second release a no-op.
        if (textureId >= 0) {
            GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
            textureId = -1;
        }
    }
}
