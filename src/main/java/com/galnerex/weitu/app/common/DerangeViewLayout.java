package com.galnerex.weitu.app.common;

/**
 * Place and size of one block of the home page's free layout: x and y of its top-left corner
 * and its width and height, in pixels.
 */
public class DerangeViewLayout {

    public int height;
    public int width;
    public int y;
    public int x;

    public DerangeViewLayout(int height, int width, int y, int x) {
        this.height = height;
        this.width = width;
        this.y = y;
        this.x = x;
    }
}
