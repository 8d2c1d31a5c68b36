package com.eltanex.cameralib.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Renderer of a GLSurfaceView that can hand back what it drew: while screenshot is set, each
 * drawn frame is read back and kept for getScreenShort.
 */
public abstract class ShaderRenderer implements GLSurfaceView.Renderer {

    public boolean screenshot = false;
    private Bitmap screenShot;
    protected int surfaceWidth;
    protected int surfaceHeight;

    /** Draws from now on with another filter and picture (call on the GL thread). */
    public abstract void changeShader(ShaderString shader, Bitmap bitmap);

    /** The last frame read back while screenshot was set, or null. */
    public Bitmap getScreenShort() {
        return screenShot;
    }

    /** Reads the current frame buffer (call at the end of onDrawFrame). */
    protected void takeScreenShotIfAsked() {
        if (!screenshot || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(surfaceWidth * surfaceHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap upsideDown = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
        buffer.rewind();
        upsideDown.copyPixelsFromBuffer(buffer);
        // GL rows start at the bottom.
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.preScale(1, -1);
        screenShot = Bitmap.createBitmap(upsideDown, 0, 0, surfaceWidth, surfaceHeight, flip, false);
    }
}
