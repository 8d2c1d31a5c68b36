package com.galnerex.weitu.app.protocol;

/**
 * Picture address and size that replace a local picture of a post once the server has it.
 */
public class ReplaceTOPIC {
    public String url;
    public int wdith;
    public int height;

    public ReplaceTOPIC(String url, int wdith, int height) {
        this.url = url;
        this.wdith = wdith;
        this.height = height;
    }
}
