package com.galnerex.weitu.app.model;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * The users a user follows, directly under data.
 */
public class UserFollow extends CodeData {
    public ArrayList<MyFollow> data;
}
