/*
 * Renders one bitmap as a textured quad through a compiled filter program on a GLSurfaceView.
 * onSurfaceCreated builds the program and uploads the bitmap into a texture. onSurfaceChanged
 * rebuilds the quad so the picture keeps its aspect ratio. onDrawFrame draws the quad and then
 * lets the base class read the frame back for a screenshot. changeShader swaps filter and picture
 * by running the same two set-up steps again with the stored surface size, so it has to run on the
 * GL thread.
 */
package com.eltanex.cameralib.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a picture through a filter (ShaderString), fitted into the surface with its proportions.
 */
public class PhotoShaderRenderer extends ShaderRenderer {

    /**
     * Texture coordinates for the quad's corners in strip order: bottom-left, bottom-right,
     * top-left, top-right. t is flipped because the bitmap's top row is uploaded first, which
     * keeps the picture upright.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private ShaderString shader;
    private Bitmap bitmap;
    private int program;
    private int textureId;
    private FloatBuffer vertexBuffer;
    /**
     * Fixed coordinates, so this buffer is built once; vertexBuffer instead depends on the surface
     * size.
     */
    private final FloatBuffer texBuffer;

    public PhotoShaderRenderer(Context context, ShaderString shader, Bitmap bitmap) {
        this.shader = shader;
        this.bitmap = bitmap;
        texBuffer = floatBuffer(TEX_COORDS);
    }

    @Override
    public void changeShader(ShaderString shader, Bitmap bitmap) {
        this.shader = shader;
        this.bitmap = bitmap;
        // The old program and texture are deleted before new ids replace them; otherwise they
        // would stay allocated in the GL context.
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        // Neither method reads its GL10 or EGLConfig argument, so null is passed.
        onSurfaceCreated(null, null);
        onSurfaceChanged(null, surfaceWidth, surfaceHeight);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        program = buildProgram(shader.vertexShader, shader.fragmentShader);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // With no bitmap the texture is left without an image.
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // The picture keeps its proportions inside the surface.
        float sx = 1f;
        float sy = 1f;
        // Example: a 4000×3000 picture (ratio 1.33) on a 1080×1920 surface (0.5625) is wider, so
        // sy = 0.5625 / 1.33 ≈ 0.42 and the quad fills the width but only 42% of the height. A
        // 1000×2000 picture (0.5) on the same surface gives sx = 0.5 / 0.5625 ≈ 0.89 instead.
        if (bitmap != null && width > 0 && height > 0) {
            float pictureRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            float surfaceRatio = (float) width / height;
            if (pictureRatio > surfaceRatio) {
                sy = surfaceRatio / pictureRatio;
            } else {
                sx = pictureRatio / surfaceRatio;
            }
        }
        // Quad corners in clip space, in the same order as TEX_COORDS.
        vertexBuffer = floatBuffer(new float[]{-sx, -sy, sx, -sy, -sx, sy, sx, sy});
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // A program that failed to build (0), or a surface not yet sized, leaves the frame cleared
        // to black.
        if (program == 0 || vertexBuffer == null) {
            return;
        }
        GLES20.glUseProgram(program);
        // These attribute and uniform names must match those used in the ShaderString sources.
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Points the sampler at texture unit 0, where the texture was just bound.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        // Called after drawing so that a frame read back contains the picture.
        takeScreenShotIfAsked();
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // glVertexAttribPointer needs a direct buffer in native byte order, at 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 makes GL read from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Returns 0 when either shader fails to compile or the link fails, and onDrawFrame treats 0 as
     * nothing to draw.
     */
    private static int buildProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A shader that fails to compile is deleted and 0 is returned.
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
