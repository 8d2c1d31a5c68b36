/*
 * Home bottom waterfall reply: CodeData envelope with the picture items under data.
 */
package com.galnerex.weitu.app.protocol.service;

import com.galnerex.weitu.app.protocol.HomeStaggeredData;

import java.util.ArrayList;

public class HomeStaggeredResult extends CodeData {
    public ArrayList<HomeStaggeredData> data;
}
