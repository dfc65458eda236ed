/*
 * Holds a 4x4 GL matrix copied from a caller's array, keeps a second copy of the starting values
 * that scaling never touches, and applies scaling in place.
 */
package com.galmeren.filter;

import android.opengl.Matrix;

public class TransformMatrix {
    protected float[] matrix;
    private float[] originalMatrix;

    public TransformMatrix(float[] initialMatrix) {
        matrix = new float[16];
        originalMatrix = new float[16];
        // Copying means later scaling leaves the caller's array alone; initialMatrix needs at
        // least 16 floats or arraycopy throws.
        System.arraycopy(initialMatrix, 0, originalMatrix, 0, 16);
        System.arraycopy(initialMatrix, 0, matrix, 0, 16);
    }

    public void scale(float x, float y) {
        // Post-multiplies by a scale of x and y with z kept at 1.
        Matrix.scaleM(matrix, 0, x, y, 1);
    }

    public float[] getMatrix() {
        // Returns the live array, so callers see later scale calls.
        return matrix;
    }
}
