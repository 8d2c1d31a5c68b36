/*
 * Holds one emojicon group: its emojicon list, the tab icon resource and the group type, each
 * filled in through its own setter after the no-argument constructor.
 */
package com.hyphenate.easeui.domain;

import java.util.List;

/**
 * A group of emojicons with the icon of its tab.
 */
public class EaseEmojiconGroupEntity {
    private List<EaseEmojicon> emojiconList;
    private int icon;
    private EaseEmojicon.Type type;

    public EaseEmojiconGroupEntity() {
    }

    public void setEmojiconList(List<EaseEmojicon> emojiconList) {
        this.emojiconList = emojiconList;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setType(EaseEmojicon.Type type) {
        this.type = type;
    }
}
