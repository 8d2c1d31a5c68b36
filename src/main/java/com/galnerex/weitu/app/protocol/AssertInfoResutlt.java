package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

/**
 * Answer of the similar-pictures search; only the status fields are used.
 */
public class AssertInfoResutlt extends CodeData {
}
