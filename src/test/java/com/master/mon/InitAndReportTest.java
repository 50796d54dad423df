/*
 * Drives the shell activity against the local game server to check launch, init and reporting. It
 * covers the vest URL decision, the init checks and what happens when they fail or recover, and
 * the level, role, install and event reports. It also covers message refresh on resume, volume
 * keys, the privacy policy dialogs and reading the manifest parameters. Each test reads two shared
 * records, the server's received requests and AppsFlyer's sent events, under their own locks,
 * because other threads keep appending to them.
 */
package com.master.mon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.brabevex.sdk.GameSdk;
import com.brabevex.sdk.activity.ContainerActivity;
import com.brabevex.sdk.bean.PrivacyPolicy;
import com.brabevex.sdk.bean.SdkParam;
import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.listener.GetPrivacyPolicyListener;
import com.brabevex.sdk.listener.UploadListener;
import com.brabevex.sdk.manager.PrivacyPolicyManager;
import com.brabevex.sdk.manager.StatisticsManager;
import com.brabevex.sdk.utils.SharedPreferencesUtil;
import com.brabevex.sdk.utils.UrlUtils;
import com.brabevex.sdk.view.CommomDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.GameHost;
import standin.GameServerStandIn;

public class InitAndReportTest extends GameTestBase {
    /**
     * The account the login page reports back, reused by every test that needs a logged-in game.
     */
    private static final String ALICE = "{\"uid\":1234,\"userName\":\"alice\",\"sessionId\":\"s-1234\",\"isTourists\":false}";

    @Before
    public void noEventsSent() {
        // Empties the recorded AppsFlyer events so each test counts only what it caused.
        AppsFlyerLib.getInstance().getSentEvents().clear();
    }

    /** The AppsFlyer events sent that start with the prefix. */
    private static List<String> sent(String prefix) {
        // Filters under the list's own lock because events are appended from other threads while
        // the test reads.
        synchronized (AppsFlyerLib.getInstance().getSentEvents()) {
            return AppsFlyerLib.getInstance().getSentEvents().stream().filter(e -> e.startsWith(prefix)).collect(Collectors.toList());
        }
    }

    /** The requests the server got so far (a copy: the server's threads keep adding). */
    private static List<Map<String, String>> requests() {
        // Copies under the lock so callers can stream over a snapshot while requests keep
        // arriving.
        synchronized (server.received) {
            return new ArrayList<>(server.received);
        }
    }

    private static long count(String method) {
        return requests().stream().filter(r -> method.equals(r.get("method"))).count();
    }

    /**
     * The game is counted as loaded once any WebView was asked to load a URL ending in the game
     * page path.
     */
    private static boolean gameLoaded() {
        return GameHost.RecordingWebView.LOADS.stream().anyMatch(u -> u.endsWith("/game/index.html"));
    }

    @Test
    public void vestUrlOpensItInAPageAndClosesTheShell() throws Exception {
        // The server answers the vest request with this page on its own port, which should be
        // opened instead of the game.
        String vest = "https://127.0.0.1:" + GameServerStandIn.PORT + "/sdk/promo.html";
        GameServerStandIn.set("vest_result", vest);
        ActivityController<MainActivity> shell = buildShell().create().start().resume();
        MainActivity game = shell.get();
        // no idle on launch (setup() would run the main looper); then one task at a time until the vest answer
        // finishes the shell, which Android destroys before the game URL's answer lands
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Stops when the shell starts finishing or after 15 seconds, sleeping only when the looper
        // has nothing queued.
        for (long end = System.currentTimeMillis() + 15000; !game.isFinishing() && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
        }
        // Destroys the shell so the game URL answer, which still arrives, lands on a dead
        // activity.
        shell.pause().stop().destroy();
        waitFor("game url request", () -> requested("Getgameurl"));
        settle();
        // peek leaves the intent queued, so startedScreen below can still take it and build the
        // page.
        assertEquals(vest, shadowOf(game).peekNextStartedActivity().getStringExtra("webUrl"));
        startedScreen(game, ContainerActivity.class);
        assertTrue(GameHost.RecordingWebView.LOADS.contains(vest));
        assertTrue(game.isFinishing());
    }

    @Test
    public void opencpOrAFailedVestRequestLoadsNoGame() {
        // "opencp" as the vest answer must stop the launch: no game URL request, no game page, and
        // the shell stays open.
        GameServerStandIn.set("vest_result", "opencp");
        MainActivity game = launch();
        waitFor("vest request", () -> requests().stream().anyMatch(r -> "/api/config/launch".equals(r.get("path"))));
        settle();
        assertFalse(requested("Getgameurl") || gameLoaded() || game.isFinishing());

        Constant.iParam.setVestUrl("127.0.0.1:1"); // nothing listens there
        // Second case: the vest host cannot be reached. The received list is not cleared, so the
        // assertion below covers both launches.
        GameServerStandIn.set("vest_result", "");
        launch();
        settle();
        assertFalse(requested("Getgameurl") || gameLoaded());
    }

