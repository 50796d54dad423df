/*
 * Stand-in for Google Play's in-app billing service and its purchase screen (plays Play's part for the tests and
 * the run command under Robolectric). It answers as Play does: billing supported, details of the asked SKUs (title
 * and price read from the SKU name), a buy intent for its purchase screen carrying the developer payload, the owned
 * (not yet consumed) purchases, consume. Its purchase screen answers UNPAID (the user cancels) unless code among the
 * tests sets `paid`; a paid answer is the purchase data signed (SHA1withRSA) with a key pair made here, whose public
 * key is `publicKey()`.
 */
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String VENDING_PACKAGE = "com.android.vending";
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
    static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_BILLING_UNAVAILABLE = 3, RESULT_ITEM_ALREADY_OWNED = 7,
            RESULT_ITEM_NOT_OWNED = 8;

    /** How the purchase screen answers: false (unpaid, the user cancels) unless a test sets it; register() clears it. */
    public static volatile boolean paid;
    private static KeyPair keyPair;
    private static BillingServiceStandIn current;

    private final Application app;
    private final Map<String, String[]> owned = new LinkedHashMap<>(); // purchaseToken -> {sku, data, signature}
    private int screens;

    private BillingServiceStandIn(Application app) {
        this.app = app;
    }

    /** Hands a new stand-in (nothing owned, unpaid) to every bindService of Play's billing intent. */
    public static BillingServiceStandIn register(Application app) {
        paid = false;
        current = new BillingServiceStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE),
                new ComponentName(VENDING_PACKAGE, BillingServiceStandIn.class.getName()), current);
        return current;
    }

    /** The base64 (X.509) public key whose private key signs the paid purchases. */
    public static synchronized String publicKey() {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static synchronized KeyPair keys() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String digits = sku.replaceAll("\\D", "");
            long cents = digits.isEmpty() ? 0 : Long.parseLong(digits.substring(Math.max(0, digits.length() - 9)));
            try {
                details.add(new JSONObject().put("productId", sku).put("type", type)
                        .put("price", String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100))
                        .put("price_amount_micros", cents * 10000).put("price_currency_code", "USD")
                        .put("title", sku).put("description", sku).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        for (String[] p : owned.values()) {
            if (p[0].equals(sku)) return response(RESULT_ITEM_ALREADY_OWNED);
        }
        Intent screen = new Intent(PURCHASE_ACTION).setPackage(VENDING_PACKAGE)
                .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("type", type)
                .putExtra("developerPayload", developerPayload);
        Bundle result = response(RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, ++screens, screen, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (String[] p : owned.values()) {
                skus.add(p[0]);
                data.add(p[1]);
                signatures.add(p[2]);
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    /** The result code the purchase screen finishes with. */
    public static int resultCode() {
        return paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /**
     * The data the purchase screen (the intent inside a BUY_INTENT) finishes with: unpaid RESPONSE_CODE 1; paid the
     * signed purchase, which is then owned until consumed.
     */
    public static Intent resultIntent(Intent screen) {
        Intent result = new Intent();
        if (!paid) return result.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        String sku = screen.getStringExtra("sku");
        String token = UUID.randomUUID().toString();
        try {
            String data = new JSONObject().put("orderId", "GPA.STANDIN-" + token.substring(0, 8))
                    .put("packageName", screen.getStringExtra("packageName")).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", screen.getStringExtra("developerPayload"))
                    .put("purchaseToken", token).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys().getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            synchronized (current) {
                current.owned.put(token, new String[]{sku, data, signature});
            }
            return result.putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The purchase screen the activity last started with startIntentSenderForResult, or null. */
    public static Intent lastPurchaseScreen(Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request == null) return null;
        return shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
    }

    /**
     * Plays the purchase screen the activity last started: hands its answer (paid or not, see `paid`) to the
     * activity's onActivityResult with the request code it was started for.
     */
    public static void answerPurchase(Activity activity) {
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        shadowOf(activity).callOnActivityResult(requestCode, resultCode(), resultIntent(lastPurchaseScreen(activity)));
    }
}
