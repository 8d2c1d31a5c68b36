package com.galnerex.weitu.app.protocol.service;

/**
 * A game (event) of the event list.
 */
public class EventData {
    public String GameId;
    public String GameTitle;
    public String GameCover;
}
