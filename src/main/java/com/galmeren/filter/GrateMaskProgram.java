/*
 * Interleaves the two halves of a side-by-side external OES frame using a mask texture named
 * grate. For each fragment it samples the mask at the frame coordinate. If the mask alpha is above
 * 0.5 it reads the left half (x / 2), otherwise the right half (x / 2 + 0.5). The constructor
 * builds the fragment shader from a shared prefix, one of two sampling snippets and a footer, so
 * swappedEye only flips which half each mask state selects. useProgram places the frame sampler on
 * unit 0 and the mask on grateUnit. bindTexture binds only the frame; binding the mask texture is
 * not done in this class.
 */
package com.galmeren.filter;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class GrateMaskProgram extends ShaderProgram {
    private int matrixLocation;
    private int positionLocation;
    private int textureLocation;
    private int maskCoordLocation;
    private int grateLocation;

    /**
     * Texture unit the mask sampler reads, sent to the shader in useProgram; unit 0 is taken by
     * the frame.
     */
    private int grateUnit = 2;

    /**
     * aMaskCoord is forwarded to _maskCoord, but the fragment shader looks up the mask with
     * _texCoord, so the mask covers the same area as the frame.
     */
    private String vertexShaderSource = "" +
            "#version 100\n" +
            "precision highp float;\n" +
            "uniform mat4 uMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aMaskCoord;\n" +
            "\n" +
            "varying vec2 _texCoord;\n" +
            "varying vec2 _maskCoord;\n" +
            "varying float _pos_ix;\n" +
            "void main() {\n" +
            "    gl_Position = uMatrix * vec4(aPosition.xy, 0, 1);\n" +
            "    _texCoord = vec2(aPosition.zw);\n" +
            "    _maskCoord = aMaskCoord;\n" +
            "}";

    /**
     * Holds the same text as fragmentPrefix + sampleLeftCode + fragmentFooter put together.
     */
    private String fragmentSourceFull = "" +
            "#version 100\n" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "\n" +
            "precision highp float;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "uniform sampler2D grate;\n" +
            "\n" +
            "varying vec2 _texCoord;\n" +
            "varying vec2 _maskCoord;\n" +
            "\n" +
            "void main() {\n" +
            "    vec4 target;\n" +
            "    vec4 grate = texture2D(grate, _texCoord);\n" +
            "\n" +
            "    if (grate.a > 0.5)\n" +
            "        target = texture2D(uTexture, vec2(_texCoord.x / 2.0, _texCoord.y));\n" +
            "    else\n" +
            "        target = texture2D(uTexture, vec2(_texCoord.x / 2.0 + 0.5, _texCoord.y));\n" +
            "    gl_FragColor =  target;\n" +
            "}";

    private String fragmentPrefix = "" +
            "#version 100\n" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "\n" +
            "precision highp float;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "uniform sampler2D grate;\n" +
            "\n" +
            "varying vec2 _texCoord;\n" +
            "varying vec2 _maskCoord;\n" +
            "\n" +
            "void main() {\n" +
            "    vec4 target;\n" +
            "    vec4 grate = texture2D(grate, _texCoord);\n" +
            "\n";

    /**
     * Example: with _texCoord.x of 0.6, a mask alpha above 0.5 reads x 0.3 in the left half;
     * otherwise it reads x 0.8 in the right half.
     */
    private String sampleLeftCode = "" +
            "    if (grate.a > 0.5)\n" +
            "        target = texture2D(uTexture, vec2(_texCoord.x / 2.0, _texCoord.y));\n" +
            "    else\n" +
            "        target = texture2D(uTexture, vec2(_texCoord.x / 2.0 + 0.5, _texCoord.y));\n";

    /**
     * Mirror of sampleLeftCode, mapping each mask state to the opposite half.
     */
    private String sampleRightCode = "" +
            "    if (grate.a > 0.5)\n" +
            "        target = texture2D(uTexture, vec2(_texCoord.x / 2.0 + 0.5, _texCoord.y));\n" +
            "    else\n" +
            "        target = texture2D(uTexture, vec2(_texCoord.x / 2.0, _texCoord.y));\n";

    private String fragmentFooter = "" +
            "    gl_FragColor =  target;\n" +
            "}";

    /**
     * swappedEye=true reverses which half wins when mask alpha exceeds 0.5.
     */
    public GrateMaskProgram(Context context, boolean swappedEye) {
        super();
        // Only the sampling snippet differs between the two builds; the prefix and footer are
        // shared.
        if (swappedEye)
            buildProgram(vertexShaderSource, fragmentPrefix + sampleRightCode + fragmentFooter);
        else
            buildProgram(vertexShaderSource, fragmentPrefix + sampleLeftCode + fragmentFooter);
    }

    @Override
    public void setPositionAttribute(int sz, int type, int vertexStride, FloatBuffer posBuffer) {
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, sz, type, false,
                vertexStride, posBuffer);
    }

    /**
     * Routes the caller's second buffer to aMaskCoord, since texture coordinates already travel in
     * aPosition.zw.
     */
    @Override
    public void setTexCoordAttribute(int sz, int type, int vertexStride, FloatBuffer texCoordBuffer) {
        GLES20.glEnableVertexAttribArray(maskCoordLocation);
        GLES20.glVertexAttribPointer(maskCoordLocation, sz, type, false,
                vertexStride, texCoordBuffer);
    }

    @Override
    public boolean bindLocations() {
        matrixLocation = GLES20.glGetUniformLocation(programId, "uMatrix");

        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");

        textureLocation = GLES20.glGetUniformLocation(programId, "uTexture");

        maskCoordLocation = GLES20.glGetAttribLocation(programId, "aMaskCoord");

        grateLocation = GLES20.glGetUniformLocation(programId, "grate");

        return true;
    }

    @Override
    public void useProgram() {
        // super.useProgram must run first, because glUniform1i writes to the program currently in
        // use; the sampler units are reset on every use.
        super.useProgram();
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniform1i(grateLocation, grateUnit);
    }

    @Override
    public void bindTexture(int texture, int unit) {
        // The video frame always goes to unit 0 as an external OES texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The external target matches the samplerExternalOES uniform; which unit the shader reads
        // is fixed in useProgram, not here.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
    }

    @Override
    public void setMatrix(float[] matrix) {
        // matrix must hold 16 column-major floats from offset 0; transpose must be false under
        // GLES 2.0.
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
    }

    @Override
    public void prepareDraw(int w, int h) {
    }
}
