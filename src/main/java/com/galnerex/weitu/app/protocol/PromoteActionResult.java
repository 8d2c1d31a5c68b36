package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

/**
 * Promotion popup shown after an upload: texts, pictures, link, and which button it shows
 * (buttonType 1 or 2).
 */
public class PromoteActionResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public String title;
        public String bgPic;
        public String contentPic;
        public String contentText;
        public String linkUrl;
        public int buttonType;
        public String showAction;
    }
}
