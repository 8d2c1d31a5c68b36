/*
 * Keeps one process-wide table of filters by name, built lazily by a synchronized getter and
 * holding only the pass-through "normal" filter. getShader is a plain map lookup, so an unknown
 * name yields null.
 */
package com.eltanex.cameralib.gl;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The picture filters by name. "normal" draws the picture unchanged.
 */
public class ShaderManager {

    /**
     * Passes the quad position straight to clip space and hands the texture coordinate on to the
     * fragment shader.
     */
    private static final String VERTEX =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * Outputs the texture's colour unchanged at each fragment.
     */
    private static final String FRAGMENT_NORMAL =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";

    private static ShaderManager instance;

    private final Map<String, ShaderString> shaders = new HashMap<String, ShaderString>();

    private ShaderManager() {
        shaders.put("normal", new ShaderString("normal", VERTEX, FRAGMENT_NORMAL));
    }

    public static synchronized ShaderManager getShaderManager(Context context) {
        if (instance == null) {
            instance = new ShaderManager();
        }
        return instance;
    }

    /** The filter of that name, or null. */
    public ShaderString getShader(String name) {
        return shaders.get(name);
    }
}
