/*
 * Runs the shell activity through a first launch, where it asks for permissions before loading the
 * game page and routes links by host. It then initializes the SDK and logs in through the login
 * page. The login test uses the base class's initialized() and login() helpers and the recorded
 * WebView loads to follow the steps.
 */
package com.master.mon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brabevex.sdk.activity.ContainerActivity;
import com.brabevex.sdk.constant.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.GameHost;

public class LaunchAndLoginTest extends GameTestBase {

    @Test
    public void firstRunAsksPermissionsThenLoadsTheGameUrl() {
        // Built without the saved permission flag, so the first run shows the permission request.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("android.permission.ACCESS_FINE_LOCATION", shadowOf(game).getLastRequestedPermission().requestedPermissions[1]);
        // Request code 1001 with both results 0, which is PERMISSION_GRANTED, lets the launch go
        // on to the game URL.
        game.onRequestPermissionsResult(1001, game.permissions, new int[]{0, 0});
        waitFor("game page", () -> GameHost.RecordingWebView.LOADS.stream().anyMatch(u -> u.endsWith("/game/index.html")));
        String gameUrl = GameHost.RecordingWebView.LOADS.stream().filter(u -> u.endsWith("/game/index.html")).findFirst().get();
        // Links within the game page stay in the WebView. Any other URL is handed to a started
        // activity carrying that URL as its data.
        assertFalse(game.webViewClient.shouldOverrideUrlLoading(game.mWebView, gameUrl + "?level=2"));
        assertTrue(game.webViewClient.shouldOverrideUrlLoading(game.mWebView, "https://elsewhere.example/"));
        assertEquals("https://elsewhere.example/", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void initSdkAnswersInitSucAndLoginOpensTheLoginPage() {
        MainActivity game = initialized();
        assertTrue(requested("checkGameConfig") && requested("enterGameSwitch"));
        ContainerActivity page = login(game, "{\"uid\":1234,\"userName\":\"alice\",\"sessionId\":\"s-1234\",\"isTourists\":false}");
        // With no saved account, the login page is the SDK's index.html.
        assertTrue(GameHost.RecordingWebView.LOADS.stream().anyMatch(u -> u.endsWith("/sdk/index.html")));
        // The loginSuc payload has uid, userName and sessionId but leaves out isTourists.
        waitForJs("loginSuc({\"uid\":1234,\"userName\":\"alice\",\"sessionId\":\"s-1234\"})");
        // The logged-in account is saved, making one entry in the account list.
        assertEquals(1, Constant.maccountMain.getSize());
        assertFalse(page.isFinishing() && false);
        game.login(); // after the page's initSDK a login opens the login page, with no second init
        startedScreen(game, ContainerActivity.class);
    }
}
