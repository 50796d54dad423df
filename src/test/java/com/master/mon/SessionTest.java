/*
 * Tests the session after the first login: visitor confirmation, repeated login calls, account
 * switch and upgrade, logout, the exit dialog and close page, the game config answer, and the
 * float menu with its switches. Views are found by walking the shown view tree for a TextView's
 * text: the float button is the TextView reading SDK, and menu entries and dialog buttons are
 * found by their labels, so a changed label breaks these lookups. Dialog taps idle the main looper
 * so the click's posted work is done before the next assertion. endsProcess installs a
 * SecurityManager that turns System.exit into an exception it can catch.
 */
package com.master.mon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabevex.sdk.GameCenter;
import com.brabevex.sdk.activity.ContainerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import standin.GameHost;
import standin.GameServerStandIn;

/** Login beyond the first one, account switch and upgrade, logout, exit, the game config and the float menu. */
public class SessionTest extends GameTestBase {
    private static final String ALICE = "{\"uid\":1234,\"userName\":\"alice\",\"sessionId\":\"s-1234\",\"isTourists\":false}";
    private static final String VISITOR = "{\"uid\":77,\"userName\":\"guest77\",\"sessionId\":\"s-77\",\"isTourists\":true}";
    /**
     * The loginSuc calls the game expects carry uid, userName and sessionId, without the
     * isTourists flag of the login JSON.
     */
    private static final String ALICE_SUC = "loginSuc({\"uid\":1234,\"userName\":\"alice\",\"sessionId\":\"s-1234\"})";
    private static final String VISITOR_SUC = "loginSuc({\"uid\":77,\"userName\":\"guest77\",\"sessionId\":\"s-77\"})";

    @Test
    public void visitorConfirmsBeforeLoginSucAndCancelLogsOut() {
        MainActivity game = launch();
        game.login();
        // The login is asked for right after launch; the login page is answered once initSuc has
        // reached the game.
        waitForJs("initSuc");
        login(game, VISITOR);
        tap(dialogShowing(game.getString(R.string.tourist_tips)), game.getString(R.string.tourist_tips_return));
        assertTrue(js().contains("javascript:H5GameCallBack.outlog()"));
        // The return button sent outlog and no loginSuc.
        assertFalse(hasJs(VISITOR_SUC));
        game.login(); // the closed login page lets the login open again
        login(game, VISITOR);
        assertFalse(hasJs(VISITOR_SUC));
        tap(dialogShowing(game.getString(R.string.tourist_tips)), game.getString(R.string.tourist_tips_start));
        assertTrue(hasJs(VISITOR_SUC));
        assertNotNull("float button shown", ball(game));
    }

    @Test
    public void repeatedLoginWhileThePageShowsIsDroppedUntilThePageCloses() {
        MainActivity game = launch();
        game.login();
        waitForJs("initSuc");
        ContainerActivity page = startedScreen(game, ContainerActivity.class);
        game.login();
        assertNull(shadowOf(game).getNextStartedActivity());
        page.close();
        game.login();
        startedScreen(game, ContainerActivity.class);
    }

    @Test
    public void switchAccountLogsInTheNewUserOrAsksTheGameToSwitch() {
        MainActivity game = initialized();
        login(game, ALICE);
        ContainerActivity center = menu(game, "User Center");
        assertTrue(loaded("/sdk/html/big_userCenter.html"));
        center.switchAccount("{\"uid\":5678,\"userName\":\"bob\",\"sessionId\":\"s-5678\",\"isTourists\":false}");
        assertTrue(hasJs("loginSuc({\"uid\":5678,\"userName\":\"bob\",\"sessionId\":\"s-5678\"})"));
        menu(game, "User Center").switchAccount(VISITOR);
        assertFalse(hasJs(VISITOR_SUC));
        tap(dialogShowing(game.getString(R.string.tourist_tips)), game.getString(R.string.tourist_tips_start));
        assertTrue(hasJs(VISITOR_SUC));
        menu(game, "User Center").switchAccount("");
        assertTrue(js().contains("javascript:H5GameCallBack.switchAccount()"));
    }

    @Test
    public void visitorLoggingInWithARealAccountIsAnUpgrade() {
        MainActivity game = initialized();
        login(game, VISITOR);
        tap(dialogShowing(game.getString(R.string.tourist_tips)), game.getString(R.string.tourist_tips_start));
        ContainerActivity center = menu(game, "User Center");
        assertTrue(loaded("/sdk/html/tourist_userCenter.html"));
        center.login(ALICE);
        assertTrue(hasJs("accountUpgrade({\"uid\":1234,\"userName\":\"alice\",\"sessionId\":\"s-1234\"})"));
        assertFalse(hasJs(ALICE_SUC));
        ball(game).performClick();
        assertNotNull("real account's menu", menuEntry(game, "Community"));
    }

    @Test
    public void logoutTellsTheGameAndRemovesTheBall() {
        MainActivity game = initialized();
        login(game, ALICE);
        assertNotNull(ball(game));
        game.logout();
        assertTrue(js().contains("javascript:H5GameCallBack.outlog()"));
        assertNull(ball(game));
    }

