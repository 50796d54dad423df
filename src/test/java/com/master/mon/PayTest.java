/*
 * Drives the game's pay calls under Robolectric against GameServerStandIn and
 * BillingServiceStandIn, checking the pay way the server picks, how a Play purchase is checked and
 * consumed, how the pay-select page hands its result to the game, and which bad inputs or signs
 * stop a pay. Each test logs in first through loggedIn. The @Before step registers billing and
 * gives the server the billing service's own public key, so purchase signatures verify until a
 * test replaces that key. Orders the pay places are read back from server.orders.
 */
package com.master.mon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.brabevex.sdk.GameCenter;
import com.brabevex.sdk.GameSdk;
import com.brabevex.sdk.activity.ContainerActivity;
import com.brabevex.sdk.bean.RoleBean;
import com.brabevex.sdk.bean.WallerProduct;
import com.brabevex.sdk.constant.ErrorEnum;
import com.brabevex.sdk.constant.NetErrorEnum;
import com.brabevex.sdk.listener.IWalletPrepareListener;
import com.brabevex.sdk.pay.googlepay.GooglePayListener;

import org.junit.Before;
import org.junit.Test;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import standin.GameHost;
import standin.GameServerStandIn;

/** The game's pay(json): the pay way, the Play purchase, the pay-select page, and what stops a pay. */
public class PayTest extends GameTestBase {
    /**
     * One complete order in the game's pay JSON. Bad orders are made from it by string
     * replacement: replacing gem_099 with an empty string empties productId, and replacing "USD"
     * empties currencyNum, so those values must stay unique substrings of it.
     */
    private static final String ORDER = "{\"cpOrderNo\":\"cp-1\",\"customInfo\":\"\",\"productId\":\"gem_099\",\"amount\":0.99,"
            + "\"subject\":\"60 gems\",\"remark\":\"gems\",\"currencyNum\":\"USD\",\"serverId\":\"1\",\"serverName\":\"s1\","
            + "\"roleId\":\"r1\",\"roleName\":\"alice\",\"roleLevel\":3,\"gameName\":\"game\"}";
    /**
     * The billing service registered for this test; its getPurchases list shows whether a purchase
     * has been consumed.
     */
    private BillingServiceStandIn play;
    /**
     * developerPayload of the last purchase screen played, null before the first. buy waits for a
     * screen whose payload differs from it, so a second pay in one test is matched to its own new
     * screen and not the previous one.
     */
    private String lastPayload;

    @Before
    public void playInstalled() {
        play = BillingServiceStandIn.register(app);
        // The server's licence key is the billing service's key, so purchases verify unless a test
        // sets another key, as the first test does at its end.
        GameServerStandIn.set("play_license_key", BillingServiceStandIn.publicKey());
    }

    /**
     * Logs in a real account (isTourists false) after initializing, and waits for loginSuc so the
     * pay calls that follow run with a session.
     */
    private MainActivity loggedIn() {
        MainActivity game = initialized();
        login(game, "{\"uid\":1234,\"userName\":\"alice\",\"sessionId\":\"s-1234\",\"isTourists\":false}");
        waitForJs("loginSuc");
        return game;
    }

    /** Plays the new Play purchase screen, which carries the order the pay placed; returns that order. */
    private Map<String, String> buy(MainActivity game) {
        // Both parts are needed: a screen must exist, and its payload must be new, or a second pay
        // would read the first pay's screen.
        waitFor("Play purchase screen", () -> BillingServiceStandIn.lastPurchaseScreen(game) != null
                && !BillingServiceStandIn.lastPurchaseScreen(game).getStringExtra("developerPayload").equals(lastPayload));
        Intent screen = BillingServiceStandIn.lastPurchaseScreen(game);
        assertEquals("gem_099", screen.getStringExtra("sku"));
        lastPayload = screen.getStringExtra("developerPayload");
        // Whether the answered purchase comes back paid follows BillingServiceStandIn.paid.
        BillingServiceStandIn.answerPurchase(game);
        // The payload the screen carried is the key under which the server stored the order.
        return server.orders.get(lastPayload);
    }

    /**
     * Three pays on one login: an unpaid purchase fails without a check, a paid one is checked,
     * consumed and succeeds, and a purchase signed with a key the server does not hold fails.
     */
    @Test
    public void playPurchaseUnpaidFailsAndPaidIsCheckedConsumedAndSucceeds() throws Exception {
        MainActivity game = loggedIn();
        game.pay(ORDER);
        Map<String, String> unpaid = buy(game);
        waitForJs("payFail()");
        assertEquals("cp-1", unpaid.get("cpOrderNo"));
        assertEquals("99", unpaid.get("payWay"));
        assertEquals("false", unpaid.get("paid"));
        // The unpaid purchase is not sent to googlePayCheck and no paySuc reaches the game.
        assertFalse(requested("googlePayCheck") || js().contains("javascript:H5GameCallBack.paySuc()"));

        // From here on the billing service answers purchases as paid.
        BillingServiceStandIn.paid = true;
        game.pay(ORDER);
        Map<String, String> paid = buy(game);
        waitForJs("paySuc()");
        assertEquals("true", paid.get("paid"));
        // Polls the owned inapp purchases until the list is empty, which is how a consumed
        // purchase shows.
        waitFor("purchase consumed", () -> play.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());

        // the game's licence key is another one: the purchase's signature fails in the app and on the server
        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
        // A new 1024-bit RSA public key, Base64 of its X.509 encoding like the key set in @Before,
        // becomes the licence key.
        keys.initialize(1024);
        GameServerStandIn.set("play_license_key", Base64.getEncoder().encodeToString(keys.generateKeyPair().getPublic().getEncoded()));
        game.pay(ORDER);
        Map<String, String> forged = buy(game);
        // Two payFail calls in all: the unpaid first pay's and this one.
        waitFor("second payFail", () -> js().stream().filter("javascript:H5GameCallBack.payFail()"::equals).count() == 2);
        assertEquals("false", forged.get("paid"));
        synchronized (server.received) {
            // Two checks: the paid purchase's and this one's; the unpaid purchase added none. Read
            // under the lock the tests use for server.received.
            assertEquals(2, server.received.stream().filter(r -> "googlePayCheck".equals(r.get("method"))).count());
        }
    }

