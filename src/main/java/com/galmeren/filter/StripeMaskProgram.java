/*
 * Interleaves the two halves of a side-by-side frame in stripes driven by a per-vertex mask
 * coordinate. The vertex shader forwards aMaskCoord to _maskCoord. The fragment shader takes the
 * fractional part of its x and reads the left half (x / 2) or the right half (x / 2 + 0.5) of the
 * texture, depending on whether that part exceeds 0.4. The constructors assemble the fragment
 * source from a header (external OES or sampler2D), a shared prefix, one of two branch snippets
 * and a footer. Callers feed positions with the coordinate packed into aPosition.zw and the mask
 * coordinate through setTexCoordAttribute.
 */
package com.galmeren.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class StripeMaskProgram extends ShaderProgram {
    private int matrixLocation;
    private int positionLocation;
    private int textureLocation;
    private int maskCoordLocation;

    private final String vertexShaderSource = "" +
            "#version 100\n" +
            "precision highp float;\n" +
            "uniform mat4 uMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aMaskCoord;\n" +
            "varying vec2 _texCoord;\n" +
            "varying vec2 _maskCoord;\n" +
            "varying float _pos_ix;\n" +
            "void main() {" +
            "gl_Position = uMatrix * vec4(aPosition.xy, 0, 1);" +
            "_texCoord = vec2(aPosition.zw);" +
            "_maskCoord = aMaskCoord;" +
            "}";

    private final String oesFragmentHeader = "" +
            "#version 100\n" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "uniform samplerExternalOES uTexture;\n";

    private final String fragmentHeader2D = "" +
            "#version 100\n" +
            "precision highp float;\n" +
            "uniform sampler2D uTexture;\n";

    /**
     * target starts as opaque black and only its rgb is overwritten, so output alpha is always 1;
     * fract makes the pattern repeat once per whole unit of _maskCoord.x.
     */
    private final String fragmentPrefix = "" +
            "varying vec2 _texCoord;\n" +
            "varying vec2 _maskCoord;\n" +
            "void main() {\n" +
            "vec2 texcoord;\n" +
            "vec4 target = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "float x = fract(_maskCoord.x);\n";

    /**
     * Example: with _maskCoord.x of 2.7, fract gives 0.7, which is above 0.4, so the left half is
     * read at _texCoord.x / 2; at 2.3 the right half is read. Each stripe cycle gives 60 percent
     * of its width to one half and 40 percent to the other.
     */
    private final String stripeBranchA = "" +
            "if (x > 0.4)\n" +
            "target.rgb = texture2D(uTexture, vec2(_texCoord.x / 2.0, _texCoord.y)).rgb;\n" +
            "else\n" +
            "target.rgb = texture2D(uTexture, vec2(_texCoord.x / 2.0 + 0.5, _texCoord.y)).rgb;\n";
    /**
     * Same split with the halves swapped, so the 60 percent band reads the right half.
     */
    private final String stripeBranchB = "" +
            "if (x > 0.4)\n" +
            "target.rgb = texture2D(uTexture, vec2(_texCoord.x / 2.0 + 0.5, _texCoord.y)).rgb;\n" +
            "else\n" +
            "target.rgb = texture2D(uTexture, vec2(_texCoord.x / 2.0, _texCoord.y)).rgb;\n";

    private final String fragmentFooter = "" +
            "gl_FragColor =  target;\n" +
            "}\n";

    /**
     * swappedEye=false selects stripeBranchA and true selects stripeBranchB. This constructor
     * always uses the external header.
     */
    public StripeMaskProgram(Context context, boolean swappedEye) {
        super();
        if (!swappedEye)
            buildProgram(vertexShaderSource, oesFragmentHeader + fragmentPrefix + stripeBranchA + fragmentFooter);
        else
            buildProgram(vertexShaderSource, oesFragmentHeader + fragmentPrefix + stripeBranchB + fragmentFooter);
    }

    /**
     * Works like the two-argument form but lets the caller choose the sampler2D header by passing
     * external as false.
     */
    public StripeMaskProgram(Context context, boolean swappedEye, boolean external) {
        super();
        String header = oesFragmentHeader;
        if (!external)
            header = fragmentHeader2D;
        if (!swappedEye)
            buildProgram(vertexShaderSource, header + fragmentPrefix + stripeBranchA + fragmentFooter);
        else
            buildProgram(vertexShaderSource, header + fragmentPrefix + stripeBranchB + fragmentFooter);
    }

    @Override
    public void setPositionAttribute(int sz, int type, int vertexStride, FloatBuffer posBuffer) {
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, sz, type, false,
                vertexStride, posBuffer);
    }

    @Override
    public void setTexCoordAttribute(int sz, int type, int vertexStride, FloatBuffer texCoordBuffer) {
        // Mask coordinates are interpolated across the quad, so their range sets the stripe count.
        // For example, x running from 0 to 100 across the width yields 100 stripe cycles.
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

        return true;
    }

    @Override
    public void bindTexture(int texture, int unit) {
        // Sets only which unit the sampler reads; no texture is bound here.
        GLES20.glUniform1i(textureLocation, unit);
    }

    @Override
    public void setMatrix(float[] matrix) {
        // matrix must hold 16 column-major floats from offset 0.
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
    }

    @Override
    public void prepareDraw(int w, int h) {
    }
}
