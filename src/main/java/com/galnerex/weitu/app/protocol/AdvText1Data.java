package com.galnerex.weitu.app.protocol;

/**
 * Text block of a circle advert, parsed from the advert's text1 JSON string.
 */
public class AdvText1Data {
    public String title;
    public String subtitle;
    public String button;
    public String url;
}
