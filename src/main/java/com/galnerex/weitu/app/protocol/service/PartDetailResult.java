/*
 * Part detail reply: CodeData envelope with the part under data.
 */
package com.galnerex.weitu.app.protocol.service;

import com.galnerex.weitu.app.protocol.PartDetailData;

public class PartDetailResult extends CodeData {
    public PartDetailData data;
}
