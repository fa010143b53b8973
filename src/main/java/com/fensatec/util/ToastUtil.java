/*
 * Shows short toasts from any thread by posting each one to the UI-thread handler that FNContext
 * holds.
 */
package com.fensatec.util;

import android.widget.Toast;

import com.fensatec.FNContext;

public class ToastUtil {

    /** Shows a short toast from any thread. */
    public static void toast(final String msg) {
        // A toast has to be made on the UI thread, so the call is posted instead of run here.
        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FNContext.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
