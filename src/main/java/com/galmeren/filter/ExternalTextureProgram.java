/*
 * Draws a texture unchanged through a pass-through shader pair. The vertex shader reads each
 * vertex as one vec4: xy is the position, multiplied by uMatrix, and zw is the texture coordinate.
 * The fragment shader samples uTexture at that coordinate. The constructor picks a fragment
 * header, either the external OES sampler or a plain sampler2D, and builds the program;
 * ShaderProgram.buildProgram also fills the location fields through bindLocations. Callers then
 * use the program, set the matrix, point aPosition at interleaved data and name the sampler's
 * texture unit.
 */
package com.galmeren.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class ExternalTextureProgram extends ShaderProgram {
    private int matrixLocation;
    private int positionLocation;
    private int textureLocation;

    /**
     * Packs position and texture coordinate into one vec4 attribute, so a single buffer and one
     * attribute pointer feed both; z and w become _texCoord.
     */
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

    /**
     * The extension directive is what lets samplerExternalOES compile; this header pairs with
     * textureTarget left at its external default.
     */
    private final String oesFragmentHeader = "" +
            "#version 100\n" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "uniform samplerExternalOES uTexture;\n";

    private final String fragmentHeader2D = "" +
            "#version 100\n" +
            "precision highp float;\n" +
            "uniform sampler2D uTexture;\n";

    private final String fragmentBody = "" +
            "varying vec2 _texCoord;\n" +
            "void main() {\n" +
            "gl_FragColor =  texture2D(uTexture, vec2(_texCoord.x, _texCoord.y));\n" +
            "}\n";

    public ExternalTextureProgram(Context context) {
        super();
        buildProgram(vertexShaderSource, oesFragmentHeader + fragmentBody);
    }

    public ExternalTextureProgram(Context context, boolean external) {
        super();
        if (external)
            buildProgram(vertexShaderSource, oesFragmentHeader + fragmentBody);
        else {
            // Records GL_TEXTURE_2D as the target before building, because the sampler2D header
            // cannot read an external texture.
            textureTarget = GLES20.GL_TEXTURE_2D;
            buildProgram(vertexShaderSource, fragmentHeader2D + fragmentBody);
        }
    }

    @Override
    public void setPositionAttribute(int sz, int type, int vertexStride, FloatBuffer posBuffer) {
        // With sz of 4, each vertex supplies x, y, u and v; a smaller sz leaves z and w at GL's
        // defaults of 0 and 1.
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, sz, type, false,
                vertexStride, posBuffer);
    }

    /**
     * Left empty because texture coordinates already arrive in aPosition.zw.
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
        // Sets only which texture unit the sampler reads; binding a texture to that unit is not
        // done in this method.
        GLES20.glUniform1i(textureLocation, unit);
    }

    @Override
    public void setMatrix(float[] matrix) {
        // matrix must hold 16 column-major floats from offset 0, and GLES 2.0 accepts only false
        // for transpose.
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
    }

    @Override
    public void prepareDraw(int w, int h) {
    }
}
