package com.galnerex.weitu.app.protocol;

/**
 * Content of a ticket: its code and a description.
 */
public class PromoteDetail {
    public String code;
    public String description;
}
