/*
 * Base for the filter shader programs. A subclass constructor passes vertex and fragment source to
 * buildProgram, which compiles both shaders, links them into programId and then calls the
 * subclass's bindLocations to look up attribute and uniform locations. textureTarget defaults to
 * the external OES target, and a subclass may switch it to GL_TEXTURE_2D before building. Every GL
 * call here needs a current GL context on the calling thread.
 */
package com.galmeren.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public abstract class ShaderProgram {
    public int programId;
    protected int textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

    protected void buildProgram(String vertexShaderCode, String fragmentShaderCode) {
        int vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);
        GLES20.glLinkProgram(programId);
        // Comes after linking because attribute and uniform locations can only be queried from a
        // linked program.
        bindLocations();
    }

    /**
     * Runs inside buildProgram, so the subclass's location fields are filled during its own
     * construction.
     */
    abstract boolean bindLocations();

    public abstract void setMatrix(float[] matrix);

    public abstract void setPositionAttribute(int sz, int type, int vertexStride, FloatBuffer posBuffer);

    public abstract void setTexCoordAttribute(int sz, int type, int vertexStride, FloatBuffer texCoordBuffer);

    public abstract void prepareDraw(int w, int h);

    public abstract void bindTexture(int texture, int unit);

    public void useProgram() {
        GLES20.glUseProgram(programId);
    }

    private int compileShader(int shaderType, String shaderCode) {
        // Returns the new shader's GL name for buildProgram to attach.
        int shaderId = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shaderId, shaderCode);
        GLES20.glCompileShader(shaderId);
        return shaderId;
    }
}
