/*
 * Tests the Facebook share from screenshot upload to reward and its failures, then what pages in a
 * ContainerActivity do: the text input screen, Facebook and Google logins, signing data that the
 * test posts to the server itself, the pay page, and closing. Other apps' screens are played
 * through Robolectric: the test takes the intent a screen was started with and hands a result back
 * with receiveResult, as Android would. Server requests are read from server.received, the last
 * one per method, and report events from AppsFlyer's sent-event list, which loggedIn clears before
 * logging in. Web view loads are read from GameHost.RecordingWebView.LOADS.
 */
package com.master.mon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;
import com.brabevex.sdk.activity.ContainerActivity;
import com.brabevex.sdk.activity.EditTextActivity;
import com.brabevex.sdk.activity.FBLoginActivity;
import com.brabevex.sdk.activity.GoogleLoginActivity;
import com.brabevex.sdk.activity.PayWebViewActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import standin.GameHost;
import standin.GameServerStandIn;

public class ShareAndPagesTest extends GameTestBase {
    private static final String USER = "{\"uid\":1234,\"userName\":\"alice\",\"sessionId\":\"s-1234\",\"isTourists\":false}";
    /**
     * shareEvent e1 and shareCallinfo c1 reach the server as share_event and callinfo in the
     * requests checked below.
     */
    private static final String SHARE = "{\"roleId\":\"r1\",\"roleName\":\"alice\",\"serverId\":\"1\",\"shareEvent\":\"e1\",\"shareCallinfo\":\"c1\"}";

    /** Logged in, with AppsFlyer as the saved report type so the share events can be seen. */
    private MainActivity loggedIn() {
        GameServerStandIn.set("report_type", "1");
        // Cleared before login so only events from this test are seen.
        AppsFlyerLib.getInstance().getSentEvents().clear();
        MainActivity game = initialized();
        login(game, USER);
        waitForJs("loginSuc");
        // An af_active event shows the report type has been saved, so the share events that follow
        // land in the same list.
        waitFor("report type saved", () -> AppsFlyerLib.getInstance().getSentEvents().stream().anyMatch(e -> e.startsWith("af_active")));
        return game;
    }

    private void installFacebook() {
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        // Registers com.facebook.katana with the shadow package manager; without it the share
        // stops at the please install Facebook APP toast.
        shadowOf(app.getPackageManager()).installPackage(fb);
    }

