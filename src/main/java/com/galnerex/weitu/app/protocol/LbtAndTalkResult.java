/*
 * Reply that adds the home header sections, under data, to CodeData.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

public class LbtAndTalkResult extends CodeData {
    public LbtAndTalkData data;
}
