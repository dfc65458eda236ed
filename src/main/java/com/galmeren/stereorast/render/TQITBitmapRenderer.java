/*
 * Draws one bitmap as a full-screen quad through a shader program picked by a display mode, as a
 * GLSurfaceView renderer. onSurfaceCreated builds the texture, the programs and a six-index
 * buffer. onSurfaceChanged sets a pixel-space projection, sizes the texture and uploads the stored
 * bitmap. onDrawFrame clears the screen and draws with the program for the current mode.
 * updateBitmap and onDrawFrame both lock on the renderer, so a draw never runs in the middle of a
 * texture swap.
 */
package com.galmeren.stereorast.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.galmeren.filter.ExternalTextureProgram;
import com.galmeren.filter.GrateMaskProgram;
import com.galmeren.filter.HalfTextureProgram;
import com.galmeren.filter.InterlacedProgram;
import com.galmeren.filter.ShaderProgram;
import com.galmeren.filter.StripeMaskProgram;
import com.galmeren.filter.TransformMatrix;
import com.galmeren.stereorast.texture.BitmapTexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class TQITBitmapRenderer implements GLSurfaceView.Renderer{
    private ShortBuffer indexBuffer;
    /**
     * One program per display mode. They are created in onSurfaceCreated, so they stay null until
     * a GL context exists, and onDrawFrame picks one of them on every frame.
     */
    private ShaderProgram normalPass, passthroughPass, swappedPass, leftPass, testPass;

	/**
	 * setParam takes these values. onDrawFrame maps 0 to normalPass, 1 to swappedPass, 2 to
	 * passthroughPass, 3 to leftPass and 4 to testPass, and any other value falls back to
	 * normalPass.
	 */
	public static final int TQIT_VIDEO_MODE_LR = 0;
	public static final int TQIT_VIDEO_MODE_RL = 1;
	public static final int TQIT_VIDEO_MODE_2D = 2;
	public static final int TQIT_VIDEO_MODE_LEFT = 3;
	public static final int TQIT_VIDEO_MODE_TEST = 4;
	int mode = TQIT_VIDEO_MODE_2D;
	boolean paramChanged = true;
	/**
	 * The last bitmap handed in. onSurfaceChanged uploads it again after every surface size
	 * change.
	 */
	Bitmap bitmap;

	boolean updating = false;
	private int viewWidth=-1, viewHeight=-1;
    private Context context;
    /**
     * Set by onSurfaceChanged, and updateBitmap sizes each new texture with them, so they stay 0
     * until the first surface change.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private int counter = 0;
    public boolean commentVisible = false;
    public boolean cameraVisible = false;

    private void setContext(Context context) {
        this.context = context;
    }

    public TQITBitmapRenderer(Context context) {
        setContext(context);
	}

    public TQITBitmapRenderer(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        setContext(context);
    }

    public TQITBitmapRenderer(Context context, int width, int height) {
        setContext(context);
		viewWidth=width;
		viewHeight=height;
	}

    TransformMatrix projection;
    public BitmapTexture bmpTexture = null;

    /** Replaces the texture with one made from the given bitmap; drawing is skipped while this runs. */
    public void updateBitmap(Bitmap bitmap){
        // onDrawFrame takes the same lock, so it cannot draw between the release of the old
        // texture and the upload of the new one.
        synchronized (this) {
            updating = true;
            this.bitmap = bitmap;
            if (bmpTexture != null) {
                bmpTexture.release();
                bmpTexture = null;
            }
            // The new texture uses texture unit 0, the same unit as the one made in
            // onSurfaceCreated.
            bmpTexture = new BitmapTexture(GLES20.GL_TEXTURE0);
            bmpTexture.updateTexture(bitmap);
            bmpTexture.setSize(surfaceWidth, surfaceHeight);
            updating = false;
        }
    }

	/**
	 * Mali-400/450/470 GPUs get the grate mask program, other GPUs the stripe mask program.
	 * */
	private ShaderProgram createMaskProgram(boolean swappedEye) {
		// GL_RENDERER can only be read while a GL context is current, and this class calls the
		// method only from onSurfaceCreated.
		String glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
		if(glRenderer.contains("Mali-400")
				|| glRenderer.contains("Mali-450")
                || glRenderer.contains("Mali-470")){
			return new GrateMaskProgram(context, swappedEye);
		}else{
			return new StripeMaskProgram(context, swappedEye, false);
		}
	}


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Initializes the default EGL display. The version numbers written into the two-element
		// array are not kept.
		EGL10 egl = (EGL10)EGLContext.getEGL();
		egl.eglInitialize(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), new int[2]);
       
        // Texture creation needs the GL context, so the texture is made here and not in a
        // constructor. onSurfaceChanged relies on it being non-null, which holds because
        // GLSurfaceView calls onSurfaceCreated first.
        bmpTexture = new BitmapTexture(GLES20.GL_TEXTURE0);
        checkGlError("init0");
		// Both mask programs come from createMaskProgram and differ only in the swappedEye flag.
		// normalPass serves LR and swappedPass serves RL.
		normalPass  = createMaskProgram(/*swappedEye*/ false);
		passthroughPass = new ExternalTextureProgram(context, false);
		swappedPass = createMaskProgram(/*swappedEye*/ true);
		leftPass = new HalfTextureProgram(context, false);

		testPass = new InterlacedProgram(context);


		// This dark blue is what stays on screen whenever onDrawFrame returns before drawing.
		GLES20.glClearColor(0, 0, .3f, 1);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_DITHER);

		//rect: two triangles as six short indices
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(12);
		// The 12 bytes hold six 2-byte shorts. Native byte order is needed because GL reads the
		// direct buffer as raw memory.
		byteBuffer.order(ByteOrder.nativeOrder());
		indexBuffer = byteBuffer.asShortBuffer();

		// Indices 0,1,2 and 0,2,3 share vertices 0 and 2, so four corners cover the quad.
		indexBuffer.put((short) 0);
		indexBuffer.put((short) 1);
		indexBuffer.put((short) 2);
		indexBuffer.put((short) 0);
		indexBuffer.put((short) 2);
		indexBuffer.put((short) 3);

		// flip sets the position to 0 and the limit to 6, so glDrawElements reads from the first
		// index.
		indexBuffer.flip();

        checkGlError("init 1");
	}

    /**
     * Nulling the field makes later onDrawFrame calls clear the screen and return without drawing,
     * and updateBitmap makes a fresh texture either way.
     */
    public void destroy(){
        if (bmpTexture != null) {
            bmpTexture.release();
            bmpTexture = null;
        }
    }

	@Override
	public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            if (updating) {
                return;
            }
            // normalPass is kept when mode matches none of the constants.
            ShaderProgram pass = normalPass;

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            checkGlError(this.toString() + "OnDrawFrame");

            // With a missing texture or a negative textureId, the frame stays at the clear colour.
            if (bmpTexture == null || bmpTexture.textureId < 0) {
                return;
            }
            if (mode == TQIT_VIDEO_MODE_LR) {
                pass = normalPass;
            } else if (mode == TQIT_VIDEO_MODE_RL) {
                pass = swappedPass;
            } else if (mode == TQIT_VIDEO_MODE_2D) {
                pass = passthroughPass;
            } else if (mode == TQIT_VIDEO_MODE_LEFT) {
                pass = leftPass;
            } else if (mode == TQIT_VIDEO_MODE_TEST) {
                pass = testPass;
            }
            // The program is chosen and bound on every frame, so a setParam change shows on the
            // very next frame.
            bmpTexture.draw(pass);
            pass.setMatrix(projection.getMatrix());
            // Uses the six indices built in onSurfaceCreated.
            GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Stored so that later updateBitmap calls size their textures to the current surface.
		surfaceWidth=width;
		surfaceHeight=height;
		setProjection(surfaceWidth, surfaceHeight);
        bmpTexture.setSize(surfaceWidth, surfaceHeight);
        // Uploads the stored bitmap, so the texture from onSurfaceCreated gets content even if
        // updateBitmap was never called, for example when the bitmap came through the constructor.
        bmpTexture.updateTexture(bitmap);
	}

	/**
	 * Builds an orthographic projection in pixels with the origin at the top-left. For a 1080x1920
	 * surface, x from 0 to 1080 maps to -1..1, y 0 maps to the top edge (+1) and y 1920 maps to
	 * the bottom (-1). The viewport covers the whole surface, and the matrix is wrapped in a
	 * TransformMatrix scaled by the surface size, which onDrawFrame then uses.
	 */
	private void setProjection(int width, int height) {
		float left = 0.0f;
		float right = width;
		float bottom = height;
		float top = 0f;
		float[] mProjectionMatrix = new float[16];
		Matrix.setIdentityM(mProjectionMatrix, 0);

		Matrix.orthoM(mProjectionMatrix, 0, left, right, bottom, top, -1, 1);
        GLES20.glViewport(0, 0, width, height);
        projection = new TransformMatrix(mProjectionMatrix);
        projection.scale(width, height);
	}

    /**
         * Reads and logs all pending OpenGL errors so the GL error flag is emptied.
         */
    private void checkGlError(String glOperation) {
        // GL can hold several error flags, so this loops until glGetError returns GL_NO_ERROR.
        for (int error = GLES20.glGetError(); error != GLES20.GL_NO_ERROR; error = GLES20
                .glGetError()) {
            android.util.Log.e("opengl", glOperation + ": glError " + error);
        }
    }

	/**
	 * Only a different value updates mode, and the new mode takes effect on the next onDrawFrame.
	 */
	public void setParam(int mode) {
		if(mode!=this.mode){
			paramChanged=true;
			this.mode = mode;
		}
	}
}
