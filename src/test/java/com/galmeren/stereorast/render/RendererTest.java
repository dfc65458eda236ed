/*
 * Tests the renderers by calling their GL-thread callbacks directly on ShadowGpu. Results are read
 * from ShadowGpu.programInUse and, by reflection, from private fields such as the passes, the
 * stripe mask and the mask coordinates. ShadowGpu's static state outlives a test, hence the reset
 * before each one.
 */
package com.galmeren.stereorast.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.galmeren.filter.GrateMaskProgram;
import com.galmeren.filter.ShaderProgram;
import com.galmeren.filter.StripeMaskProgram;
import com.galmeren.stubs.ShadowGpu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

/** Drives the renderers as GLSurfaceView's GL thread does, on the stand-in GPU. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetGpu() {
        ShadowGpu.reset();
    }

    /**
     * An 8x4 bitmap whose columns 0 to 3 take the left colour and columns 4 to 7 the right.
     */
    private static Bitmap sideBySide(int leftColour, int rightColour) {
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 4; y++) {
                bitmap.setPixel(x, y, x < 4 ? leftColour : rightColour);
            }
        }
        return bitmap;
    }

    /**
     * Created, then changed: the order GLSurfaceView follows before its first draw.
     */
    private static void start(android.opengl.GLSurfaceView.Renderer renderer, int width, int height) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    @Test
    public void bitmapIsDrawnWithAProgramForEachMode() {
        TQITBitmapRenderer renderer = new TQITBitmapRenderer(context, sideBySide(Color.RED, Color.BLUE));
        start(renderer, 640, 360);
        Set<Integer> programs = new HashSet<>();
        // The mode constants are walked as consecutive ints from LR to TEST.
        for (int mode = TQITBitmapRenderer.TQIT_VIDEO_MODE_LR; mode <= TQITBitmapRenderer.TQIT_VIDEO_MODE_TEST; mode++) {
            renderer.setParam(mode);
            // Zeroed before each draw so that a frame which binds no program is recorded as 0 and
            // caught below.
            ShadowGpu.programInUse = 0;
            renderer.onDrawFrame(null);
            programs.add(ShadowGpu.programInUse);
        }
        // Five distinct nonzero ids mean every mode drew with a program of its own.
        assertEquals(5, programs.size());
        assertFalse(programs.contains(0));
    }

    @Test
    public void replacedBitmapSurvivesASizeChange() {
        TQITBitmapRenderer renderer = new TQITBitmapRenderer(context, sideBySide(Color.RED, Color.BLUE));
        start(renderer, 640, 360);
        Bitmap replacement = sideBySide(Color.GREEN, Color.YELLOW);
        renderer.updateBitmap(replacement);
        // Swaps width and height after the replacement, to check that the size change keeps the
        // new bitmap.
        renderer.onSurfaceChanged(null, 360, 640);
        assertSame(replacement, renderer.bitmap);
        renderer.onDrawFrame(null);
        assertNotEquals(0, ShadowGpu.programInUse);
    }

    @Test
    public void withoutBitmapOnlyTheClearColourIsDrawn() {
        TQITBitmapRenderer renderer = new TQITBitmapRenderer(context);
        start(renderer, 640, 360);
        renderer.onDrawFrame(null);
        // reset left this at 0, so no glUseProgram ran.
        assertEquals(0, ShadowGpu.programInUse);
    }

    @Test
    public void videoSurfaceFeedsTheVideoTexture() {
        TQITVideoRenderer renderer = new TQITVideoRenderer(context);
        // The Surface is valid before any GL callback, since a decoder may need it first.
        assertTrue(renderer.getVideoSurface().isValid());
        start(renderer, 640, 360);
        renderer.onDrawFrame(null);
        assertTrue(renderer.videoTexture.textureId >= 0);
        int passthrough = ShadowGpu.programInUse;
        renderer.setParam(TQITVideoRenderer.TQIT_VIDEO_MODE_LEFT);
        renderer.onDrawFrame(null);
        // LEFT mode must bind a different program from the one used before setParam.
        assertNotEquals(passthrough, ShadowGpu.programInUse);
    }

    @Test
    public void recreatedContextGetsItsNewProgramBound() {
        TQITVideoRenderer renderer = new TQITVideoRenderer(context);
        start(renderer, 640, 360);
        renderer.onDrawFrame(null);
        // Starting again stands for a recreated GL context; the next draw must bind the pass's
        // current programId rather than assume it is still bound.
        start(renderer, 640, 360);
        ShadowGpu.programInUse = 0;
        renderer.onDrawFrame(null);
        ShaderProgram pass = ReflectionHelpers.getField(renderer, "passthroughPass");
        assertEquals(pass.programId, ShadowGpu.programInUse);
    }

    @Test
    public void losingTheSurfaceReleasesTheVideoTexture() {
        TQITVideoRenderer renderer = new TQITVideoRenderer(context);
        VideoSurfaceView view = new VideoSurfaceView(context);
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        view.surfaceDestroyed(view.getHolder());
        // Destroying the view's surface must leave the renderer without a video texture.
        assertNull(renderer.videoTexture);
    }

    @Test
    public void maliDrawsThroughTheColumnMask() {
        // Set before construction, so every GL_RENDERER query in this test returns a Mali name.
        ShadowGpu.renderer = "Mali-450 MP";
        TQITVideoRenderer renderer = new TQITVideoRenderer(context);
        start(renderer, 6, 2);
        renderer.setParam(TQITVideoRenderer.TQIT_VIDEO_MODE_LR);
        renderer.onDrawFrame(null);
        ShaderProgram pass = ReflectionHelpers.getField(renderer, "normalPass");
        assertTrue(pass instanceof GrateMaskProgram);
        assertEquals(pass.programId, ShadowGpu.programInUse);
        ByteBuffer mask = ReflectionHelpers.getField(renderer.stripeTexture, "mask");
        for (int i = 0; i < 12; i++) {
            // Mask index i is y*6+x; with an even width, i%2 equals x%2, so the odd columns are
            // opaque.
            assertEquals(i % 2 == 1 ? 0xFF : 0, mask.get(i) & 0xFF);
        }
    }

    @Test
    public void otherGpusDrawThroughMaskCoordinates() {
        TQITVideoRenderer renderer = new TQITVideoRenderer(context);
        start(renderer, 640, 360);
        ShaderProgram pass = ReflectionHelpers.getField(renderer, "normalPass");
        assertTrue(pass instanceof StripeMaskProgram);
        FloatBuffer maskCoords = ReflectionHelpers.getField(renderer.videoTexture, "maskCoords");
        // The x values sit at the even indices of the x, y pairs.
        float[] x = {maskCoords.get(0), maskCoords.get(2), maskCoords.get(4), maskCoords.get(6)};
        assertEquals(0f, Math.min(Math.min(x[0], x[1]), Math.min(x[2], x[3])), 0f);
        // Half of the 640-pixel width.
        assertEquals(320f, Math.max(Math.max(x[0], x[1]), Math.max(x[2], x[3])), 0f);
    }
}
