package com.galnerex.weitu.app.protocol.service;

/**
 * An article category.
 */
public class MWTNewArticleCategory {
    public int id;
    public String name;
}
