/*
 * Drives wallet payment end to end on Robolectric. It covers wallet info, the install prompt when
 * the wallet app is missing, recording the order, launching its pay screen, and reading the order
 * state back. WalletManager is one shared instance, so the @Before method resets its fields and
 * wallet state before every test. A Robolectric shadow decides whether Play services are reported
 * present. Listener callbacks append products, codes or PayEnum values to heard, and the tests
 * compare them in order.
 */
package com.brabevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.brabevex.sdk.bean.PayParam;
import com.brabevex.sdk.bean.WallerProduct;
import com.brabevex.sdk.bean.WalletEntity;
import com.brabevex.sdk.constant.ErrorEnum;
import com.brabevex.sdk.constant.PayEnum;
import com.brabevex.sdk.listener.CheckPayStateListener;
import com.brabevex.sdk.listener.IGetWalletInfoListener;
import com.brabevex.sdk.listener.IWalletLaunchListener;
import com.brabevex.sdk.listener.IWalletPrepareListener;
import com.brabevex.sdk.manager.BootObserver;
import com.brabevex.sdk.manager.WalletManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.master.mon.GameTestBase;
import com.master.mon.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.GameServerStandIn;
import standin.WalletAppStandIn;

/** Wallet pay: the wallet info, the install dialog, the order in the wallet app's table, the launch and its answer. */
@Config(shadows = WalletPayTest.PlayServices.class)
public class WalletPayTest extends GameTestBase {
    private static final WalletManager WALLET = WalletManager.WALLET_MANAGER;
    private final List<Object> heard = new ArrayList<>();

