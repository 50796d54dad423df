package com.master.mon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brabevex.sdk.GameSdk;
import com.brabevex.sdk.activity.ContainerActivity;
import com.brabevex.sdk.bean.PayParam;
import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.manager.LogIOManager;
import com.brabevex.sdk.net.NetInitializer;
import com.brabevex.sdk.utils.GetStatisticsChannel;
import com.brabevex.sdk.utils.SharedPreferencesUtil;
import com.brabevex.sdk.utils.UrlUtils;
import com.brabevex.sdk.view.FloatButton;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.GameHost;
import standin.GameServerStandIn;

/**
 * Starts the game server stand-in for a test class and puts the SDK's process-wide state back where a fresh
 * launch has it (Robolectric keeps one class loader, so statics outlive a test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameHost.RecordingWebView.class, GameHost.LocalFacebookGraph.class})
public abstract class GameTestBase {
    protected static GameServerStandIn server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServerStandIn(GameServerStandIn.PORT).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        GameServerStandIn.reset();
        server.received.clear();
        server.orders.clear();
        GameHost.RecordingWebView.LOADS.clear();
        Constant.isSdkParamValid = false;
        Constant.isGetAppConfig = false;
        Constant.isLoadUI = false;
        Constant.appConfigBean = null;
        Constant.numOfMsg = 0;
        UrlUtils.htmlUrl = null;
        FloatButton.close();
        set(GameSdk.HUOWU_SDK, "mHwUser", null);
        set(GameSdk.HUOWU_SDK, "mInitListener", null);
        set(GameSdk.HUOWU_SDK, "mHwExitListener", null);
        set(GameSdk.HUOWU_SDK, "mReceiverTag", false);
        set(GameSdk.HUOWU_SDK, "mNetworkConnectChangedReceiver", null);
        set(LogIOManager.LOGIO_MANAGER, "isShowingLoginUI", false);
        set(LogIOManager.LOGIO_MANAGER, "isLogout", false);
        set(LogIOManager.LOGIO_MANAGER, "mLoginCount", 0);
        set(LogIOManager.LOGIO_MANAGER, "mLoginListener", null);
        set(GetStatisticsChannel.getInstance(), "isRunning", false);
        Field progress = NetInitializer.class.getDeclaredField("progressShowing");
        progress.setAccessible(true);
        progress.set(null, false);
    }

    protected static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Runs the main looper until the condition holds (the SDK's requests answer on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the SDK's requests in flight land, for checks that something did not happen. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The javascript: calls the app made on any WebView, in order. */
    protected static List<String> js() {
        List<String> calls = new ArrayList<>();
        for (String url : GameHost.RecordingWebView.LOADS) {
            if (url.startsWith("javascript:")) {
                calls.add(url);
            }
        }
        return calls;
    }

    protected static void waitForJs(String call) {
        waitFor(call, () -> js().stream().anyMatch(u -> u.startsWith("javascript:H5GameCallBack." + call)));
    }

    protected static boolean requested(String method) {
        synchronized (server.received) {
            for (Map<String, String> r : server.received) {
                if (method.equals(r.get("method"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shell as Android starts it, the permissions asked before (so no request is shown). */
    protected MainActivity launch() {
        return buildShell().setup().get();
    }

    /** The shell, the permissions asked before, not yet through its lifecycle. */
    protected static ActivityController<MainActivity> buildShell() {
        SharedPreferencesUtil.saveData("permission_if_has_request", true);
        return Robolectric.buildActivity(MainActivity.class);
    }

    /** The shell after the game page's initSDK() has been answered with initSuc. */
    protected MainActivity initialized() {
        MainActivity game = launch();
        game.initSDK();
        waitForJs("initSuc");
        return game;
    }

    /** Builds the screen the activity started last (Android's part), checking it is the given class. */
    protected static <T extends Activity> T startedScreen(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The SDK page's WebView in a ContainerActivity. */
    protected static WebView pageView(ContainerActivity page) {
        View content = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) content;
    }

    /** A complete order, as the game's pay(json) fills it (every field but callinfo is required). */
    protected static PayParam.Builder order() {
        return new PayParam.Builder().setCpOrderNo("cp-1").setCustomInfo("").setProductId("gem_099").setAmount(0.99)
                .setSubject("60 gems").setRemark("gems").setCurrencyNum("USD").setServerId("1").setServerName("s1")
                .setRoleId("r1").setRoleName("alice").setRoleLevel(3).setGameName("game");
    }

    /** The game page is logged in with the given account: initSuc, the login page, its result and loginSuc. */
    protected ContainerActivity login(MainActivity game, String userJson) {
        ContainerActivity page = startedScreen(game, ContainerActivity.class);
        page.login(userJson);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }
}
