package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.HomeIndexResult;

import java.util.ArrayList;

/**
 * Home header sections; the first lbt section holds the carousel.
 */
public class LbtAndTalkData {
    public ArrayList<HomeIndexResult> lbt;
}
