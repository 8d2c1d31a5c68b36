/*
 * Parsed reply whose data is the gift list itself, with no wrapper.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * The gift catalogue.
 */
public class PresentResult extends CodeData {
    public ArrayList<Present> data;
}