    @Test
    public void otherPayWayOpensThePaySelectPageWhoseResultReachesTheGame() {
        // With pay_way 2 the pay opens the pay-select page in a ContainerActivity instead of a
        // Play purchase.
        GameServerStandIn.set("pay_way", "2");
        MainActivity game = loggedIn();
        game.pay(ORDER);
        waitFor("pay-select page", () -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity page = startedScreen(game, ContainerActivity.class);
        assertTrue(GameHost.RecordingWebView.LOADS.stream().anyMatch(u -> u.endsWith("/sdk/html/selectPay.html")));
        // The pay call alone places no order.
        assertTrue(server.orders.isEmpty());
        // Result code 0 reaches the game as paySuc and finishes the page; code 3 below reaches it
        // as payFail.
        page.payResult(0, "paid");
        waitForJs("paySuc()");
        assertTrue(page.isFinishing());

        game.pay(ORDER);
        waitFor("pay-select page", () -> shadowOf(game).peekNextStartedActivity() != null);
        startedScreen(game, ContainerActivity.class).payResult(3, "cancelled");
        waitForJs("payFail()");
    }

    @Test
    public void noPayWayOrAWrongSignFailsThePay() {
        MainActivity game = loggedIn();
        List<Integer> codes = new ArrayList<>();
        // Records every code in call order, success or fail, so the list size counts the answers
        // and each index is one pay.
        GooglePayListener listener = new GooglePayListener() {
            @Override
            public void onSuccess(int code, String msg) {
                codes.add(code);
            }

            @Override
            public void onFail(int code, String msg) {
                codes.add(code);
            }
        };
        // An empty pay way from the server fails the pay with NO_MATCH_PAYWAY.
        GameServerStandIn.set("pay_way", "");
        GameCenter.pay(order().build(), listener);
        waitFor("no pay way", () -> codes.size() == 1);
        assertEquals(ErrorEnum.NO_MATCH_PAYWAY.getErrorCode(), (int) codes.get(0));

        // the server knows the game by another app key: the pay sign and the public sign are refused
        GameServerStandIn.set("pay_way", "1");
        // The key is set under 1001, the game id getGameConfig reports, so the server signs with a
        // key the app does not hold.
        GameServerStandIn.set("app_key.1001", "another-key");
        GameCenter.pay(order().build(), listener);
        waitFor("pay sign refused", () -> codes.size() == 2);
        assertEquals(NetErrorEnum.RESPONSE_SIGN_ERROR.getErrorCode(), (int) codes.get(1));
        // The wallet prepare call is refused the same way, reaching failToPrepareWallet with
        // RESPONSE_SIGN_ERROR.
        GameSdk.HUOWU_SDK.startWalletPay(game, order().build(), new IWalletPrepareListener() {
            @Override
            public void successToPrepareWallet(WallerProduct product) {
                codes.add(0);
            }

            @Override
            public void failToPrepareWallet(int code, String message) {
                codes.add(code);
            }
        });
        waitFor("public sign refused", () -> codes.size() == 3);
        assertEquals(NetErrorEnum.RESPONSE_SIGN_ERROR.getErrorCode(), (int) codes.get(2));
        // Neither refused pay left an order on the server.
        assertTrue(server.orders.isEmpty());
    }

    /**
     * Each bad input throws IllegalArgumentException at once, and afterwards no pay-way, order or
     * role request has been made.
     */
    @Test
    public void missingParamsSendNothing() {
        MainActivity game = loggedIn();
        assertThrows(IllegalArgumentException.class, () -> game.pay(ORDER.replace("gem_099", "")));
        assertThrows(IllegalArgumentException.class, () -> game.pay(ORDER.replace("\"USD\"", "\"\"")));
        // The order builder refuses a negative amount and a null customInfo.
        assertThrows(IllegalArgumentException.class, () -> order().setAmount(-1).build());
        assertThrows(IllegalArgumentException.class, () -> order().setCustomInfo(null).build());
        // An empty roleName in the role JSON is refused.
        assertThrows(IllegalArgumentException.class, () -> game.trackRoleInfo("{\"roleId\":\"r1\",\"roleName\":\"\",\"roleLevel\":\"3\",\"serverId\":\"1\"}"));
        // A RoleBean built from only role id, name and level is refused too.
        assertThrows(IllegalArgumentException.class, () -> new RoleBean.RoleBuilder().setMroleid("r1").setMroleName("alice").setMrolelevel("3").build());
        // Lets pending work run so a request sent late would still show in the check below.
        settle();
        assertFalse(requested("getPayWay") || requested("addOrderInfo") || requested("RoleInfoReport"));
    }
}