    @Test
    public void incompleteManifestParametersAnswerInitFail() {
        // An empty app key makes the manifest parameters incomplete, so init must answer initFail
        // without asking the server for its config.
        Constant.iParam.setAppKey("");
        launch().initSDK();
        waitForJs("initFail");
        assertFalse(requested("checkGameConfig") || js().stream().anyMatch(u -> u.contains("initSuc")));
    }

    @Test
    public void theThreeChecksSetTheConfigAndPagesAndCloseTheLoadingDialog() {
        // Sets the community switch the server reports, checked below in both the config bean and
        // the saved preference.
        GameServerStandIn.set("switch.community", "0");
        initialized();
        // The pages' base is taken from the server's answer: the /sdk/ path on its port over
        // https.
        assertEquals("https://127.0.0.1:" + GameServerStandIn.PORT + "/sdk/", UrlUtils.htmlUrl);
        assertEquals("0", Constant.appConfigBean.getCommunity());
        assertEquals("0", SharedPreferencesUtil.getData("sw_community", ""));
        assertEquals("1", SharedPreferencesUtil.getData("dist_version", "")); // the pages' archive was fetched and unpacked
        assertTrue(new File(Constant.DIST_PATH, Constant.DIST_NAME + "/html/selectPay.html").isFile());
        // The latest dialog is the loading dialog that initSDK showed, which must be closed once
        // the checks end.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        assertFalse(loading.isShowing());
    }

    @Test
    public void aWrongConfigSignLeavesInitUnfinishedUntilTheNetworkComesBack() {
        // The server now signs the config with a key different from the manifest's, so the config
        // check fails.
        GameServerStandIn.set("app_key.1001", "changed-on-the-server");
        MainActivity game = launch();
        game.initSDK();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is up right after initSDK returns, before any answer.
        assertTrue(loading.isShowing());
        waitFor("the checks to end", () -> !loading.isShowing());
        settle();
        // Both validity flags stay false, yet isLoadUI is set, and no initSuc reaches the page.
        assertFalse(Constant.isSdkParamValid || Constant.isGetAppConfig);
        assertTrue(Constant.isLoadUI);
        assertFalse(js().stream().anyMatch(u -> u.contains("initSuc")));

        // Restores the server's normal answers and forgets the failed requests before simulating
        // the network coming back.
        GameServerStandIn.reset();
        server.received.clear();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent back = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
        app.sendBroadcast(back); // the first broadcast is the one a registration gets at once
        settle();
        // The first broadcast must not restart the checks.
        assertFalse(requested("checkGameConfig"));
        // A second CONNECTIVITY_ACTION broadcast reruns the config and switch checks and finally
        // answers initSuc.
        app.sendBroadcast(back);
        waitForJs("initSuc");
        assertTrue(requested("checkGameConfig") && requested("enterGameSwitch"));
        // The recovery must not request the pages' update path.
        assertFalse(requests().stream().anyMatch(r -> GameServerStandIn.UPDATE_PATH.equals(r.get("path"))));
    }

    @Test
    public void levelNeedsALoginThenGoesByTheSavedReportType() {
        // Report type 1 is the one under which level events go to AppsFlyer.
        GameServerStandIn.set("report_type", "1");
        MainActivity game = initialized();
        // Before login the level is refused with a toast and no af_level event is sent.
        game.trackLevel(3);
        assertEquals(app.getString(R.string.please_login_first), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent("af_level").size());

        login(game, ALICE);
        waitForJs("loginSuc");
        // After login the report type from the server is saved as data_report_type, and the level
        // call depends on that saved value.
        waitFor("report type saved", () -> (Integer) SharedPreferencesUtil.getData("data_report_type", -1) == 1);
        game.trackLevel(7);
        // The event carries the level and the game id 1001 from the manifest.
        assertTrue(sent("af_level ").stream().anyMatch(e -> e.contains("level=7") && e.contains("game_id=1001")));
    }

    @Test
    public void roleIsReportedOncePerRoleId() {
        MainActivity game = initialized();
        login(game, ALICE);
        waitForJs("loginSuc");
        String role = "{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"3\",\"serverId\":\"s1\"}";
        game.trackRoleInfo(role);
        // A role counts as reported once location_upload_state_ plus its roleId is saved true.
        waitFor("role saved as reported", () -> (Boolean) SharedPreferencesUtil.getData("location_upload_state_r1", false));
        Map<String, String> report = requests().stream().filter(r -> "RoleInfoReport".equals(r.get("method"))).findFirst().get();
        assertEquals("r1", report.get("role_id"));
        assertEquals("hero", report.get("role_name"));
        // The report's user_id is the logged-in uid, 1234.
        assertEquals("1234", report.get("user_id"));
        // The same roleId again sends nothing; only a new roleId, r2 below, brings a second
        // RoleInfoReport.
        game.trackRoleInfo(role);
        settle();
        assertEquals(1, count("RoleInfoReport"));
        game.trackRoleInfo(role.replace("r1", "r2"));
        waitFor("second role", () -> count("RoleInfoReport") == 2);
    }

