/*
 * Article category reply: CodeData envelope with the categories under data.
 */
package com.galnerex.weitu.app.protocol.service;

import java.util.ArrayList;

/**
 * Article categories.
 */
public class Category extends CodeData {
    public ArrayList<MWTNewArticleCategory> data;
}
