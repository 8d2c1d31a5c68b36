package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

/**
 * Version check answer: success means a newer version exists, and data is its download path.
 */
public class NewVer extends CodeData {
    public String data;
}