    /** Play services on the device (Robolectric has none): present only when a test says so. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * Static because Robolectric creates shadow instances itself; tests switch it on, and
         * walletOff sets it back to false.
         */
        static boolean present;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return present ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
        }
    }

    @Before
    public void walletOff() throws Exception {
        PlayServices.present = false;
        // Sets the server's play_license_key to "licence", the key the second test's product also
        // carries. The two WalletManager fields after it are cleared by reflection, so values from
        // an earlier test do not carry over.
        GameServerStandIn.set("play_license_key", "licence");
        set(WALLET, "mContentResolver", null);
        set(WALLET, "mRequesting", false);
        WALLET.setWalletState(false);
    }

    private final IWalletPrepareListener prepared = new IWalletPrepareListener() {
        @Override
        public void successToPrepareWallet(WallerProduct product) {
            heard.add(product);
        }

        @Override
        public void failToPrepareWallet(int code, String message) {
            heard.add(code);
        }
    };
    private final IWalletLaunchListener launched = new IWalletLaunchListener() {
        @Override
        public void successToLaunch(WallerProduct product) {
            heard.add("launched");
        }

        @Override
        public void failToLaunch(int code, String message) {
            heard.add(code);
        }
    };
    private final CheckPayStateListener state = new CheckPayStateListener() {
        @Override
        public void paySuccess() {
            heard.add(PayEnum.SUCCESS);
        }

        @Override
        public void payCancel() {
            heard.add(PayEnum.CANCEL);
        }

        @Override
        public void payFail() {
            heard.add(PayEnum.FAIL);
        }
    };

    /**
     * Initialises the game, logs in as a non-tourist user and waits until the page's loginSuc
     * callback runs.
     */
    private MainActivity loggedIn() {
        MainActivity game = initialized();
        login(game, "{\"uid\":1234,\"userName\":\"alice\",\"sessionId\":\"s-1234\",\"isTourists\":false}");
        waitForJs("loginSuc");
        return game;
    }

    /** The wallet app's pay screen that the SDK started gives the order this state; then the game checks it. */
    private Object answerAndCheck(Intent screen, WallerProduct product, PayEnum answer) {
        // heard is cleared after the answer, so the result comes only from checkPayState: its
        // first callback, or null when it calls none.
        assertEquals(1, WalletAppStandIn.answer(app, screen, answer));
        heard.clear();
        WALLET.checkPayState(app, product, state);
        return heard.isEmpty() ? null : heard.get(0);
    }

    @Test
    public void walletPayInstallsTheWalletRecordsTheOrderLaunchesItAndReadsItsAnswer() {
        MainActivity game = loggedIn();
        PayParam order = order().build();
        // No wallet app is installed yet, so starting the pay shows an install dialog instead of
        // preparing the order.
        GameSdk.HUOWU_SDK.startWalletPay(game, order, prepared);
        waitFor("install dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog opens the store page for the wallet package and starts
        // BootObserver, and no prepare callback has fired yet.
        assertEquals(Uri.parse("market://details?id=com.example.wallet"), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(BootObserver.INSTALL_OBSERVER.isObserved());
        assertTrue(heard.isEmpty());

        WalletAppStandIn.install(app);
        // The ADDED broadcast for the wallet package resumes the pending pay: the order is
        // prepared, observing stops, and the server's order gets payment_channel 100.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.wallet")));
        waitFor("order prepared", () -> !heard.isEmpty());
        WallerProduct product = (WallerProduct) heard.get(0);
        assertFalse(BootObserver.INSTALL_OBSERVER.isObserved());
        assertEquals("100", server.orders.get(product.getOrderNo()).get("payment_channel"));
        assertEquals("gem_099", product.getWallerProductId());

        heard.clear();
        PlayServices.present = true;
        // With Play services present and the wallet installed, the launch reports success at once
        // and starts the wallet's PayActivity, with the order number in the google_wallet_extra
        // bundle.
        WALLET.openGoogleWallet(game, order, product, launched);
        assertEquals("launched", heard.get(0));
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals("com.example.wallet.PayActivity", screen.getComponent().getClassName());
        assertEquals(product.getOrderNo(), screen.getBundleExtra("google_wallet_extra").getString("google_wallet_extra_order_no"));
        // The answer is read only in wallet state, and a final SUCCESS turns that state off.
        WALLET.setWalletState(true);
        assertEquals(PayEnum.SUCCESS, answerAndCheck(screen, product, PayEnum.SUCCESS));
        assertFalse(WALLET.isWalletState());
    }

    @Test
    public void orderStatesAndLaunchChecks() {
        MainActivity game = loggedIn();
        WALLET.getWalletInfo(app, new IGetWalletInfoListener() {
            @Override
            public void getInfoSuccess(WalletEntity entity) {
                heard.add(entity.getPkgName());
            }

            @Override
            public void getInfoFail(int errorCode, String errorMsg) {
                heard.add(errorCode);
            }
        });
        // heard.remove returns true once the package name arrives and also removes it, leaving
        // heard empty for the exact list check below.
        waitFor("wallet info", () -> heard.remove("com.example.wallet"));
        PayParam order = order().build();
        WallerProduct product = new WallerProduct("licence", "GP1001sdk41", "gem_099");

        // The first launch fails on missing Play services and the second on the uninstalled
        // wallet, so the Play services check comes first.
        WALLET.openGoogleWallet(game, order, product, launched);
        PlayServices.present = true;
        WALLET.openGoogleWallet(game, order, product, launched);
        assertEquals(List.of(ErrorEnum.GOOGLE_SERVIVE_UNAVAILABLE.getErrorCode(), ErrorEnum.MORNING_WALLETPAY_UNINSTALL.getErrorCode()), heard);

        WalletAppStandIn.install(app);
        // Once the wallet is installed, recording the product reports true as the third entry.
        WALLET.recordWallerProduct(app, product, ok -> heard.add(ok));
        assertEquals(true, heard.get(2));
        WALLET.invokeWallet(app, order, product);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(null, answerAndCheck(screen, product, PayEnum.SUCCESS)); // not in wallet mode: not read
        WALLET.setWalletState(true);
        // PREPARE and PAYING are not final: nothing is heard and the wallet state stays on.
        assertEquals(null, answerAndCheck(screen, product, PayEnum.PREPARE));
        assertEquals(null, answerAndCheck(screen, product, PayEnum.PAYING));
        assertTrue(WALLET.isWalletState());
        // An order number of just GP1001 makes checkPayState throw ArrayIndexOutOfBoundsException,
        // and the test pins that.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> WALLET.checkPayState(app, new WallerProduct("licence", "GP1001", "gem_099"), state));
        // CANCEL is reported and turns the wallet state off, so the state is set again before FAIL
        // is checked.
        assertEquals(PayEnum.CANCEL, answerAndCheck(screen, product, PayEnum.CANCEL));
        assertFalse(WALLET.isWalletState());
        WALLET.setWalletState(true);
        assertEquals(PayEnum.FAIL, answerAndCheck(screen, product, PayEnum.FAIL));
        // parseByValue maps 9 to PAYING.
        assertEquals(PayEnum.PAYING, PayEnum.parseByValue(9));
    }
}
