/*
 * Shows a countdown on a TextView and turns it back into a clickable button when the countdown
 * ends. The constructor sets 16sp text and turns clicks off, each tick writes the whole seconds
 * left, and onFinish restores 13sp text, the given tip and clicks. The countdown begins only when
 * start() from CountDownTimer is called.
 */
package com.fensatec.libweixinpay;

import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

public class CountDownTimerUtil extends CountDownTimer {
    private static String Tag = "CountDownTimerUtil";
    private TextView mTextView;
    private String mFinishTips;

    public CountDownTimerUtil(TextView textView, long millisInFuture, long countDownInterval, String finishTips) {
        super(millisInFuture, countDownInterval);
        Log.d(Tag, "new :" + millisInFuture + "," + countDownInterval);
        mTextView = textView;
        mFinishTips = finishTips;
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setClickable(false);
        mTextView.setText("60s");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Log.d(Tag, "onTick :" + millisUntilFinished + "," + (millisUntilFinished / 1000) + "s");
        // Integer division drops the fraction, so 59,400 ms left shows as 59s.
        mTextView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        Log.d(Tag, "onFinish ");
        if (mTextView == null) {
            return;
        }
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTextView.setText(mFinishTips);
        mTextView.setClickable(true);
    }
}
