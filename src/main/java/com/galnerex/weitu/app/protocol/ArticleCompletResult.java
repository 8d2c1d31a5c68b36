package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

/**
 * Full detail of one of the user's own articles.
 */
public class ArticleCompletResult extends CodeData {
    public ArticleCompletData data;
}
