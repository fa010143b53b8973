/*
 * Runs the quiz in its own activity, with the questions, answers and result held in
 * WordMiniGameManager's static state. Each option click saves the choice, flags the question and
 * advances the shared index. Once the index passes the question count, the question panel is
 * hidden and the result panel is filled in. Closing goes through finish, which stops the sound,
 * tells the manager whether a result was reached and folds the floating menu.
 */
package com.fensatec.libWordMiniGame;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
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

    private static String Tag = "WordMiniGameActivity";

    static WordMiniGameActivity instance;

    private MediaPlayer bgPlayer;
    /**
     * Set true only in showResult; finish passes this value to
     * WordMiniGameManager.callBackHandler.
     */
    private boolean isFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "word_mini_game"));
        ((TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wmg_title"))).setText(WordMiniGameManager.activityTitle);
        ((TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wmg_desc"))).setText(WordMiniGameManager.activityDes);
        playBgAudio(true);
        showNextQuestion();
    }

    private void showNextQuestion() {
        // The index is incremented before it is used, so question numbers run from 1 up to the
        // list size: with 3 questions, index 3 still shows a question and index 4 leads to the
        // result.
        WordMiniGameManager.curQuestionIndex++;
        if (WordMiniGameManager.curQuestionIndex > WordMiniGameManager.questionsList.size()) {
            showResult();
            return;
        }
        Question question = WordMiniGameManager.getQuestion();
        ((TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wmg_question"))).setText(question.describe);
        ((TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wmg_option_a"))).setText("A. " + question.answerA);
        ((TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wmg_option_b"))).setText("B. " + question.answerB);
    }

    /**
     * onOptionA, onOptionB and onClose each take a View, which is the signature an android:onClick
     * handler needs.
     */
    public void onOptionA(View v) {
        Log.d(Tag, "option A clicked");
        answer("A");
    }

    public void onOptionB(View v) {
        Log.d(Tag, "option B clicked");
        answer("B");
    }

    private void answer(String option) {
        WordMiniGameManager.saveSelOption(option);
        // curQuestionIndex - 1 turns the 1-based number of the question just answered into a
        // 0-based index; for example, question 2 gives flag 1.
        WordMiniGameManager.setFlag(WordMiniGameManager.curQuestionIndex - 1);
        showNextQuestion();
    }

    private void showResult() {
        Result result = WordMiniGameManager.getResult();
        findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wmg_question_panel")).setVisibility(View.GONE);
        findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wmg_result_panel")).setVisibility(View.VISIBLE);
        ((TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wmg_result_title"))).setText(WordMiniGameManager.resultTitle + ": " + result.title);
        ((TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wmg_result_desc"))).setText(WordMiniGameManager.resultDes);
        ((TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wmg_gift_code"))).setText(result.giftCode);
        LinearLayout rewards = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wmg_rewards"));
        // Every reward gets the same bundled icon, and its iconUrl entry is used only as the
        // content description, which is null if the map lacks that key.
        for (HashMap<String, String> reward : result.rewardsList) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(ResourceUtil.getResourcesIdByName(this, "drawable", "fn_reward_icon"));
            icon.setContentDescription(reward.get("iconUrl"));
            rewards.addView(icon);
        }
        isFinished = true;
    }

    public void onClose(View v) {
        Log.d(Tag, "close clicked");
        finish();
    }

    /** Plays or stops the quiz's looping background sound. */
    public void playBgAudio(boolean play) {
        // MediaPlayer.create returns null when the sound cannot be prepared, and the quiz then
        // runs silently; a second play call while the sound is playing does nothing.
        if (play && bgPlayer == null) {
            bgPlayer = MediaPlayer.create(this, ResourceUtil.getResourcesIdByName(this, "raw", "word_game_bg"));
            if (bgPlayer != null) {
                bgPlayer.setLooping(true);
                bgPlayer.start();
            }
        } else if (!play && bgPlayer != null) {
            // The player is stopped and released before its reference is cleared, so a later play
            // call creates a fresh player.
            bgPlayer.stop();
            bgPlayer.release();
            bgPlayer = null;
        }
    }

    @Override
    public void finish() {
        instance = null;
        playBgAudio(false);
        // The handler is told the outcome before super.finish, and the floating menu is folded
        // afterwards with game type 0.
        WordMiniGameManager.callBackHandler(isFinished);
        super.finish();
        FNLifecycleBroadcast.getInstance().onFoldFloatsRoundView(0);
    }
}
