/*
 * Builds the MD5 signature of request parameters with a key, nonce and secret.
 */
package com.galnerex.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the parameters of a search-API request.
 */
public class SignatureUtil {

    /**
     * Upper-case hex MD5 of the parameters sorted by name as "name=value&..." followed by
     * "key=<key>&nonce_str=<nonce>&secret=<secret>".
     */
    public static String signature(String key, String secret, long nonceStr, Map<String, Object> params) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            // Copying into a TreeMap sorts the names, so the signature does not depend on the
            // order of the caller's map.
            for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
                // Null values are left out entirely, name included.
                if (entry.getValue() == null) {
                    continue;
                }
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        // Example: params {b=2, a=1, c=null}, key K, nonce 5, secret S give
        // "a=1&b=2&key=K&nonce_str=5&secret=S".
        text.append("key=").append(key).append("&nonce_str=").append(nonceStr).append("&secret=").append(secret);
        return md5(text.toString());
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps negative bytes as two upper-case hex digits.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
