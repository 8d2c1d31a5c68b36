package com.galnerex.weitu.app.model;

import com.galnerex.weitu.app.protocol.ImageDetailLikeData;

/**
 * A user followed by a user, as listed by the following request (id, nickName, avatar,
 * hasFollowed, type).
 */
public class MyFollow extends ImageDetailLikeData {
}
