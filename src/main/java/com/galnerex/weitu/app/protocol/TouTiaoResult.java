/*
 * Holds one list reply: data carries two item lists and a loadMoreCursorIndex, and each item keeps
 * its cover images and their ids as comma-joined strings, which spliturl and splitid break into
 * arrays, plus an optional UserBean.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.io.Serializable;
import java.util.List;

public class TouTiaoResult extends CodeData implements Serializable {

    public static class DataBean {
        public List<ResultBean> result;
        public long loadMoreCursorIndex;
        public List<ResultBean> list;

        public static class ResultBean {
            public boolean isRead;
            public String coverUrl;
            public int type;
            public String coverUrlId;
            public String title;

            public String postion;
            public long id;
            public String source;
            public long creatTime;
            public String summary;
            public UserBean user;
            public int userId;
            public boolean hasFollowUser;

            public boolean hasLiked;

            public static class UserBean {

                public int id;
                public String nickName;
                /**
                 * Starts as an empty string rather than null.
                 */
                public String avatar = "";
                public int type;
                public boolean hasFollowed;
            }
            /**
             * Splits coverUrl on commas, so "a.jpg,b.jpg" gives two elements; String.split drops
             * trailing empty pieces, and a null coverUrl throws NullPointerException.
             */
            public String[] spliturl() {
                String url = coverUrl;
                String[] urls = url.split(",");

                return urls;
            }
            /**
             * Same split for coverUrlId; a null value throws as well.
             */
            public String[] splitid() {
                String id = coverUrlId;
                String[] ids = id.split(",");
                return ids;
            }

        }
    }

    public DataBean data;

}
