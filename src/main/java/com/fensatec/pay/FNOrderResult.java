package com.fensatec.pay;

/** The order being paid, kept from FNSdk.Pay until its result. */
public class FNOrderResult {
    /**
     * One shared holder; info is null until an order is set.
     */
    private static final FNOrderResult instance = new FNOrderResult();

    public FNOrderInfo info;

    public static FNOrderResult getInstance() {
        return instance;
    }

    @Override
    public String toString() {
        return "FNOrderResult{info=" + info + "}";
    }
}
