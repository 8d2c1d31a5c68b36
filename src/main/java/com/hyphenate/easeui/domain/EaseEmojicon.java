package com.hyphenate.easeui.domain;

/**
 * One expression of an emojicon group: its thumbnail, its big picture and the code sent for it.
 */
public class EaseEmojicon {
    private int icon;
    private int bigIcon;
    private String emojiText;
    private String name;
    private Type type;
    private String identityCode;

    public EaseEmojicon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public void setBigIcon(int bigIcon) {
        this.bigIcon = bigIcon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public enum Type {
        /** small expression shown inside the text */
        NORMAL,
        /** big expression sent as a message of its own */
        BIG_EXPRESSION
    }
}
