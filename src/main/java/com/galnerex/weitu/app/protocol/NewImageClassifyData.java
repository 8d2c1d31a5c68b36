package com.galnerex.weitu.app.protocol;

import java.util.ArrayList;

/**
 * A picture category with its sub-categories.
 */
public class NewImageClassifyData {
    public int id;
    public String name;
    public int orders;
    public int tag;
    public ArrayList<NewImageClassifyData> children;
}
