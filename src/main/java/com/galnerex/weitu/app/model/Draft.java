package com.galnerex.weitu.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An article draft, saved to a file and passed between the article screens.
 * isEditArticles is true when the draft edits an article that was already published.
 */
public class Draft implements Serializable {
    public String title;
    public String subTitle;
    public String category;
    public String introduction;
    public String coverPath;
    public boolean isEditArticles;
    public ArrayList<ArticleSaveModel> articleSaveModels;
}
