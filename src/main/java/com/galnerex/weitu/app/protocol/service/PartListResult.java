/*
 * Part list reply: CodeData envelope with the list under data.
 */
package com.galnerex.weitu.app.protocol.service;

import com.galnerex.weitu.app.protocol.PartListData;

public class PartListResult extends CodeData {
    public PartListData data;
}
