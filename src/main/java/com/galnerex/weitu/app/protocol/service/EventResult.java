package com.galnerex.weitu.app.protocol.service;

import java.util.ArrayList;

/**
 * Bare (no envelope) answer of the event list: {"Game": [...]}.
 */
public class EventResult {
    public ArrayList<EventData> Game;
}
