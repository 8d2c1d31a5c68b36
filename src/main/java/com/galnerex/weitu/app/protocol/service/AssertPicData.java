package com.galnerex.weitu.app.protocol.service;

import com.galnerex.weitu.app.protocol.AvaterData;

import java.util.List;

/**
 * Answer of a picture upload (profile background): the stored files. code -3 asks for a ticket
 * reset.
 */
public class AssertPicData extends CodeData {
    public List<AvaterData> data;
}
