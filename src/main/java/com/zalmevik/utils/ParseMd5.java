package com.zalmevik.utils;

/**
 * MD5 digests of strings for the chat login; the same digest as the app's own
 * com.galnerex.weitu.app.utils.ParseMd5.
 */
public class ParseMd5 {

    /**
     * The MD5 of str as 32 upper-case hex digits.
     */
    public static String parseStrToMd5U32(String str) {
        return com.galnerex.weitu.app.utils.ParseMd5.parseStrToMd5U32(str);
    }
}