    /** The game shares; Facebook's share screen (another app's) is started for a result. */
    private static Intent share(MainActivity game) {
        game.fbShare(SHARE);
        // Waits for an activity started for a result whose component is FacebookActivity; getNext
        // below takes it, so a second share waits for its own screen.
        waitFor("Facebook's share screen", () -> shadowOf(game).peekNextStartedActivityForResult() != null
                && "com.facebook.FacebookActivity".equals(shadowOf(game).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    /** Facebook's share screen answers; Android hands it to the game's onActivityResult. */
    private static void shareAnswer(MainActivity game, Intent share, Bundle posted, FacebookException error) {
        // No error means RESULT_OK with the posted bundle; an error means RESULT_CANCELED.
        // NativeProtocol builds the result intent for the share intent, and idling lets the game's
        // callbacks run.
        shadowOf(game).receiveResult(share, error == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(share, posted, error));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, String> request(String method) {
        synchronized (server.received) {
            // reduce keeps the later of each pair, giving the last request with this method, or
            // null when there is none.
            return server.received.stream().filter(r -> method.equals(r.get("method"))).reduce((a, b) -> b).orElse(null);
        }
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A page posts its enveloped data to the server as a form. */
    private static JSONObject post(String json) throws Exception {
        StringBuilder form = new StringBuilder();
        JSONObject data = new JSONObject(json);
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(k, "UTF-8")).append('=')
                    .append(URLEncoder.encode(data.getString(k), "UTF-8"));
        }
        // setDoOutput and writing a body make HttpURLConnection send a POST to the server's
        // api.php.
        HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:" + GameServerStandIn.PORT + "/api.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The reply body is parsed as JSON; callers check its errorCode.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static String lastLoad() {
        return GameHost.RecordingWebView.LOADS.get(GameHost.RecordingWebView.LOADS.size() - 1);
    }

    /** The screen the page started has finished; Android hands its result back to the page. */
    private static void answerPage(ContainerActivity page, Activity screen) {
        // The screen must have finished. Its result code and intent reach the page keyed by the
        // intent that started the screen.
        assertTrue(screen.isFinishing());
        shadowOf(page).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void fbShareUploadsTheScreenshotSharesItsUrlAndDeliversTheReward() throws Exception {
        MainActivity game = loggedIn();
        installFacebook();
        Intent share = share(game);
        // The shared link, read from the params inside the Facebook protocol's method arguments.
        String href = share.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getBundle("params").getString("href");
        assertEquals("e1", request("getshareUrl").get("share_event"));
        byte[] shot = get(href); // the server serves the uploaded picture under the URL it returned
        // The bytes start with FF D8, the start of a JPEG image.
        assertTrue((shot[0] & 0xff) == 0xff && (shot[1] & 0xff) == 0xd8);
        Bundle posted = new Bundle();
        posted.putString("post_id", "p1");
        shareAnswer(game, share, posted, null);
        waitForJs("fbShareSuccess()");
        waitFor("reward", () -> requested("shareDelivery"));
        Map<String, String> reward = request("shareDelivery");
        // Four fields joined in one string so one assertion compares them: callinfo, roleId,
        // serverId, share_event.
        assertEquals("c1 r1 1 e1", reward.get("callinfo") + " " + reward.get("roleId") + " " + reward.get("serverId") + " " + reward.get("share_event"));
        // The toast text is compared exactly as the app shows it.
        waitFor("reward toast", () -> "分享奖励获取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppsFlyerLib.getInstance().getSentEvents().stream().anyMatch(e -> e.startsWith("af_share_success")));
    }

    @Test
    public void fbShareWithoutTheAppOrUnsharedFails() {
        MainActivity game = loggedIn();
        // Cleared so the af_share_failed found below belongs to this share.
        AppsFlyerLib.getInstance().getSentEvents().clear();
        game.fbShare(SHARE);
        settle();
        assertEquals("please install Facebook APP", ShadowToast.getTextOfLatestToast());
        assertTrue(AppsFlyerLib.getInstance().getSentEvents().stream().anyMatch(e -> e.startsWith("af_share_failed")));
        // Matching fbShare catches every fbShare callback, so the game was told nothing at all.
        assertFalse(requested("getshareUrl") || js().stream().anyMatch(u -> u.contains("fbShare")));

        installFacebook();
        shareAnswer(game, share(game), null, new FacebookOperationCanceledException());
        waitForJs("fbShareCancel()");
        shareAnswer(game, share(game), null, new FacebookException("share failed"));
        waitForJs("fbShareFailure()");
        // Neither failed share asked for a reward.
        assertFalse(requested("shareDelivery") || js().stream().anyMatch(u -> u.contains("fbShareSuccess")));
        GameServerStandIn.set("app_key.1001", "changed-on-the-server"); // the upload is refused (sign error)
        game.fbShare(SHARE);
        // Two fbShareFailure calls: the earlier error answer and the refused upload.
        waitFor("second failure", () -> js().stream().filter(u -> u.contains("fbShareFailure()")).count() == 2);
    }

    @Test
    public void pageTextInputAndThirdPartyLoginsAnswerThePage() throws Exception {
        ContainerActivity page = startedScreen(initialized(), ContainerActivity.class);

        // The val field fills the input, so the field reads bob when the screen opens.
        page.editText("{\"type\":\"text\",\"placeholder\":\"name\",\"maxLength\":12,\"val\":\"bob\"}");
        EditTextActivity edit = startedScreen(page, EditTextActivity.class);
        // The field is the first child of the first child of the content view.
        EditText field = (EditText) ((ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("bob", field.getText().toString());
        field.setText("bob2 ");
        // The trailing space typed here is gone in the editContent result.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        answerPage(page, edit);
        assertTrue(js().contains("javascript:H5APICallBack.editContent(\"bob2\")"));
        // Without val the field starts empty; the back key, sent before the input method sees it,
        // also ends the input and returns the text.
        page.editText("{\"type\":\"text\",\"maxLength\":10}");
        edit = startedScreen(page, EditTextActivity.class);
        ((EditText) edit.getWindow().getCurrentFocus()).setText("carol");
        edit.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        answerPage(page, edit);
        assertTrue(js().contains("javascript:H5APICallBack.editContent(\"carol\")"));

        // Facebook login opens FBLoginActivity, whose web view loads Facebook's OAuth dialog.
        page.facebookLogin();
        FBLoginActivity fb = startedScreen(page, FBLoginActivity.class);
        assertTrue(lastLoad().startsWith("https://www.facebook.com/v2.8/dialog/oauth?client_id=100000000000001&"));
        // the person signs in on Facebook's page: its redirect reaches the page's client, which asks the Graph API for the profile
        WebView login = fb.findViewById(fb.getResources().getIdentifier("webView1", "id", fb.getPackageName()));
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "https://www.facebook.com/connect/login_success.html"
                + "#access_token=EAAnotissued&expires_in=5183999"); // the Graph API refuses the token: the screen closes
        // The refused token closes the screen and no facebookLoginResult reaches the page.
        waitFor("refused profile", fb::isFinishing);
        answerPage(page, fb);
        assertFalse(js().stream().anyMatch(u -> u.contains("facebookLoginResult")));
        page.facebookLogin();
        fb = startedScreen(page, FBLoginActivity.class);
        login = fb.findViewById(fb.getResources().getIdentifier("webView1", "id", fb.getPackageName()));
        // A token from server.facebookToken is one the Graph API accepts, so the profile comes
        // back.
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "https://www.facebook.com/connect/login_success.html"
                + "#access_token=" + server.facebookToken("Bob") + "&expires_in=5183999");
        waitFor("Facebook profile", fb::isFinishing);
        answerPage(page, fb);
        // The result carries the Facebook id the server holds for Bob as token and the profile
        // name as nickname.
        assertTrue(js().contains("javascript:H5APICallBack.facebookLoginResult({\"token\":\"" + server.facebookIds.get("Bob") + "\",\"nickname\":\"Bob\"})"));

        page.googleLogin();
        GoogleLoginActivity google = startedScreen(page, GoogleLoginActivity.class);
        // GoogleLoginActivity starts Google's sign-in screen for a result.
        Intent signIn = shadowOf(google).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());
        // A success status and an account built by zaa from JSON, its expirationTime one hour
        // ahead in epoch seconds so the account is not expired.
        Intent account = new Intent().putExtra("googleSignInStatus", new Status(0)).putExtra("googleSignInAccount",
                GoogleSignInAccount.zaa("{\"id\":\"7\",\"email\":\"bob@example.com\",\"displayName\":\"bob\",\"expirationTime\":\""
                        + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[\"email\"],\"obfuscatedIdentifier\":\"b\"}"));
        shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, account);
        shadowOf(Looper.getMainLooper()).idle();
        answerPage(page, google);
        // The email is passed as both token and nickname.
        assertTrue(js().contains("javascript:H5APICallBack.googleLoginResult({\"token\":\"bob@example.com\",\"nickname\":\"bob@example.com\"})"));
    }

    @Test
    public void pageSignsItsDataOpensThePayPageAndCloses() throws Exception {
        MainActivity game = initialized();
        ContainerActivity loginPage = startedScreen(game, ContainerActivity.class);
        // The login page's signed enterGameSwitch request is accepted with errorCode 0.
        assertEquals(0, post(loginPage.getEnvelopedData("{\"method\":\"enterGameSwitch\"}")).getInt("errorCode"));
        loginPage.login(USER);
        waitForJs("loginSuc");

        GameServerStandIn.set("pay_way", "2");
        game.pay("{\"cpOrderNo\":\"cp-1\",\"productId\":\"gem_60\",\"amount\":0.99,\"subject\":\"60 gems\",\"remark\":\"r\","
                + "\"currencyNum\":\"60\",\"serverId\":\"1\",\"serverName\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"alice\",\"gameName\":\"g\"}");
        waitFor("pay-select page", () -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity paySelect = startedScreen(game, ContainerActivity.class);
        // The page's payType 2 is joined with the pending pay's cpOrderNo and productId, the
        // login's sessionId s-1234, and the method addOrderInfo.
        JSONObject order = new JSONObject(paySelect.getEnvelopedData("{\"payType\":\"2\"}"));
        assertEquals("cp-1 gem_60 s-1234 addOrderInfo 2", order.getString("cpOrderNo") + " " + order.getString("productId")
                + " " + order.getString("sessionId") + " " + order.getString("method") + " " + order.getString("payType"));
        // Posting it as the page would places the order the pay call itself did not.
        assertEquals(0, post(order.toString()).getInt("errorCode"));
        assertEquals("cp-1", server.orders.values().iterator().next().get("cpOrderNo"));

        paySelect.openPayPage("https://127.0.0.1:18931/sdk/pay.html");
        PayWebViewActivity payPage = startedScreen(paySelect, PayWebViewActivity.class);
        // The pay page loads exactly the URL it was given.
        assertEquals("https://127.0.0.1:18931/sdk/pay.html", lastLoad());
        assertFalse(GameHost.RecordingWebView.debuggable); // not a debuggable build
        // A key other than back leaves the pay page open; back finishes it.
        payPage.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(payPage.isFinishing());
        payPage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(payPage.isFinishing());

        paySelect.close();
        // Idled so the finish posted by close has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paySelect.isFinishing());
    }
}