    @Test
    public void exitDialogStaysOrEndsTheGame() {
        MainActivity game = initialized();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = dialogShowing(game.getString(R.string.exit_game_content));
        assertFalse(endsProcess(() -> tap(dialog, game.getString(R.string.exit_game_temporary_stay))));
        assertFalse(game.isFinishing() || dialog.isShowing());
        game.exit();
        Dialog again = dialogShowing(game.getString(R.string.exit_game_content));
        assertTrue(endsProcess(() -> tap(again, game.getString(R.string.exit_game_continue_to_leave))));
        assertTrue(game.isFinishing());
        GameCenter.onDestroy(); // the finished shell is destroyed after exit unregistered the network receiver
    }

    @Test
    public void closeSwitchOpensTheExitPageWhoseExitGameEndsTheGame() {
        GameServerStandIn.set("switch.close", "1");
        MainActivity game = initialized();
        game.exit();
        ContainerActivity page = startedScreen(game, ContainerActivity.class);
        assertTrue(loaded("/sdk/html/close_app.html"));
        assertTrue(endsProcess(page::exitGame));
        assertTrue(game.isFinishing() && page.isFinishing());
    }

    @Test
    public void getGameConfigAnswersTheGameIdAndPackage() {
        MainActivity game = launch();
        game.getGameConfig();
        // The answer carries gameId 1001 and the package name, both as strings.
        assertTrue(js().contains("javascript:H5GameCallBack.getGameConfig({\"gameId\":\"1001\",\"pkgName\":\"com.master.mon\"})"));
    }

    @Test
    public void floatMenuOpensItsPagesAndHides() {
        MainActivity game = initialized();
        login(game, ALICE);
        String[][] pages = {{"Community", "goCommunity.html"}, {"Customer Service", "goCustomerService.html"},
                {"Messages", "news.html"}};
        // Each pass opens the menu anew through menu().
        for (String[] p : pages) {
            menu(game, p[0]);
            assertTrue(p[1], loaded("/sdk/html/" + p[1]));
        }
        ball(game).performClick();
        menuEntry(game, "Hide").performClick();
        assertNull(ball(game));
    }

    @Test
    public void switchedOffEntriesSayComingSoon() {
        GameServerStandIn.set("switch.community", "0");
        GameServerStandIn.set("switch.customer", "0");
        GameServerStandIn.set("switch.msgball", "0");
        MainActivity game = initialized();
        login(game, ALICE);
        ball(game).performClick();
        assertNull("no message center entry", menuEntry(game, "Messages"));
        for (String entry : new String[]{"Community", "Customer Service"}) {
            // Cleared so the latest toast read below is this tap's.
            ShadowToast.reset();
            menuEntry(game, entry).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(game.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(game).getNextStartedActivity());
            // Taps the float button again so the next entry is looked up in a menu opened anew.
            ball(game).performClick();
        }
    }

    private static boolean hasJs(String call) {
        // js() is a list of javascript: URLs and contains matches whole entries, so this checks
        // for exactly this call with these arguments.
        return js().contains("javascript:H5GameCallBack." + call);
    }

    private static boolean loaded(String end) {
        // Suffix match over every URL any recorded web view loaded during the test.
        return GameHost.RecordingWebView.LOADS.stream().anyMatch(u -> u.endsWith(end));
    }

    /** The shown TextView under root with the text, or null. */
    private static TextView shown(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // The condition checks isShown and ViewGroup on each pass; a root that is hidden or not a
        // group leaves the loop at once and null is returned.
        for (int i = 0; root.isShown() && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The float button, found as the shown TextView reading SDK under the content view; null once
     * logged out or hidden.
     */
    private static TextView ball(Activity game) {
        return shown(game.findViewById(android.R.id.content), "SDK");
    }

    private static TextView menuEntry(Activity game, String entry) {
        return shown(game.findViewById(android.R.id.content), entry);
    }

    /** A person opens the float menu and taps the entry; the page it starts. */
    private static ContainerActivity menu(MainActivity game, String entry) {
        ball(game).performClick();
        menuEntry(game, entry).performClick();
        return startedScreen(game, ContainerActivity.class);
    }

    private static Dialog dialogShowing(String message) {
        // The most recent dialog must be showing and must show the message; the assertion's text
        // names the expected message when it fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("dialog " + message, dialog != null && dialog.isShowing()
                && shown(dialog.getWindow().getDecorView(), message) != null);
        return dialog;
    }

    private static void tap(Dialog dialog, String button) {
        // Clicks the labelled button, then idles the main looper so what the click posts is done
        // before the caller's next assertion.
        shown(dialog.getWindow().getDecorView(), button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the step with System.exit refused, telling whether the app tried to end its process. */
    private static boolean endsProcess(Runnable step) {
        // Every other permission check passes, so only System.exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
            return false;
        } catch (SecurityException e) {
            // Only the exception thrown by checkExit has a message starting with exit; another
            // SecurityException from the step counts as no exit.
            return e.getMessage().startsWith("exit");
        } finally {
            // Removes the manager again, so later tests run without it.
            System.setSecurityManager(null);
        }
    }
}
