package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.model.HomeClassify;

import java.util.ArrayList;

/**
 * Bare (no envelope) answer of the category requests: {"categories": [...]}.
 */
public class HomeClassifyResult {
    public ArrayList<HomeClassify> categories;
}
