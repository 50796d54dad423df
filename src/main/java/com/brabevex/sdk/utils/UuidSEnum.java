/*
 * Keeps one device identifier per app install: a random UUID created on first use, stored in
 * SharedPreferences and read back on every later start. The enum constant's constructor does the
 * lookup once, so getUUID returns the same value for the whole process.
 */
package com.brabevex.sdk.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brabevex.sdk.FDApplication;

/**
 * USAGE: 管理UUID
 */
public enum UuidSEnum {

  UUID;

  private static final String TAG = "UUID";

  private static final String UUID_SP_NAME = "system_device_id";

  private static final String KEY_DEFAULT_DEVICE_ID = "device_id";

  private SharedPreferences mPreferences = null;

  private final String mUuid;

  /**
   * 构造函数初始化 UUID,保证单例的UUID一致性与唯一性
   */
  UuidSEnum() {
    // Mode 0 is private mode; FDApplication's instance must already exist when UUID is first
    // touched, because the constructor runs at that moment.
    mPreferences = FDApplication.getInstance().getSharedPreferences(UUID_SP_NAME, 0);

    mUuid = saveUUIDNew();

    LogUtil.log(TAG, "result mUuid:" + mUuid);
  }

  /**
   * 获取UUID
   * @return uuid字符串
   */
  public String getUUID() {
    return mUuid;
  }

  /**
   * 从SharedPreferences读取UUID，没有则随机生成一个并保存
   * @return 返回当前UUID
   */
  private String saveUUIDNew() {
    String uuid = mPreferences.getString(KEY_DEFAULT_DEVICE_ID, "");
    // An empty stored value counts as missing; apply writes asynchronously, so the new value is
    // readable in memory at once even if the disk write is still pending.
    if (TextUtils.isEmpty(uuid)) {
      uuid = java.util.UUID.randomUUID().toString();
      SharedPreferences.Editor editor = mPreferences.edit();
      editor.putString(KEY_DEFAULT_DEVICE_ID, uuid);
      editor.apply();
      LogUtil.log(TAG, "save mUuid SharePref:" + uuid);
    }
    return uuid;
  }


}
