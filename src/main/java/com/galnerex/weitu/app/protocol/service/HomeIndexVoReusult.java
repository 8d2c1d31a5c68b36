/*
 * Home sections reply: CodeData envelope with the section list under data.
 */
package com.galnerex.weitu.app.protocol.service;

import java.util.ArrayList;

/**
 * The home sections.
 */
public class HomeIndexVoReusult extends CodeData {
    public ArrayList<HomeIndexResult> data;
}
