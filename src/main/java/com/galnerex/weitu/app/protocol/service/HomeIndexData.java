package com.galnerex.weitu.app.protocol.service;

import java.io.Serializable;

/**
 * One item of a home section. linkData says where a tap leads (for example "activity:<id>");
 * text1 and text2 may hold JSON strings.
 */
public class HomeIndexData implements Serializable {
    public String imageUrl;
    public String linkData;
    public String tag;
    public String text1;
    public String text2;
}
