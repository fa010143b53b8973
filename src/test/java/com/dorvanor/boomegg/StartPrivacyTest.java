package com.dorvanor.boomegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.fensatec.FNContext;
import com.fensatec.libprivacy.FNPrivacyConfirmActivity;
import com.fensatec.libprivacy.FNPrivacyWebActivity;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;
import com.tencent.bugly.CrashModule;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, and the privacy page on first start. */
@RunWith(RobolectricTestRunner.class)
public class StartPrivacyTest {

    /** The server is up before the app starts, as it is for a player. */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    static final String GAME_URL = "https://pass.game.example/pass4/master/pass/110040/index";

    @Test
    public void firstStartOpensPrivacyOverGameAndSendsAccountRequest() throws Exception {
        MainActivity main = Host.launch();
        Host.waitFor("account request", () -> FNMissions.isAccountRequestFinished);
        assertSame(main, FNContext.getInstance().getGameActivity());
        assertNotNull(Host.server().last("/app/device"));
        assertNull("no game page before consent", main.webview);
        FNPrivacyWebActivity privacy = Host.next(FNPrivacyWebActivity.class);
        assertFalse(privacy.isFinishing());
    }

    @Test
    public void agreeStoresConsentStartsCrashReportingAndLoadsGamePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Host.launch();
        FNPrivacyWebActivity privacy = Host.next(FNPrivacyWebActivity.class);
        Host.click(privacy, "fn_privacy_btn_yes_text");
        assertTrue(privacy.isFinishing());
        assertEquals("true", FNUtils.getPreferences(app, FNUtils.LOCAL_CACHE_PRIVACY, null));
        assertTrue(CrashModule.getInstance().hasInitialized());
        assertEquals(GAME_URL, shadowOf(main.webview).getLastLoadedUrl());
        Host.waitFor("read-privacy report", () -> Host.serverLast("/app/read_privacy") != null);
    }

    @Test
    public void refuseOpensConfirmWhoseBackReturnsToPrivacyPage() throws Exception {
        Host.launch();
        FNPrivacyWebActivity privacy = Host.next(FNPrivacyWebActivity.class);
        Host.click(privacy, "fn_privacy_btn_no_text");
        FNPrivacyConfirmActivity confirm = Host.next(FNPrivacyConfirmActivity.class);
        confirm.onBackBtnClick(null);
        assertTrue(confirm.isFinishing());
        assertFalse(privacy.isFinishing());
        Host.click(privacy, "fn_privacy_btn_no_bg");
        Host.next(FNPrivacyConfirmActivity.class);
    }

    @Test
    public void laterStartWithConsentLoadsGamePageAtOnce() throws Exception {
        MainActivity main = Host.startWithConsent();
        assertEquals(GAME_URL, shadowOf(main.webview).getLastLoadedUrl());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
