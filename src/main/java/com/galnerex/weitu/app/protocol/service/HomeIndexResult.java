package com.galnerex.weitu.app.protocol.service;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One home section: its name, introduction, layout style, source (type and data) and items.
 */
public class HomeIndexResult implements Serializable {
    public String name;
    public String introduce;
    public int style;
    public String sourceType;
    public String sourceData;
    public ArrayList<HomeIndexData> data;
}
