package standin;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.master.mon.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host of the run command: plays Android (starting MainActivity and each activity the app starts, pausing,
 * resuming, handing back results), the game page and the SDK pages (their calls on H5GameAPI and H5API), a person
 * (taps, typing, Enter and back keys, permission answers) and the screens of other apps (Play purchase via the
 * billing stand-in, Facebook share, Facebook's login page, Google sign-in), with the game server stand-in on this
 * machine, which also answers Facebook's Graph API. Commands come from the file
 * named by -Dhost.commands or from stdin, one a line (see HELP); after each it prints the javascript: calls and
 * pages loaded, the screen and dialogs in front, other apps' screens waiting, and toasts. Launched from main
 * through JUnitCore, because Robolectric runs only inside a test runner; its name keeps surefire away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameHost.RecordingWebView.class, GameHost.LocalFacebookGraph.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {
    static final String HELP = "commands: login | pay <json> | logout | exit | trackLevel <n> | initSDK | fbShare <json>"
            + " | trackRoleInfo <json> | getGameConfig | page <H5API method> [args] | tap <text> | type <text> | enter | back"
            + " | allow | deny | play | fbshare ok|cancel|error | fblogin <name>|cancel | google <email>|cancel"
            + " | install <package> | set <key> <value>"
            + " | post <form> | shot <file.png>";

    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameHost.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Keeps every URL a WebView is asked to load (Robolectric's own shadow keeps only the last), and whether its pages may be debugged. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public static final List<String> LOADS = new ArrayList<>();
        /** The value last given to setWebContentsDebuggingEnabled. */
        public static boolean debuggable;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            // Only the flag is kept; no page is made debuggable.
            debuggable = enabled;
        }

        @Implementation
        protected void loadUrl(String url) {
            LOADS.add(url);
            super.loadUrl(url);
        }
    }

    /** Points Facebook's Graph API (FBLoginActivity's profile request) at the game server stand-in's path for it. */
    @Implements(AsyncHttpClient.class)
    public static class LocalFacebookGraph {
        @RealObject
        private AsyncHttpClient client;

        @Implementation
        public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface handler) {
            return reflector(Client.class, client).get(url.replace("https://graph.facebook.com/",
                    "https://127.0.0.1:" + GameServerStandIn.PORT + GameServerStandIn.GRAPH_PATH), params, handler);
        }

        @ForType(AsyncHttpClient.class)
        interface Client {
            @Direct
            RequestHandle get(String url, RequestParams params, ResponseHandlerInterface handler);
        }
    }

    /** The app ended its process. */
    static class ExitCalled extends SecurityException {
    }

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        Intent intent;
        boolean forResult;
    }

    private final List<Screen> stack = new ArrayList<>(); // the app's activities, front last
    private final List<Screen> others = new ArrayList<>(); // other apps' screens waiting for an answer
    private final Map<Intent, Boolean> forResult = new IdentityHashMap<>();
    private Application app;
    private GameServerStandIn server;
    private int requestsShown, loadsShown, toastsShown;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new GameServerStandIn(GameServerStandIn.PORT).start();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        BillingServiceStandIn.register(app);
        GameServerStandIn.set("play_license_key", BillingServiceStandIn.publicKey());
        String file = System.getProperty("host.commands", "");
        // Android ends the process on System.exit, but here the call throws ExitCalled instead,
        // which run() catches to report the exit and stop; checkPermission above lets every other
        // check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        try (BufferedReader in = new BufferedReader(file.isEmpty() || file.startsWith("$")
                ? new InputStreamReader(System.in) : new FileReader(file))) {
            System.out.println(HELP);
            launch(new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName()));
            settle();
            report();
            for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    command(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
                    settle();
                } catch (Exception e) {
                    for (Throwable t = e; t != null; t = t.getCause()) {
                        if (t instanceof ExitCalled) {
                            report();
                            System.out.println("  the app ended its process (System.exit)");
                            return;
                        }
                    }
                    System.out.println("  error: " + e);
                }
                report();
            }
            if (stack.isEmpty()) {
                System.out.println("  the app has no screen left");
            }
        } finally {
            System.setSecurityManager(null);
            server.stop();
        }
    }

    private void command(String cmd, String arg) throws Exception {
        Activity front = front();
        switch (cmd) {
            case "page":
                String[] m = arg.split("\\s+", 2);
                call(jsInterface(front, "H5API"), m[0], m.length > 1 ? m[1] : "");
                break;
            case "tap": // a dialog in front takes the touches
                // A touch on a device lands by position. Here the first shown TextView in drawing
                // order whose trimmed text matches, ignoring case, gets the click, even if another
                // view covers it.
                for (View v : views(topWindow(), new ArrayList<View>())) {
                    if (v instanceof TextView && arg.equalsIgnoreCase(((TextView) v).getText().toString().trim())) {
                        v.performClick();
                        return;
                    }
                }
                throw new IllegalArgumentException("nothing shows \"" + arg + "\"");
            case "type": // the keyboard: the focused field now holds the text
                // A keyboard inserts characters at the cursor, but here the field's whole text is
                // replaced in one step and the cursor is put at its end.
                View field = topWindow().findFocus();
                if (!(field instanceof EditText)) {
                    throw new IllegalStateException("no text field has the focus");
                }
                ((EditText) field).setText(arg);
                ((EditText) field).setSelection(((EditText) field).length());
                break;
            case "enter":
            case "back":
                List<Dialog> dialogs = dialogs();
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, cmd.equals("enter") ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_BACK);
                    if (topWindow().dispatchKeyEventPreIme(key)) { // the focused view sees it first, as while the keyboard shows
                        continue;
                    }
                    if (dialogs.isEmpty()) {
                        front.dispatchKeyEvent(key);
                    } else {
                        dialogs.get(dialogs.size() - 1).dispatchKeyEvent(key);
                    }
                }
                break;
            case "allow":
            case "deny":
                // Android's permission dialog answers each permission on its own. Here one answer
                // goes to every permission of the front activity's last request, and allow also
                // grants them to the app.
                others.remove(other(PackageManager.ACTION_REQUEST_PERMISSIONS));
                ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = cmd.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                if (cmd.equals("allow")) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "play":
                Screen buy = other(BillingServiceStandIn.PURCHASE_ACTION);
                others.remove(buy);
                BillingServiceStandIn.answerPurchase(buy.caller);
                break;
            case "fbshare":
                Screen share = other("com.facebook.FacebookActivity");
                // Facebook's share screen never runs: ok answers with a fixed post_id, cancel with
                // a canceled exception, and any other word with a plain FacebookException.
                FacebookException error = arg.equals("ok") ? null : arg.equals("cancel")
                        ? new FacebookOperationCanceledException() : new FacebookException("share failed");
                Bundle posted = new Bundle();
                posted.putString("post_id", "stand-in-post");
                answer(share, error == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        NativeProtocol.createProtocolResultIntent(share.intent, error == null ? posted : null, error));
                break;
            case "fblogin": // Facebook's login page: the person signs in (its redirect reaches the page's client) or leaves
                if (arg.equals("cancel")) {
                    command("back", "");
                    break;
                }
                WebView login = (WebView) front.findViewById(front.getResources().getIdentifier("webView1", "id", front.getPackageName()));
                if (login == null) {
                    throw new IllegalStateException("Facebook's login page is not in front");
                }
                String redirect = "https://www.facebook.com/connect/login_success.html#access_token="
                        + server.facebookToken(arg) + "&expires_in=5183999";
                if (!shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, redirect)) {
                    login.loadUrl(redirect);
                }
                break;
            case "google":
                Screen signIn = other("com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
                Intent data = new Intent();
                if (arg.equals("cancel")) {
                    data.putExtra("googleSignInStatus", new Status(12501));
                } else {
                    // No Google account is asked for. The account is made from the typed email
                    // alone: its id is the absolute value of the email's hash, its display name is
                    // the part before @, and it expires one hour ahead.
                    data.putExtra("googleSignInStatus", new Status(0));
                    data.putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"" + Math.abs(arg.hashCode())
                            + "\",\"email\":\"" + arg + "\",\"displayName\":\"" + arg.split("@")[0]
                            + "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                            + "\",\"grantedScopes\":[\"email\"],\"obfuscatedIdentifier\":\"" + arg + "\"}"));
                }
                answer(signIn, arg.equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                break;
            case "install":
                // Only the package name is installed: this PackageInfo carries none of the
                // activities, version or signatures a real install would register.
                PackageInfo pkg = new PackageInfo();
                pkg.packageName = arg;
                shadowOf(app.getPackageManager()).installPackage(pkg);
                break;
            case "set":
                String[] kv = arg.split("\\s+", 2);
                GameServerStandIn.set(kv[0], kv.length > 1 ? kv[1] : "");
                break;
            case "post":
                HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:" + server.getPort() + "/api.php").openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(arg.getBytes(StandardCharsets.UTF_8));
                }
                System.out.println("  reply " + new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                break;
            case "shot":
                View root = front.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                root.draw(canvas);
                for (Dialog d : dialogs()) {
                    View v = d.getWindow().getDecorView();
                    canvas.save();
                    // Each showing dialog is drawn centered over the activity, whatever gravity or
                    // position its window sets on Android.
                    canvas.translate((root.getWidth() - v.getWidth()) / 2f, (root.getHeight() - v.getHeight()) / 2f);
                    v.draw(canvas);
                    canvas.restore();
                }
                try (OutputStream out = new FileOutputStream(arg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  saved " + arg);
                break;
            default:
                call(jsInterface(stack.get(0).controller.get(), "H5GameAPI"), cmd, arg);
        }
    }

    /** The page calls a method of a JavaScript interface; as in Android only @JavascriptInterface methods exist. */
    private static void call(Object target, String name, String arg) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                Class<?>[] types = method.getParameterTypes();
                String[] parts = types.length == 0 ? new String[0] : arg.split("\\s+", types.length);
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String s = i < parts.length ? parts[i] : "";
                    values[i] = types[i] == int.class ? Integer.valueOf(s) : types[i] == boolean.class ? Boolean.valueOf(s) : s;
                }
                try {
                    Object result = method.invoke(target, values);
                    if (method.getReturnType() != void.class) {
                        System.out.println("  returns " + result);
                    }
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
                return;
            }
        }
        throw new IllegalArgumentException("no @JavascriptInterface " + name + " on " + target.getClass().getSimpleName());
    }

    private static Object jsInterface(Activity activity, String name) {
        for (View v : views(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (v instanceof WebView && shadowOf((WebView) v).getJavascriptInterface(name) != null) {
                return shadowOf((WebView) v).getJavascriptInterface(name);
            }
        }
        throw new IllegalStateException(activity.getClass().getSimpleName() + " has no " + name);
    }

    /** The views shown under view, in drawing order. */
    private static List<View> views(View view, List<View> out) {
        if (view.isShown()) {
            out.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                showing.add(d);
            }
        }
        return showing;
    }

    /** The window in front: the top dialog's, else the front activity's. */
    private View topWindow() {
        List<Dialog> dialogs = dialogs();
        return (dialogs.isEmpty() ? front().getWindow() : dialogs.get(dialogs.size() - 1).getWindow()).getDecorView();
    }

    private Activity front() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /** The waiting screen of another app, by its component's class or its action. */
    private Screen other(String name) {
        for (Screen s : others) {
            ComponentName c = s.intent.getComponent();
            if (name.equals(s.intent.getAction()) || c != null && c.getClassName().equals(name)) {
                return s;
            }
        }
        throw new IllegalStateException("no " + name + " waiting");
    }

    /** Another app's screen finishes: its caller gets the result, as Android hands it. */
    private void answer(Screen s, int resultCode, Intent data) {
        others.remove(s);
        shadowOf(s.caller).receiveResult(s.intent, resultCode, data);
    }

    /** Android starts the activity: the app's own ones run here, other apps' screens wait for an answer. */
    private void launch(Intent intent) {
        Screen s = new Screen();
        s.intent = intent;
        s.caller = stack.isEmpty() ? null : front();
        s.forResult = forResult.containsKey(intent);
        ComponentName c = intent.getComponent();
        // Intents with no component, aimed at another package, or at a class outside these two
        // prefixes are not started as Android would start them. They wait in others until a
        // command answers them.
        if (c == null || !c.getPackageName().equals(app.getPackageName())
                || !(c.getClassName().startsWith("com.master.") || c.getClassName().startsWith("com.brabevex."))) {
            others.add(s);
            return;
        }
        try {
            // Android stops the caller only after the new activity has resumed, but here the
            // caller is paused and stopped before the new one is built. No launch flags or launch
            // modes are read, so each of the app's intents pushes a new activity.
            if (s.caller != null) {
                stack.get(stack.size() - 1).controller.pause().stop();
            }
            s.controller = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent);
            stack.add(s);
            s.controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper in real time until the app and the server have been quiet for a while. */
    private void settle() throws InterruptedException {
        int quiet = 0;
        long last = -1;
        for (int i = 0; i < 400 && quiet < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ShadowActivity.IntentForResult r;
            while (!stack.isEmpty() && (r = shadowOf(front()).getNextStartedActivityForResult()) != null) {
                forResult.put(r.intent, Boolean.TRUE);
            }
            List<Intent> started = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, intent);
            }
            for (Intent intent : started) {
                launch(intent);
            }
            for (int k = stack.size() - 1; k >= 0; k--) {
                Screen s = stack.get(k);
                Activity a = s.controller.get();
                if (a.isFinishing() || a.isDestroyed()) {
                    boolean wasFront = k == stack.size() - 1;
                    stack.remove(k);
                    if (!a.isDestroyed()) {
                        (wasFront ? s.controller.pause().stop() : s.controller).destroy();
                    }
                    if (s.forResult && stack.stream().anyMatch(x -> x.controller.get() == s.caller)) {
                        shadowOf(s.caller).receiveResult(s.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    if (wasFront && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).controller.restart().resume();
                    }
                }
            }
            long now = server.received.size() * 1000003L + RecordingWebView.LOADS.size() * 1009L + stack.size() * 31L + others.size();
            quiet = now == last && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            last = now;
            Thread.sleep(50);
        }
    }

    private void report() {
        for (; requestsShown < server.received.size(); requestsShown++) {
            Map<String, String> r = server.received.get(requestsShown);
            System.out.println("  server " + (r.get("path") + " " + r.getOrDefault("method", "")).trim());
        }
        List<String> loads = RecordingWebView.LOADS;
        for (; loadsShown < loads.size(); loadsShown++) {
            String url = loads.get(loadsShown);
            System.out.println((url.startsWith("javascript:") ? "  js     " : "  page   ") + url);
        }
        if (!stack.isEmpty()) {
            Activity a = front();
            System.out.println("  screen " + a.getClass().getSimpleName()
                    + (a.getIntent().hasExtra("type") ? " " + a.getIntent().getSerializableExtra("type") : ""));
        }
        for (Screen s : others) {
            Intent i = s.intent;
            String[] asked = i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            System.out.println("  other  " + (asked != null ? "permissions " + String.join(", ", asked) + " (allow / deny)"
                    : BillingServiceStandIn.PURCHASE_ACTION.equals(i.getAction()) ? "Play purchase " + i.getStringExtra("sku") + " (play)"
                    : i.getComponent() == null ? i.toUri(0) : i.getComponent().getClassName()));
        }
        for (Dialog d : dialogs()) {
            List<String> texts = new ArrayList<>();
            for (View v : views(d.getWindow().getDecorView(), new ArrayList<View>())) {
                if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                    texts.add(((TextView) v).getText().toString().replace('\n', ' '));
                }
            }
            System.out.println("  dialog " + String.join(" | ", texts));
        }
        if (toastsShown < shadowOf(app).getShownToasts().size()) {
            toastsShown = shadowOf(app).getShownToasts().size();
            System.out.println("  toast  " + ShadowToast.getTextOfLatestToast());
        }
    }
}
