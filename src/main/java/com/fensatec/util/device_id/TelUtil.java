package com.fensatec.util.device_id;

import android.text.TextUtils;

public class TelUtil {

    /** A mainland mobile number: 11 digits starting with 1 and a second digit of 3 to 9. */
    public static boolean isTel(String tel) {
        // matches must cover the whole string, so a longer digit run, a leading + or spaces all
        // fail.
        return !TextUtils.isEmpty(tel) && tel.matches("1[3-9]\\d{9}");
    }
}
