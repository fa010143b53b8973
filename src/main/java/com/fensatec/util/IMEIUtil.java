package com.fensatec.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class IMEIUtil {

    /** The phone's IMEI, or null where it cannot be read (no permission, no telephony). */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Gives null when there is no telephony service. Only SecurityException is caught.
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
