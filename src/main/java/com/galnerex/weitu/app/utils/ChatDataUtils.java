package com.galnerex.weitu.app.utils;

import com.galnerex.weitu.app.protocol.FriendDynamicData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.hyphenate.easeui.domain.DbMessageDemo;

/**
 * Turns server data into the locally stored prompt messages of the message centre.
 */
public class ChatDataUtils {

    /**
     * One prompt message from a dynamic ("X followed / liked / commented on ..."). The message
     * belongs to the user who acted (the operator); circleId and imageUserId name the post or
     * picture acted on and its owner (-1 when there is none).
     */
    public static DbMessageDemo getDbPromptMessage(FriendDynamicData data) {
        DbMessageDemo message = new DbMessageDemo();
        ImageDetailLikeData operator = data.operator;
        if (operator != null) {
            message.userId = operator.id;
            message.avater = operator.avatar == null ? "" : operator.avatar;
            message.name = operator.nickName == null ? "" : operator.nickName;
        } else {
            message.userId = data.userId;
            message.avater = "";
            message.name = "";
        }
        message.createTime = data.actTime;
        message.act = data.act;
        message.dataType = data.dataType;
        message.circleId = -1;
        message.imageUserId = -1;
        if (data.target != null) {
            message.circleId = data.target.id;
            message.imageUserId = data.target.userId;
            message.width = data.target.width;
            message.height = data.target.height;
        }
        message.message = actText(data);
        return message;
    }

    /** dataType 3 is a picture (资源), as the prompt's opener reads it; a video is a target of type 4. */
    private static String actText(FriendDynamicData data) {
        boolean video = data.target != null && data.target.type == 4;
        switch (data.act) {
            case 1:
                return "关注了你";
            case 2:
                return video ? "喜欢了你的视频" : "喜欢了你的照片";
            case 3:
                return video ? "评论了你的视频" : "评论了你的照片";
            case 4:
                return "收藏了你的照片";
            case 5:
                return "发布了新内容";
            default:
                return "与你有新的互动";
        }
    }
}
