package com.galnerex.weitu.app.protocol;

/**
 * One section of a part's introduction.
 */
public class PartIntroduceData {
    public String title;
    public String description;
}
