package com.galnerex.weitu.app.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Small checks used by the forms.
 */
public class MWTUtils {

    private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static long lastClickTime;

    /** true when the last accepted click was less than a second ago (the click is ignored). */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isValidCellphoneNumber(String number) {
        return !TextUtils.isEmpty(number) && CELLPHONE.matcher(number.trim()).matches();
    }
}
