/*
 * Plain holder for one order the game asks to pay, with every field set by its constructor.
 */
package com.fensatec.pay;

/** An order as the game asks for it; Amount is the price sent to the server. */
public class FNOrderInfo {
    public String Pid;
    /**
     * An int, so FNPayActivity shows it through String.valueOf with no decimal point.
     */
    public int Amount;
    public String Params;
    public String Title;
    public String Desc;
    public String MoldelId;
    public String ContentType;

    /**
     * Values are stored as given, with no check on range or null.
     */
    public FNOrderInfo(String pid, int amount, String params, String title, String desc, String moldelId, String contentType) {
        Pid = pid;
        Amount = amount;
        Params = params;
        Title = title;
        Desc = desc;
        MoldelId = moldelId;
        ContentType = contentType;
    }

    @Override
    public String toString() {
        return "FNOrderInfo{Pid=" + Pid + ", Amount=" + Amount + ", Params=" + Params + ", Title=" + Title
                + ", Desc=" + Desc + ", MoldelId=" + MoldelId + ", ContentType=" + ContentType + "}";
    }
}
