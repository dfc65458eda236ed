/*
 * A GLSurfaceView that keeps its renderer, so that when the surface is destroyed, a
 * TQITVideoRenderer can release its video texture before the base class tears the surface down.
 */
package com.galmeren.stereorast.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class VideoSurfaceView extends GLSurfaceView {
    private Renderer renderer;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // GLSurfaceView has no public getter for its renderer, so it is stored here for
        // surfaceDestroyed.
        this.renderer = renderer;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderer instanceof TQITVideoRenderer) {
            ((TQITVideoRenderer) renderer).destroy();
        }
        super.surfaceDestroyed(holder);
    }
}
