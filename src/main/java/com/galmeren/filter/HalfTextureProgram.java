/*
 * Draws only the left half of a side-by-side texture, stretched over the full quad. The vertex
 * shader takes aPosition's xy as the position, multiplied by uMatrix, and its zw as the texture
 * coordinate. The fragment shader halves the x coordinate before sampling. The constructor picks
 * an external OES or sampler2D header and builds the program, which also fills the location fields
 * through bindLocations. Example: a fragment at _texCoord.x of 1.0 reads the texture at 0.5, the
 * middle of the frame.
 */
package com.galmeren.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class HalfTextureProgram extends ShaderProgram {
    private int matrixLocation;
    private int positionLocation;
    private int textureLocation;

    private final String vertexShaderSource = "" +
            "#version 100\n" +
            "precision highp float;\n" +
            "uniform mat4 uMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "varying vec2 _texCoord;\n" +
            "void main() {" +
            "gl_Position = uMatrix * vec4(aPosition.xy, 0, 1);" +
            "_texCoord = vec2(aPosition.zw);" +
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
     * Dividing x by 2 maps the 0 to 1 coordinate range onto 0 to 0.5, the left half of the
     * texture.
     */
    private final String fragmentBody = "" +
            "varying vec2 _texCoord;\n" +
            "void main() {\n" +
            "vec2 texcoord;\n" +
            "gl_FragColor =  texture2D(uTexture, vec2(_texCoord.x / 2.0, _texCoord.y));\n" +
            "}\n";

    public HalfTextureProgram(Context context) {
        super();
        buildProgram(vertexShaderSource, oesFragmentHeader + fragmentBody);
    }

    public HalfTextureProgram(Context context, boolean external) {
        super();
        if (external)
            buildProgram(vertexShaderSource, oesFragmentHeader + fragmentBody);
        else
            buildProgram(vertexShaderSource, fragmentHeader2D + fragmentBody);
    }

    @Override
    public void setPositionAttribute(int sz, int type, int vertexStride, FloatBuffer posBuffer) {
        // With sz of 4, each vertex carries x, y, u and v in this single attribute.
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, sz, type, false,
                vertexStride, posBuffer);
    }

    /**
     * Empty because texture coordinates arrive in aPosition.zw.
     */
    @Override
    public void setTexCoordAttribute(int sz, int type, int vertexStride, FloatBuffer texCoordBuffer) {
    }

    @Override
    public boolean bindLocations() {
        matrixLocation = GLES20.glGetUniformLocation(programId, "uMatrix");

        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");

        textureLocation = GLES20.glGetUniformLocation(programId, "uTexture");

        return true;
    }

    @Override
    public void bindTexture(int texture, int unit) {
        // Always points the sampler at unit 0, whatever unit is passed; binding the texture itself
        // happens outside this method.
        GLES20.glUniform1i(textureLocation, 0);
    }

    @Override
    public void setMatrix(float[] matrix) {
        // matrix must hold 16 column-major floats starting at offset 0.
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
    }

    @Override
    public void prepareDraw(int w, int h) {
    }
}
