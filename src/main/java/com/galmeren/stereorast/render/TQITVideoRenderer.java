/*
 * Shows a video stream on a GLSurfaceView, drawing each frame as a full-screen quad through a
 * shader program picked by a display mode. The video texture and a stripe texture are made at
 * construction. onSurfaceCreated builds the programs and the index buffer, and onSurfaceChanged
 * sets the pixel projection, sizes the video texture and uploads stripes. onDrawFrame updates the
 * frame and draws it. The program is bound and given its matrix only on frames where paramChanged
 * is set, by setParam or by a new GL context, and other frames redraw with the GL state left by
 * the last switch.
 */
package com.galmeren.stereorast.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import com.galmeren.filter.ExternalTextureProgram;
import com.galmeren.filter.GrateMaskProgram;
import com.galmeren.filter.HalfTextureProgram;
import com.galmeren.filter.InterlacedProgram;
import com.galmeren.filter.ShaderProgram;
import com.galmeren.filter.StripeMaskProgram;
import com.galmeren.filter.TransformMatrix;
import com.galmeren.stereorast.texture.StripeTexture;
import com.galmeren.stereorast.texture.SurfaceTextureBase;
import com.galmeren.stereorast.texture.SurfaceTextureSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class TQITVideoRenderer implements GLSurfaceView.Renderer {
	private ShortBuffer indexBuffer;
    private ShaderProgram normalPass, passthroughPass, swappedPass, leftPass, testPass;

	/**
	 * Same mapping as in TQITBitmapRenderer: 0 to normalPass, 1 to swappedPass, 2 to
	 * passthroughPass, 3 to leftPass and 4 to testPass, with any other value falling back to
	 * normalPass.
	 */
	public static final int TQIT_VIDEO_MODE_LR = 0;
	public static final int TQIT_VIDEO_MODE_RL = 1;
	public static final int TQIT_VIDEO_MODE_2D = 2;
	public static final int TQIT_VIDEO_MODE_LEFT = 3;
	public static final int TQIT_VIDEO_MODE_TEST = 4;
	int mode = TQIT_VIDEO_MODE_2D;
	/**
	 * Starts true and is set again by onSurfaceCreated and by setParam. onDrawFrame clears it on
	 * the one frame that binds the program.
	 */
	boolean paramChanged = true;
	private int viewWidth=-1, viewHeight=-1;
    private Context context;
    /**
     * Public and created in setContext. destroy sets it to null, after which onDrawFrame only
     * clears the screen and getVideoSurface can no longer be used.
     */
    public SurfaceTextureBase videoTexture;

    private int surfaceWidth;
    private int surfaceHeight;

    private int counter = 0;

    /**
     * Bound to texture unit 2. setProjection refills it with stripes for each new surface size.
     */
    StripeTexture stripeTexture;
    public boolean commentVisible = false;
    public boolean cameraVisible = false;

    private void setContext(Context context) {
        this.context = context;
        // Both constructors go through here, so videoTexture and stripeTexture exist right after
        // construction and before any GL context.
        this.videoTexture = new SurfaceTextureSource();
        stripeTexture = new StripeTexture(GLES20.GL_TEXTURE2);
	}

    public TQITVideoRenderer(Context context) {
        setContext(context);
    }

	public TQITVideoRenderer(Context context, int width, int height) {
        setContext(context);
		viewWidth=width;
		viewHeight=height;
	}

    TransformMatrix projection;
    /**
     * Mali-400/450/470 GPUs get the grate mask program, other GPUs the stripe mask program.
     */

    private ShaderProgram createMaskProgram(boolean swappedEye) {
        // Only onSurfaceCreated calls this, at a point where a GL context is current, so
        // GL_RENDERER can be read.
        String glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        if (glRenderer.contains("Mali-400")
                || glRenderer.contains("Mali-450")
                || glRenderer.contains("Mali-470")) {
            return new GrateMaskProgram(context, swappedEye);
        } else {
            return new StripeMaskProgram(context, swappedEye);
        }
    }


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		EGL10 egl = (EGL10)EGLContext.getEGL();
		egl.eglInitialize(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), new int[2]);
		checkGlError("init0");
        //gen shader program
        createMaskProgram(/*swappedEye*/ false);
        // The programs need the GL context, so they are built again each time GLSurfaceView
        // creates a new context.
        normalPass = createMaskProgram(/*swappedEye*/ false);
        passthroughPass = new ExternalTextureProgram(context);
        swappedPass = createMaskProgram(/*swappedEye*/ true);
        leftPass = new HalfTextureProgram(context);

        testPass = new InterlacedProgram(context);
        // A new context has none of its programs in use yet, so the next frame binds one.
        paramChanged = true;

        GLES20.glClearColor(0, 0, .3f, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_DITHER);
		//rect: two triangles as six short indices
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(12);
		// The six 2-byte indices are stored in native byte order, because GL reads the direct
		// buffer as raw memory.
		byteBuffer.order(ByteOrder.nativeOrder());
		indexBuffer = byteBuffer.asShortBuffer();

		// Two triangles, 0,1,2 and 0,2,3, over four corners. flip then sets the position back to
		// 0, so GL reads from the first index.
		indexBuffer.put((short) 0);
		indexBuffer.put((short) 1);
		indexBuffer.put((short) 2);
		indexBuffer.put((short) 0);
		indexBuffer.put((short) 2);
		indexBuffer.put((short) 3);

		indexBuffer.flip();

        checkGlError("init 1");
	}

    /**
     * VideoSurfaceView calls this from surfaceDestroyed. With the field null, onDrawFrame skips
     * both the frame update and the draw.
     */
    public void destroy() {
        if (videoTexture != null) {
            videoTexture.release();
            videoTexture = null;
        }
    }

	@Override
	public void onDrawFrame(GL10 gl) {
        // normalPass is kept when mode matches none of the constants.
        ShaderProgram pass = normalPass;
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (videoTexture != null) {
            // updateFrame runs on every frame before the textureId check, whether or not the
            // program switches.
            videoTexture.updateFrame();
        }
        // A negative textureId means there is no texture, so the frame only gets the clear.
        if (videoTexture != null && videoTexture.textureId >= 0) {
            // the program is only switched when the mode or the GL context changed
            if (paramChanged) {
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
                // Cleared before drawing, so a switch happens once per setParam change or new context.
                paramChanged = false;

                // Binding the program and setting the matrix happen only here. On later frames,
                // glDrawElements reuses the program state set here, which the GL context keeps
                // between frames.
                videoTexture.draw(pass);
                pass.setMatrix(projection.getMatrix());
            }
            // Runs on every frame while a texture exists, using the six indices from
            // onSurfaceCreated.
            GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }
        checkGlError("drawFrame");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        setProjection(surfaceWidth, surfaceHeight);
        checkGlError("change");
	}

	/**
	 * Sets the same top-left pixel projection as TQITBitmapRenderer: for 1280x720, x from 0 to
	 * 1280 maps to -1..1 and y 0 maps to the top edge. It also sizes the video texture and uploads
	 * stripes for the new size, so both match the surface after each onSurfaceChanged.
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
        this.videoTexture.setSize(width, height);
        stripeTexture.uploadStripes(width, height, false);
	}
	
	/**
         * Reads and logs all pending OpenGL errors so the GL error flag is emptied.
         */
    private void checkGlError(String glOperation) {
        for (int error = GLES20.glGetError(); error != GLES20.GL_NO_ERROR; error = GLES20
                .glGetError()) {
            android.util.Log.e("opengl", glOperation + ": glError " + error);
        }
    }
	
	/**
	 * Valid only before destroy, because destroy sets videoTexture to null.
	 */
	public Surface getVideoSurface() {
        return videoTexture.getSurface();
	}

	/**
	 * A repeated value is ignored. Only a different mode or a new GL context sets paramChanged,
	 * which makes onDrawFrame switch programs.
	 */
	public void setParam(int mode) {
		if (mode!=this.mode) {
			paramChanged=true;
			this.mode = mode;
		}
	}
}
