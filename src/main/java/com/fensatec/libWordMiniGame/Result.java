package com.fensatec.libWordMiniGame;

import java.util.ArrayList;
import java.util.HashMap;

/** A quiz result: the answer strings it stands for, its title, gift code and reward icons. */
public class Result {
    public String giftCode = "";
    public ArrayList<String> selOptionList = new ArrayList<String>();
    public String title = "";
    public ArrayList<HashMap<String, String>> rewardsList = new ArrayList<HashMap<String, String>>();
}
