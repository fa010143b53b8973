package com.fensatec.libWordMiniGame;

/** One quiz question with its two options. */
public class Question {
    public int index = 0;
    public String describe = "";
    public String answerA = "";
    public String answerB = "";
}
