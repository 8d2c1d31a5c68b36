package com.galnerex.weitu.app.model;

import java.io.Serializable;

/**
 * One block of an article as sent to the server: a text paragraph (content) or an uploaded
 * picture (url, width, height).
 */
public class ArticleUserData implements Serializable {
    public String content;
    public String url;
    public int width;
    public int height;
}
