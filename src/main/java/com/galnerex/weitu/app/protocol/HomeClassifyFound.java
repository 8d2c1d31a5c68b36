package com.galnerex.weitu.app.protocol;

/**
 * Entry type of the (unused) category list kept by the home and found list adapters.
 */
public class HomeClassifyFound {
}
