package com.dorvanor.boomegg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fensatec.libprivacy.FNPrivacyWebActivity;
import com.fensatec.missions.FNMissions;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric as its host (README): the stand-in server, the manifest's
 * content providers, MainActivity from the launcher; prints each screen that comes up. On the
 * privacy page it plays the user's tap on agree, then shows the game page's URL.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The server is up before the app starts, as it is for a player. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Later calls to Host.server() return this same running server instead of starting
        // another.
        Host.server();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = Host.launch();
        // Screens are read only after the account request, since what comes up next depends on it.
        Host.waitFor("account request", () -> FNMissions.isAccountRequestFinished);
        show(main);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The privacy page comes up only while the player has not yet agreed; otherwise nothing
        // may be started.
        if (next != null && next.getComponent().getClassName().equals(FNPrivacyWebActivity.class.getName())) {
            FNPrivacyWebActivity privacy = Host.next(FNPrivacyWebActivity.class);
            show(privacy);
            System.out.println("[user] taps 同意 (agree)");
            // Clicked by resource id, which is looked up by name in the app's package.
            privacy.findViewById(privacy.getResources().getIdentifier("fn_privacy_btn_yes_text", "id", privacy.getPackageName())).performClick();
            Host.idle();
        }
        show(main);
    }

    private static void show(Activity activity) {
        System.out.println("[screen] top activity: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        // MainActivity keeps its WebView in a field; the privacy page's is found by id and may be
        // absent, so null is skipped.
        android.webkit.WebView web = activity instanceof MainActivity ? ((MainActivity) activity).webview
                : (android.webkit.WebView) activity.findViewById(activity.getResources().getIdentifier("fn_privacy_webview", "id", activity.getPackageName()));
        if (web != null) {
            System.out.println("[screen] WebView URL: " + shadowOf(web).getLastLoadedUrl());
        }
    }
}
