package com.fensatec.libWordMiniGame;

public interface IWordMiniGameHandler {
    /** true when the quiz was played to its result, false when it could not be had. */
    void onCallBack(boolean success);
}
