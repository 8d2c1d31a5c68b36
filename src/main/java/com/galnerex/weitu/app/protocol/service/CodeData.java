package com.galnerex.weitu.app.protocol.service;

import java.io.Serializable;

/**
 * Common response envelope: {"success", "code", "msg"}. Subclasses add their own data field.
 * A negative code means the login ticket has to be renewed.
 */
public class CodeData implements Serializable {
    public boolean success;
    public int code;
    public String msg;
}
