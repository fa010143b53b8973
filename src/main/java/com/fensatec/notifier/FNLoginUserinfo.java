/*
 * Plain holder whose public fields are set once by its constructor and may be changed afterwards.
 */
package com.fensatec.notifier;

/** What the game is told of a logged-in account. */
public class FNLoginUserinfo {
    public String Uid;
    public String Nick;
    public String Avatar;
    public String Token;
    public String DeviceId;

    /**
     * Arguments are stored as given, and any of them may be null.
     */
    public FNLoginUserinfo(String uid, String nick, String avatar, String token, String deviceId) {
        Uid = uid;
        Nick = nick;
        Avatar = avatar;
        Token = token;
        DeviceId = deviceId;
    }

    @Override
    public String toString() {
        // Each field is named, and null ones print as null.
        return "FNLoginUserinfo{Uid=" + Uid + ", Nick=" + Nick + ", Avatar=" + Avatar + ", Token=" + Token
                + ", DeviceId=" + DeviceId + "}";
    }
}
