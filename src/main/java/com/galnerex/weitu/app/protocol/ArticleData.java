/*
 * Response model for an article detail request: the CodeData base plus a data payload with the
 * article info, collected and liked flags, a list of RcArticleList entries and the author. The
 * nested beans are plain field holders. ArticleInfoBean and RcArticleList can also split their
 * comma-separated coverUrl into separate URLs.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 画吧详情
 *
 *
 */

public class ArticleData extends CodeData implements Serializable{
    public DataBean data;

    public static class DataBean {
        public ArticleInfoBean articleInfo;
        public boolean hasCollectedArticle;
        public boolean hasLikedArticle;
        public ArrayList<RcArticleList> rcArticleList;
        public UserBean user;

        public static class RcArticleList {

            public int categoryId ;
            public String categoryName ;
            public String coverUrl ;
            public long creatTime ;
            public long id ;
            public int likeCount ;
            public String source ;
            public String summary ;
            public String title ;
            public int userArticleId ;
            public int userId ;
            public int viewCount ;
            /**
             * coverUrl must be non-null.
             */
            public String[] spliturl(){

                // Splits on every comma: "a,b" gives ["a","b"], and a single URL with no comma
                // gives a one-element array. String.split drops trailing empty segments, so "a,"
                // gives ["a"].
                return coverUrl.split( "," );
            }

        }

        public static class UserBean {

            public String avatar ;
            public boolean hasFollowed ;
            public int id ;
            public String nickName ;

        }

        public static class ArticleInfoBean {


            public int categoryId   ;
            public String categoryName   ;
            public String coverUrl   ;
            public long creatTime   ;
            public int id  ;
            public int likeCount   ;
            public String source   ;
            public String summary   ;
            public String title   ;
            public int userArticleId   ;
            public int userId   ;
            public int viewCount   ;
            /**
             * Same splitting as RcArticleList.spliturl; a null coverUrl throws.
             */
            public String[] spliturl(){

                return coverUrl.split( "," );
            }
        }
    }


}
