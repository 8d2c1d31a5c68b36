/*
 * Gives the uppercase index letter for a name: "#" for empty text, a leading digit, a first
 * character whose pinyin does not start with a letter a to z, or any exception. Otherwise it
 * converts the first character with HanziToPinyin and uppercases the first letter of the result.
 */
package com.galnerex.weitu.app.db;

import android.text.TextUtils;

import com.hyphenate.util.HanziToPinyin;

public class UserUtils {
    public static String initial(String restBack) {
        String headerName = "#";
        if (!TextUtils.isEmpty(restBack)) {
            try {
                if (Character.isDigit(restBack.charAt(0))) {
                    headerName = "#";
                } else {
                    // Only the first conversion result is used; e.g. a target starting with "z"
                    // gives "Z".
                    headerName = HanziToPinyin.getInstance()
                            .get(restBack.substring(0, 1)).get(0).target
                            .substring(0, 1).toUpperCase();
                    char header = headerName.toLowerCase().charAt(0);
                    // Tested on the lowercase form, so the range check does not depend on case.
                    if (header < 'a' || header > 'z') {
                        headerName = "#";
                    }
                }
            } catch (Exception e) {
                // Exceptions such as an empty result list or empty target string also fall back to
                // "#".
                headerName = "#";

                e.printStackTrace();
            }

        } else {
            headerName = "#";
        }
        return headerName;

    }


}
