/*
 * Shows a bitmap through an OpenGL ES 2.0 shader renderer that draws only on request. Both
 * constructors set up the same surface, build a PhotoShaderRenderer from a shader and a bitmap,
 * and keep it in the renderer field; the two-argument one takes the "normal" shader from
 * ShaderManager. changeShader passes a new shader and bitmap to that same renderer on the GL
 * thread. createBitmapFromGLSurface raises the renderer's screenshot flag before reading its
 * result.
 */
package com.eltanex.cameralib.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public class WeicoGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "WeicoGLSurfaceView";
    private Context context;
    private ShaderRenderer renderer;
    public WeicoGLSurfaceView(Context context,Bitmap bitmap) {
        super(context);
        this.context=context;
        setEGLContextClientVersion(2);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        // Uses 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil
        // buffer. GLSurfaceView requires this and the client version to be set before setRenderer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);

        ShaderString shaderString =  ShaderManager.getShaderManager(context).getShader("normal");

        ShaderRenderer shaderRenderer = new PhotoShaderRenderer(context, shaderString, bitmap);
        // Starts with the screenshot flag cleared; only createBitmapFromGLSurface sets it.
        shaderRenderer.screenshot=false;

        // 设置渲染器
        setRenderer(shaderRenderer);

        //RENDERMODE_WHEN_DIRTY(请求时才绘制)
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        //检测GL错误并记录GL调用
        setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);
        this.renderer = shaderRenderer;
        // In RENDERMODE_WHEN_DIRTY no frame is drawn until one is requested, so this call asks for
        // the first frame.
        requestRender();
    }


    //ShaderString 滤镜处理
    public WeicoGLSurfaceView(Context context, ShaderString shader,Bitmap bitmap) {
        super(context);
        this.context=context;
        setEGLContextClientVersion(2);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);


        ShaderRenderer shaderRenderer = new PhotoShaderRenderer(context, shader, bitmap);
        shaderRenderer.screenshot=false;

        // 设置渲染器
        setRenderer(shaderRenderer);
        // Must follow setRenderer, because the GL thread this configures only exists after that
        // call.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);
        this.renderer = shaderRenderer;
        requestRender();
    }


    /**
     * A view takes its renderer once, so the new filter and picture go to that renderer, on the GL
     * thread.
     */
    public void changeShader(final ShaderString shader,final Bitmap bitmap){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.changeShader(shader, bitmap);
            }
        });
        // Asks for a redraw after queuing the change so the new shader shows; in dirty-only mode
        // nothing would be drawn otherwise.
        requestRender();
    }


    public Bitmap createBitmapFromGLSurface() {
        // Sets the flag directly from the calling thread, not through queueEvent, and then returns
        // whatever getScreenShort gives.
        renderer.screenshot=true;
        return renderer.getScreenShort();
    }

}
