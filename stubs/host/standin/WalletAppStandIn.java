package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import com.brabevex.sdk.constant.PayEnum;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the wallet app that wallet pay hands orders to: its content provider holding the order table
 * (orderId, orderState, orderTimeMillis) that WalletManager writes and reads, and its pay screen, played by
 * {@link #answer}, which sets the order's state. The package, screen and authority are the ones the server
 * stand-in names (settings wallet.pkgName, wallet.component, wallet.authority).
 */
public class WalletAppStandIn extends ContentProvider {
    private static final String TABLE = "orders";
    private SQLiteOpenHelper db;

    /** Installs the wallet app on the Robolectric device: its package with the pay screen, and its provider. */
    public static void install(Context context) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = GameServerStandIn.get("wallet.pkgName");
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        ActivityInfo screen = new ActivityInfo();
        screen.packageName = pkg.packageName;
        screen.name = GameServerStandIn.get("wallet.component");
        screen.exported = true;
        screen.applicationInfo = pkg.applicationInfo;
        pkg.activities = new ActivityInfo[]{screen};
        shadowOf(context.getPackageManager()).installPackage(pkg);
        Robolectric.setupContentProvider(WalletAppStandIn.class, GameServerStandIn.get("wallet.authority"));
    }

    /** The pay screen started with intent: the person pays, cancels or fails, and the order gets that state. */
    public static int answer(Context context, Intent intent, PayEnum state) {
        Bundle extra = intent.getBundleExtra("google_wallet_extra");
        String orderId = extra.getString("google_wallet_extra_order_no").split("sdk")[1];
        ContentValues values = new ContentValues();
        values.put("orderState", state.getValue());
        Uri orders = Uri.parse("content://" + GameServerStandIn.get("wallet.authority") + "/" + TABLE);
        return context.getContentResolver().update(orders, values, "orderId = ?", new String[]{orderId});
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "wallet_orders.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, orderId TEXT, orderState INTEGER, orderTimeMillis TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.getWritableDatabase().insert(TABLE, null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + TABLE;
    }
}
