package com.galnerex.weitu.app.ui.common;

/**
 * Handles a tap on one item of a list screen; returns true when the tap was handled.
 */
public interface MWTItemClickHandler {

    boolean handleItemClick(Object item);
}
