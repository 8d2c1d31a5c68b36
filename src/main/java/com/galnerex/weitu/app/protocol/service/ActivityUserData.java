package com.galnerex.weitu.app.protocol.service;

import com.galnerex.weitu.app.protocol.ImageDetailLikeData;

/**
 * A user inside activity data (entry owner, top participants). It is handed to the follow calls
 * as an ImageDetailLikeData and has the same fields.
 */
public class ActivityUserData extends ImageDetailLikeData {
}
