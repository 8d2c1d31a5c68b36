package com.galnerex.weitu.app.protocol.service;

/**
 * Answer of the activity participants request; only the status fields are read.
 */
public class AcitivityUserListResult extends CodeData {
}
