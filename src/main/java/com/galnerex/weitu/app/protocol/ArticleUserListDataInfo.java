package com.galnerex.weitu.app.protocol;

/**
 * One entry of the user's own article list. status is the review state and statusView its label.
 */
public class ArticleUserListDataInfo {
    public int id;
    public String title;
    public String coverUrl;
    public String description;
    public int status;
    public String statusView;
}
