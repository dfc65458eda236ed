/*
 * Draws a two-colour stripe pattern from mask coordinates alone. The vertex shader places
 * aPosition by uMatrix and passes aMaskCoord through, and the fragment shader picks red or blue
 * from the fractional part of the mask x. The attribute setters and setMatrix use locations cached
 * by bindLocations, so they mean something only after it has run against the built programId.
 */
package com.galmeren.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The display's test pattern: the stripe interleaving of StripeMaskProgram drawn in two solid
 * colours, red where its branch A shows the left half and blue elsewhere. It reads no frame.
 */
public class InterlacedProgram extends ShaderProgram {
    private int matrixLocation;
    private int positionLocation;
    private int maskCoordLocation;

    /**
     * aPosition receives four floats per vertex (x, y, then texture s, t), but only x and y are
     * used; z is forced to 0 and w to 1.
     */
    private final String vertexShaderSource = "" +
            "#version 100\n" +
            "precision highp float;\n" +
            "uniform mat4 uMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aMaskCoord;\n" +
            "varying vec2 _maskCoord;\n" +
            "void main() {" +
            "gl_Position = uMatrix * vec4(aPosition.xy, 0, 1);" +
            "_maskCoord = aMaskCoord;" +
            "}";

    /**
     * With mask x running from 0 to width/2, a pixel centre at column c has mask x (c+0.5)/2: an
     * even c gives fract 0.25 and blue, an odd c gives 0.75 and red.
     */
    private final String fragmentShaderSource = "" +
            "#version 100\n" +
            "precision highp float;\n" +
            "varying vec2 _maskCoord;\n" +
            "void main() {\n" +
            "if (fract(_maskCoord.x) > 0.4)\n" +
            "gl_FragColor = vec4(1.0, 0.0, 0.0, 1.0);\n" +
            "else\n" +
            "gl_FragColor = vec4(0.0, 0.0, 1.0, 1.0);\n" +
            "}\n";

    public InterlacedProgram(Context context) {
        super();
        buildProgram(vertexShaderSource, fragmentShaderSource);
    }

    @Override
    public void setPositionAttribute(int sz, int type, int vertexStride, FloatBuffer posBuffer) {
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, sz, type, false,
                vertexStride, posBuffer);
    }

    /**
     * Fed the frame's mask coordinates, not texture coordinates, because FrameTexture.draw passes
     * maskCoords here.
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

        maskCoordLocation = GLES20.glGetAttribLocation(programId, "aMaskCoord");

        return true;
    }

    /**
     * Empty: the pattern reads no texture, so there is no sampler to set.
     */
    @Override
    public void bindTexture(int texture, int unit) {
    }

    @Override
    public void setMatrix(float[] matrix) {
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
    }

    @Override
    public void prepareDraw(int w, int h) {
    }
}
