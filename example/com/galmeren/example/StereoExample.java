/*
 * Runs the library end to end under Robolectric. A side-by-side red and blue bitmap goes into a
 * bitmap renderer attached to a view, and the example then calls the GL thread's methods itself:
 * onSurfaceCreated, onSurfaceChanged and, once per mode, onDrawFrame. After each draw it prints
 * the program that ShadowGpu last saw bound. The video renderer goes through the same sequence,
 * with its decoder Surface printed before any GL call. Finally the view's surface is destroyed to
 * show that the video texture is dropped. The calls keep GLSurfaceView's order: created, then
 * changed, then draws.
 */
package com.galmeren.example;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.galmeren.stereorast.render.TQITBitmapRenderer;
import com.galmeren.stereorast.render.TQITVideoRenderer;
import com.galmeren.stereorast.render.VideoSurfaceView;
import com.galmeren.stubs.ShadowGpu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library in use: an app's part (a view and a renderer) and the GL thread's part (the
 * renderer calls), run under Robolectric with the stand-in GPU in stubs/.
 * Run with: mvn -q test -Dtest=StereoExample
 */
@RunWith(RobolectricTestRunner.class)
public class StereoExample {
    /**
     * Labels for the setParam values 0 to 4, printed by index, so their order must follow those
     * values.
     */
    private static final String[] MODES = {"LR", "RL", "2D", "LEFT", "TEST"};

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();

        // A side-by-side picture: the left eye's half red, the right eye's half blue.
        Bitmap picture = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 16; y++) {
                picture.setPixel(x, y, x < 32 ? Color.RED : Color.BLUE);
            }
        }
        TQITBitmapRenderer pictureRenderer = new TQITBitmapRenderer(context, picture);
        VideoSurfaceView pictureView = new VideoSurfaceView(context);
        pictureView.setEGLContextClientVersion(2);
        pictureView.setRenderer(pictureRenderer);

        // What GLSurfaceView's GL thread does.
        pictureRenderer.onSurfaceCreated(null, null);
        pictureRenderer.onSurfaceChanged(null, 640, 360);
        for (int mode = 0; mode < MODES.length; mode++) {
            pictureRenderer.setParam(mode);
            pictureRenderer.onDrawFrame(null);
            // programInUse is whatever glUseProgram last received through ShadowGpu, so it names
            // the program that drew this mode.
            System.out.println("picture mode " + MODES[mode] + ": drawn with program " + ShadowGpu.programInUse);
        }

        TQITVideoRenderer videoRenderer = new TQITVideoRenderer(context);
        VideoSurfaceView videoView = new VideoSurfaceView(context);
        videoView.setEGLContextClientVersion(2);
        videoView.setRenderer(videoRenderer);
        System.out.println("video: surface for the decoder " + videoRenderer.getVideoSurface());
        videoRenderer.onSurfaceCreated(null, null);
        videoRenderer.onSurfaceChanged(null, 640, 360);
        videoRenderer.onDrawFrame(null);
        System.out.println("video: frame drawn from texture " + videoRenderer.videoTexture.textureId
                + " with program " + ShadowGpu.programInUse);
        videoView.surfaceDestroyed(videoView.getHolder());
        // Prints true only when surfaceDestroyed has led the renderer to null its videoTexture.
        System.out.println("video: surface destroyed, video texture released: " + (videoRenderer.videoTexture == null));
    }
}
