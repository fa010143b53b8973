/*
 * Reads Alipay's auth result: the base class keeps the raw fields, and this class splits the
 * result string on & to pull out result_code.
 */
package com.fensatec.libweixinpay;

import android.text.TextUtils;

import java.util.Map;

/** The result map of Alipay's auth: as a pay result, with result_code inside the result string. */
public class AliAuthResult extends AliPayResult {
    private String resultCode;

    public AliAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        // With no result string, resultCode stays null.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // A later result_code pair overwrites an earlier one.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                // Example: result_code="200" with removeBrackets gives 200. A lone quote is kept,
                // since the length must be over 1.
                if (removeBrackets && resultCode.startsWith("\"") && resultCode.endsWith("\"") && resultCode.length() > 1) {
                    resultCode = resultCode.substring(1, resultCode.length() - 1);
                }
            }
        }
    }

    public String getResultCode() {
        return resultCode;
    }
}
