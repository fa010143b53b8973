package com.fensatec.libWordMiniGame;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.util.ResourceUtil;

import java.util.HashMap;

/**
 * The quiz screen: asks each question of WordMiniGameManager in turn, then shows the result that
 * the answers lead to, with its gift code and rewards.
 */
public class WordMiniGameActivity extends Activity {

    static WordMiniGameActivity instance;

    private MediaPlayer bgPlayer;
    private boolean isFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(id("layout", "word_mini_game"));
        text("wmg_title").setText(WordMiniGameManager.activityTitle);
        text("wmg_desc").setText(WordMiniGameManager.activityDes);
        playBgAudio(true);
        showNextQuestion();
    }

    private int id(String type, String name) {
        return ResourceUtil.getResourcesIdByName(this, type, name);
    }

    private TextView text(String name) {
        return (TextView) findViewById(id("id", name));
    }

    private void showNextQuestion() {
        WordMiniGameManager.curQuestionIndex++;
        if (WordMiniGameManager.curQuestionIndex > WordMiniGameManager.questionsList.size()) {
            showResult();
            return;
        }
        Question question = WordMiniGameManager.getQuestion();
        text("wmg_question").setText(question.describe);
        text("wmg_option_a").setText("A. " + question.answerA);
        text("wmg_option_b").setText("B. " + question.answerB);
    }

    public void onOptionA(View v) {
        answer("A");
    }

    public void onOptionB(View v) {
        answer("B");
    }

    private void answer(String option) {
        WordMiniGameManager.saveSelOption(option);
        WordMiniGameManager.setFlag(WordMiniGameManager.curQuestionIndex - 1);
        showNextQuestion();
    }

    private void showResult() {
        Result result = WordMiniGameManager.getResult();
        findViewById(id("id", "wmg_question_panel")).setVisibility(View.GONE);
        findViewById(id("id", "wmg_result_panel")).setVisibility(View.VISIBLE);
        text("wmg_result_title").setText(WordMiniGameManager.resultTitle + ": " + result.title);
        text("wmg_result_desc").setText(WordMiniGameManager.resultDes);
        text("wmg_gift_code").setText(result.giftCode);
        LinearLayout rewards = (LinearLayout) findViewById(id("id", "wmg_rewards"));
        for (HashMap<String, String> reward : result.rewardsList) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(id("drawable", "fn_reward_icon"));
            icon.setContentDescription(reward.get("iconUrl"));
            rewards.addView(icon);
        }
        isFinished = true;
    }

    public void onClose(View v) {
        finish();
    }

    /** Plays or stops the quiz's looping background sound. */
    public void playBgAudio(boolean play) {
        if (play && bgPlayer == null) {
            bgPlayer = MediaPlayer.create(this, id("raw", "word_game_bg"));
            if (bgPlayer != null) {
                bgPlayer.setLooping(true);
                bgPlayer.start();
            }
        } else if (!play && bgPlayer != null) {
            bgPlayer.stop();
            bgPlayer.release();
            bgPlayer = null;
        }
    }

    @Override
    public void finish() {
        instance = null;
        playBgAudio(false);
        WordMiniGameManager.callBackHandler(isFinished);
        super.finish();
        FNLifecycleBroadcast.getInstance().onFoldFloatsRoundView(0);
    }
}
