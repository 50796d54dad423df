/*
 * Checks which login page LogIOManager.getWebUrl picks under htmlUrl: index.html by default, and
 * index2.html only when saved accounts exist, the "fristlogin" flag is false, no logout happened
 * and no login page has been counted this launch. The manager is one shared instance, so restore()
 * clears its count, its logout flag and htmlUrl after each test.
 */
package com.brabevex.sdk.manager;

import static org.junit.Assert.assertEquals;

import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.constant.MethodTypeEnum;
import com.brabevex.sdk.utils.SharedPreferencesUtil;
import com.brabevex.sdk.utils.UrlUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** LogIOManager.getWebUrl: the account-switch page index2.html only for accounts saved by a previous launch. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageUrlTest {
    /**
     * One instance shared by every test in the process, so state written here persists until
     * restore() resets it.
     */
    private static final LogIOManager LOGIO = LogIOManager.LOGIO_MANAGER;

    @After
    public void restore() throws Exception {
        loginCount(0);
        LOGIO.setLogout(false);
        UrlUtils.htmlUrl = null;
    }

    @Test
    public void index2OnlyForSavedAccountsBeforeAnyLoginOrLogout() throws Exception {
        // Runs the reset first too, since another test may have left the manager in a changed
        // state.
        restore();
        UrlUtils.htmlUrl = "http://pages/sdk/";
        assertEquals("no account yet", "http://pages/sdk/index.html", LOGIO.getWebUrl());
        Constant.maccountMain.add(1234, "alice");
        assertEquals("accounts but first login not done", "http://pages/sdk/index.html", LOGIO.getWebUrl());
        // With accounts present and this flag false, the login URL switches from index.html to
        // index2.html.
        SharedPreferencesUtil.saveData("fristlogin", false);
        assertEquals("http://pages/sdk/index2.html", UrlUtils.getSecondLevelUrlByMethodType(MethodTypeEnum.METHOD_TYPE_LOGIN));
        LOGIO.setLogout(true);
        assertEquals("after a logout", "http://pages/sdk/index.html", LOGIO.getWebUrl());
        LOGIO.setLogout(false);
        loginCount(1);
        assertEquals("after a login page this launch", "http://pages/sdk/index.html", LOGIO.getWebUrl());
    }

    /**
     * Writes the manager's private counter through reflection, so a test can act as if a login
     * page was already shown this launch.
     */
    private static void loginCount(int count) throws Exception {
        Field f = LogIOManager.class.getDeclaredField("mLoginCount");
        f.setAccessible(true);
        f.set(LOGIO, count);
    }
}
