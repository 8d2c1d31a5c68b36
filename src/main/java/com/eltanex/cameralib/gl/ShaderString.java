package com.eltanex.cameralib.gl;

/**
 * One picture filter: the GLSL ES 2 source of its vertex and fragment shaders. The shaders get
 * the attributes aPosition and aTexCoord, and the fragment shader the texture sTexture through
 * the varying vTexCoord.
 */
public class ShaderString {

    public final String name;
    public final String vertexShader;
    public final String fragmentShader;

    public ShaderString(String name, String vertexShader, String fragmentShader) {
        this.name = name;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }
}
