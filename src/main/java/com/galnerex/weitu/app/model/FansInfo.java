package com.galnerex.weitu.app.model;

import com.galnerex.weitu.app.protocol.ImageDetailLikeData;

/**
 * A fan of a user, as listed by the fans request (id, nickName, avatar, hasFollowed, type).
 */
public class FansInfo extends ImageDetailLikeData {
}