    @Test
    public void resumeRefreshesMessagesAndVolumeKeysChangeTheVolume() {
        MainActivity game = initialized();
        login(game, ALICE);
        waitForJs("loginSuc");
        // The server now reports 3 unread messages; pausing and resuming the shell fetches them
        // into Constant.numOfMsg.
        GameServerStandIn.set("unread_num", "3");
        game.onPause();
        game.onResume();
        waitFor("unread messages", () -> Constant.numOfMsg == 3);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // From 5, one volume-up press gives 6 and two volume-down presses give 4, one step per
        // key.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void privacyPolicyIsFetchedAndShownUntilOk() {
        MainActivity game = launch();
        // Slot 0 holds the fetched policy and slot 1 the policy passed back when the user presses
        // OK.
        PrivacyPolicy[] got = new PrivacyPolicy[2];
        GameSdk.HUOWU_SDK.getPrivacyPolicy(game, new GetPrivacyPolicyListener() {
            @Override
            public void getPrivacyPolicySuccess(PrivacyPolicy policy) {
                got[0] = policy;
            }

            @Override
            public void getPrivacyPolicyFail(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        waitFor("policy", () -> got[0] != null);
        PrivacyPolicyManager.showWhiteDialog(game, got[0], p -> got[1] = p);
        Dialog white = ShadowDialog.getLatestDialog();
        assertTrue(white instanceof CommomDialog && white.isShowing());
        assertEquals("Privacy Policy", ((TextView) white.findViewById(R.id.tv_policy_title)).getText().toString());
        white.cancel(); // closed without OK: shown again next time
        PrivacyPolicyManager.showNativeDialog(game, got[0], p -> got[1] = p);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Pressing OK passes the same policy object back to the listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(got[0], got[1]);

        // Counts the policy dialogs shown so far; after OK, neither style shows again, even with a
        // null listener.
        long shown = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog || d instanceof CommomDialog).count();
        PrivacyPolicyManager.showNativeDialog(game, got[0], null);
        PrivacyPolicyManager.showWhiteDialog(game, got[0], null);
        assertEquals(shown, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog || d instanceof CommomDialog).count());
    }

    @Test
    public void eventsGoByReportTypeAndInstallIsReportedOnce() {
        // Report type 1 sends the install and active events through AppsFlyer.
        GameServerStandIn.set("report_type", "1");
        MainActivity game = initialized();
        // Init reports the install once and saves send_app_install, together with one af_active,
        // one install event and one ReportUserInfo request.
        waitFor("install report saved", () -> (Boolean) SharedPreferencesUtil.getData("send_app_install", false));
        waitFor("active event", () -> sent("af_active ").size() == 1);
        assertEquals(1, sent("install ").size());
        assertEquals(1, count("ReportUserInfo"));

        // With no type given, the saved report type sends the event through AppsFlyer.
        StatisticsManager.uploadLaunchEvent("af_launch", null, null, null);
        assertEquals(1, sent("af_launch ").size());
        String[] failure = new String[1];
        UploadListener listener = new UploadListener() {
            public void onSuccess(String s) {
                throw new AssertionError(s);
            }

            public void onFailure(String s) {
                failure[0] = s;
            }

            public void onError(String s) {
                throw new AssertionError(s);
            }
        };
        // Type 2 sends nothing to AppsFlyer and reports no failure.
        StatisticsManager.uploadLaunchEvent("af_facebook", null, listener, 2);
        assertNull(failure[0]);
        // Type 0 sends nothing and calls onFailure with a message naming the event.
        StatisticsManager.uploadLaunchEvent("af_nowhere", null, listener, 0);
        assertEquals(0, sent("af_facebook").size() + sent("af_nowhere").size());
        assertTrue(failure[0], failure[0].contains("af_nowhere"));

        server.received.clear();
        // A second init asks Platformswitch again, but the saved install flag keeps ReportUserInfo
        // and the install event from repeating.
        game.initSDK();
        waitFor("report type asked again", () -> requested("Platformswitch"));
        settle();
        assertEquals(0, count("ReportUserInfo"));
        assertEquals(1, sent("install ").size());
    }

    @Test
    public void locationAlwaysFails() {
        int[] code = {0};
        // The listener is called before getCurrentLocation returns, with code -1.
        GameSdk.HUOWU_SDK.getCurrentLocation(app, (c, message) -> code[0] = c);
        assertEquals(-1, code[0]);
    }

    @Test
    public void manifestParametersAreReadByName() {
        // Reads the manifest meta-data by name; the vest URL is the local server's address, and a
        // null context gives null.
        SdkParam p = SdkParam.readMetaData(app);
        assertEquals("1001", p.getGameId());
        assertEquals("h5gameappkey", p.getAppKey());
        assertEquals("en", p.getCountry());
        assertEquals(app.getString(R.string.sdk_country_id), p.getCountry_id());
        assertEquals(app.getString(R.string.sdk_version_name), p.getVersionName());
        assertEquals("127.0.0.1:18931", p.getVestUrl());
        assertTrue(p.isOnLine() && p.isSdkParamComplete());
        assertNull(SdkParam.readMetaData(null));
    }
}
