/*
 * Tests the floating menu that appears after a role login, and the forum page and word quiz it
 * opens. openMenu logs in a role, waits for the quiz fetch, then opens the menu. assertFolded
 * checks that the menu has gone back to the small button. A test changes the server's quiz map to
 * force a malformed reply and stops the server to force a failed one, restoring both in finally
 * blocks so later tests see a whole quiz and a running server.
 */
package com.dorvanor.boomegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.fensatec.libFloatsRoundView.ui.RoundView;
import com.fensatec.libForum.FNForumWebActivity;
import com.fensatec.libWordMiniGame.WordMiniGameActivity;
import com.fensatec.libWordMiniGame.WordMiniGameManager;
import com.fensatec.libweixinpay.FNAccountSettingActivity;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The floating menu after a role login, the forum page and the word quiz. */
@RunWith(RobolectricTestRunner.class)
public class FloatsQuizTest {

    /** The server is up before the app starts, as it is for a player. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The server is running before the first app start in this class.
        Host.server();
    }

    private GameServer server;
    private MainActivity main;
    /**
     * Collects each result that WordMiniGameManager.init reports through its callback.
     */
    private final List<Boolean> finished = new ArrayList<Boolean>();

    @Before
    public void start() throws Exception {
        server = Host.server();
        // With the real-name rule off, the role login needs no form.
        server.realNameRequired = false;
        main = Host.startWithConsent();
    }

    /** A role login, then the floating menu once the quiz has been fetched. */
    private void openMenu() throws Exception {
        Host.roleLogin(main);
        // RoundView.status_miniGame turns true once the quiz has been fetched.
        Host.waitFor("quiz fetched", () -> RoundView.status_miniGame);
        Host.openMenu(main);
    }

    /**
     * Folded means the small button is in the view tree again and both the mask and the grid have
     * been removed from it.
     */
    private void assertFolded() {
        assertNotNull(Host.view(main, "fn_float_small"));
        assertNull(Host.view(main, "roundViewMask"));
        assertNull(Host.view(main, "fn_float_view_grid_layout"));
    }

    /**
     * An entry must be visible and placed at exactly this row and column of the grid.
     */
    private static void assertCell(View entry, int row, int column) {
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) entry.getLayoutParams();
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(GridLayout.spec(row), params.rowSpec);
        assertEquals(GridLayout.spec(column), params.columnSpec);
    }

    @Test
    public void floatingMenuOpensFlaggedEntriesFoldsAndReachesEachProvider() throws Exception {
        openMenu();
        // Forum, quiz and account fill the first row, columns 0 to 2, while video and red packet
        // are hidden.
        assertCell(Host.view(main, "iv_forum"), 0, 0);
        assertCell(Host.view(main, "iv_mini_game"), 0, 1);
        assertCell(Host.view(main, "iv_account"), 0, 2);
        assertEquals(View.GONE, Host.view(main, "iv_video").getVisibility());
        assertEquals(View.GONE, Host.view(main, "iv_red_packet").getVisibility());
        // Tapping the content view folds the menu, and so does tapping the mask.
        Host.click(main, "iv_content");
        assertFolded();
        Host.openMenu(main);
        Host.click(main, "roundViewMask");
        assertFolded();

        Host.openMenu(main);
        // Each entry opens its own screen, and the menu is folded once that screen is closed.
        Host.click(main, "iv_forum");
        Host.next(FNForumWebActivity.class).finish();
        Host.click(main, "iv_mini_game");
        Host.next(WordMiniGameActivity.class).finish();
        assertFolded();
        Host.openMenu(main);
        Host.click(main, "iv_account");
        // The account screen is closed through its own back handler; the idle lets the fold run.
        Host.next(FNAccountSettingActivity.class).onBackBtn(null);
        Host.idle();
        assertFolded();
    }

    @Test
    public void forumLoadsHomeWithAppidAndBackStepsThroughHistoryToClose() throws Exception {
        openMenu();
        Host.click(main, "iv_forum");
        FNForumWebActivity forum = Host.next(FNForumWebActivity.class);
        WebView web = (WebView) Host.view(forum, "fn_forum_web_view");
        // The forum opens its home route with the app's appid in the query.
        String home = "https://forum-host.example/html/forum/#/home?appid=110040";
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        // With three history entries, back steps to the previous page instead of closing.
        shadowOf(web).pushEntryToHistory(home);
        shadowOf(web).pushEntryToHistory("https://forum-host.example/html/forum/#/list");
        shadowOf(web).pushEntryToHistory("https://forum-host.example/html/forum/#/post/1");
        forum.onBackPressed();
        assertFalse(forum.isFinishing());
        // Starting an unresolved activity now throws, so a QQ group link with no app to take it
        // has to be handled without a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqopensdkapi://bizAgent/qm/qr?url=group");
        // The close button ends the forum even while there is history left.
        Host.click(forum, "fn_forum_btn_back");
        assertTrue(forum.isFinishing());
        Host.idle();
        assertFolded();
    }

    @Test
    public void quizFromTheMenuAsksEachQuestionThenShowsTheResultOfTheAnswers() throws Exception {
        openMenu();
        Host.click(main, "iv_mini_game");
        WordMiniGameActivity quiz = Host.next(WordMiniGameActivity.class);
        assertEquals("性格测试", ((TextView) Host.view(quiz, "wmg_title")).getText().toString());
        // The result panel stays hidden until after the last of the three answers.
        for (String answer : new String[] {"A", "B", "B"}) {
            assertEquals(View.GONE, Host.view(quiz, "wmg_result_panel").getVisibility());
            Host.click(quiz, "wmg_option_" + answer.toLowerCase());
        }
        assertEquals(View.VISIBLE, Host.view(quiz, "wmg_result_panel").getVisibility());
        // The answers A, B, B give this result title, the gift code and two reward rows.
        assertEquals("测试结果: 稳重型", ((TextView) Host.view(quiz, "wmg_result_title")).getText().toString());
        assertEquals("GIFT-B-02", ((TextView) Host.view(quiz, "wmg_gift_code")).getText().toString());
        assertEquals(2, ((LinearLayout) Host.view(quiz, "wmg_rewards")).getChildCount());
        Host.clickText(quiz, "关闭");
        assertTrue(quiz.isFinishing());
        assertFolded();
    }

    @Test
    public void failedOrMalformedQuizFetchShowsNothingAndTellsFalse() throws Exception {
        // Without answers the quiz is malformed. The finally block puts them back so later tests
        // get the whole quiz.
        Object answers = server.quiz.remove("answers");
        try {
            // A malformed quiz reports false.
            WordMiniGameManager.init(finished::add);
            Host.waitFor("malformed quiz", () -> finished.size() == 1);
        } finally {
            server.quiz.put("answers", answers);
        }
        // With no server to fetch from, init reports false a second time; the finally block starts
        // the server again.
        Host.stopServer();
        try {
            WordMiniGameManager.init(finished::add);
            Host.waitFor("no quiz server", () -> finished.size() == 2);
        } finally {
            Host.server();
        }
        assertEquals(List.of(false, false), finished);
        // Neither failure starts a quiz screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
