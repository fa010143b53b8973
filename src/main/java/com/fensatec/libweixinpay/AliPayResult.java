/*
 * Holds the three string fields of Alipay's pay result map. A null map leaves all three null.
 */
package com.fensatec.libweixinpay;

import java.util.Map;

/** The result map of Alipay's PayTask.payV2. */
public class AliPayResult {
    private String resultStatus;
    /**
     * Protected so that AliAuthResult can parse it.
     */
    protected String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // Braces mark each value, so empty and null fields stay visible in logs.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
