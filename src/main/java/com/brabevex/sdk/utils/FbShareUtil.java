/*
 * Runs a Facebook link share of a game screenshot. share picks an image file (one the caller gave,
 * a valid path, or a new screen capture), uploads it with the public keys to get a share URL, and
 * passes that URL to showShareDialog, which opens the Facebook share dialog in web mode. The
 * Facebook result arrives through onActivityResult, which the host activity must forward to the
 * callback manager held in a static field; each showShareDialog call replaces that manager. A
 * successful share is reported and followed by a shareDelivery request that grants the reward, and
 * each failure path here reports a share-failed event.
 */
package com.brabevex.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.brabevex.sdk.bean.ShareParam;
import com.brabevex.sdk.listener.GetRewardListener;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.listener.ShareListener;
import com.brabevex.sdk.listener.UploadListener;
import com.brabevex.sdk.manager.HttpManager;
import com.brabevex.sdk.net.OkHttpManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FbShareUtil {
    /**
     * Set by the latest showShareDialog call; while it is still null, onActivityResult ignores
     * results.
     */
    private static CallbackManager sCallbackManager;

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sCallbackManager != null) {
            sCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null activity ends the call silently, with no listener call and no failure event, because
     * the toast, dialog and reports all need it.
     */
    public static void share(final Activity activity, final ShareParam shareParam, final ShareListener shareListener) {
        if (activity == null) {
            return;
        }

        if (shareParam == null) {
            ToastUtil.showShortToast("shareParam is null");
            DataReportingUtils.sendShareFailedEvent(activity);
            return;
        }

        // Checked before the progress dialog is shown, so this exit has no dialog to hide.
        if (!AppUtils.isAppExist(activity, FaceBookUtil.PACKAGE_NAME)) {
            ToastUtil.showShortToast("please install Facebook APP");
            DataReportingUtils.sendShareFailedEvent(activity);
            return;
        }

        // The progress dialog shown here is hidden on each exit below: the null-file branch and
        // each of the three upload callbacks.
        DialogManage.showProgressDialog(activity);
        DialogManage.setMessage(activity, ResourcesUtils.getXmlString("fbshare_sharing"));

        File file = null;
        // A File passed directly is used without an existence check; only a path string is
        // verified, and an invalid path falls back to a screenshot.
        if (shareParam.getScreenShotFile() != null) {
            file = shareParam.getScreenShotFile();
            LogUtil.log("HuowuSdk", "FB分享CP传了的图片文件");
        } else if (!TextUtils.isEmpty(shareParam.getScreenShotFilePath())) {
            file = new File(shareParam.getScreenShotFilePath());
            if (file.exists() && file.isFile()) {
                LogUtil.log("HuowuSdk", "FB分享CP传了的图片文件路径");
            } else {
                LogUtil.log("HuowuSdk", "FB分享CP传的图片文件路径无效，调用SDK截图功能");
                file = screenshot(activity);
            }
        } else {
            file = screenshot(activity);
            LogUtil.log("HuowuSdk", "FB分享CP没有传递图片文件或文件路径，调用SDK截图功能");
        }

        // Reachable only when a screenshot was needed and returned null.
        if (file == null) {
            if (shareListener != null) {
                shareListener.onFailure(ResourcesUtils.getXmlString("fbshare_failure_and_try_again"));
            }
            DialogManage.hideProgressDialog(activity);
            DataReportingUtils.sendShareFailedEvent(activity);
            return;
        }

        LogUtil.log("HuowuSdk", "FB分享截图文件路径：" + file.getAbsolutePath());
        LogUtil.log("HuowuSdk", "FB分享截图文件大小：" + (file.length() / 1024) + "K");

        Map<String, String> map = new HashMap<>();
        map.put("method", "getshareUrl");
        map.put("share_event", shareParam.getShareEvent());
        // The Facebook app id is read from shared preferences, with an empty string as the
        // default.
        map.put("facebookId", (String) SharedPreferencesUtil.getData("fbappid", ""));
        // Called after the share fields are put, so the public keys and the sign are added
        // alongside them.
        EnvelopedDataUtil.addPublicKeys(activity, map);
        String url = UrlUtils.hostUrl();
        LogUtil.logUrl("上传截图生成分享链接", url, map);
        OkHttpManager.OK_HTTP_MANAGER.upLoadImageFile(url, file, map, new UploadListener() {
            @Override
            public void onSuccess(String response) {
                DialogManage.hideProgressDialog(activity);
                LogUtil.logReponse("上传截图生成分享链接", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorCode = jsonObject.getInt("errorCode");
                    // Only errorCode 0 with a data.url field leads to the dialog; a nonzero code
                    // or a missing field fails the share.
                    if (errorCode == 0) {
                        JSONObject info = jsonObject.getJSONObject("data");
                        String url = info.getString("url");
                        // The progress dialog is already hidden at this point, so the Facebook
                        // dialog is shown on its own.
                        showShareDialog(activity, shareParam, url, shareListener);
                    } else {
                        if (shareListener != null) {
                            shareListener.onFailure(ResourcesUtils.getXmlString("fbshare_failure_and_try_again"));
                        }
                        DataReportingUtils.sendShareFailedEvent(activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (shareListener != null) {
                        shareListener.onFailure(ResourcesUtils.getXmlString("fbshare_failure_and_try_again"));
                    }
                    DataReportingUtils.sendShareFailedEvent(activity);
                }
            }

            @Override
            public void onFailure(String error) {
                LogUtil.logReponse("上传截图生成分享链接", error);
                DialogManage.hideProgressDialog(activity);

                if (shareListener != null) {
                    shareListener.onFailure(ResourcesUtils.getXmlString("fbshare_failure_and_try_again"));
                }
                DataReportingUtils.sendShareFailedEvent(activity);
            }

            @Override
            public void onError(String error) {
                LogUtil.logReponse("上传截图生成分享链接", error);
                DialogManage.hideProgressDialog(activity);

                if (shareListener != null) {
                    shareListener.onFailure(ResourcesUtils.getXmlString("fbshare_failure_and_try_again"));
                }

                DataReportingUtils.sendShareFailedEvent(activity);
            }
        });
    }

    /**
     * 截图并生成文件
     */
    private static File screenshot(Activity activity) {
        // Stays null when no bitmap is captured; otherwise it ends as the file written by the last
        // pass.
        File file = null;
        final Bitmap bitmap = ScreenshotUtil.takeScreenShot(activity);

        if (bitmap != null) {
            // mkdir creates only the last level, which is enough because the app's cache directory
            // already exists.
            String bitmapDir = activity.getCacheDir().getPath() + "/" + "screenshot";

            File screenshotDir = new File(bitmapDir);
            if (!screenshotDir.exists()) {
                screenshotDir.mkdir();
            }
            try {
                // Qualities tried are 80, 70, 60, 50, 40, 30 and 20, each pass overwriting the
                // same fbshare.jpg; e.g. 1.5 MB at 80 followed by 900 KB at 70 stops at 70. If
                // even quality 20 leaves the file above 1 MB, that file is returned anyway.
                for (int i = 80; i > 10; i -= 10) {
                    file = new File(bitmapDir, "fbshare" + ".jpg");

                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

                    bitmap.compress(Bitmap.CompressFormat.JPEG, i, bos);//如果太大就压缩
                    bos.flush();
                    // The stream is closed before the length is read, so file.length() sees the
                    // whole JPEG.
                    bos.close();
                    LogUtil.log("HuowuSdk", "压缩图片：" + (file.length() / 1024) + "K");
                    if (file != null && file.length() > 1024 * 1024) {//超过1M压缩一次
                        continue;
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bitmap != null) {
                    // Recycled only after the last pass, since every pass compresses the same
                    // bitmap.
                    bitmap.recycle();
                }
            }
        }

        return file;
    }

    /**
     * 显示分享dialog
     */
    public static void showShareDialog(final Activity activity, final ShareParam shareParam, String url, final ShareListener shareListener) {
        // Replacing the static manager means onActivityResult routes results only to the callback
        // registered here.
        sCallbackManager = CallbackManager.Factory.create();

        ShareDialog shareDialog = new ShareDialog(activity);

        shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                //分享成功
                LogUtil.log("HuowuSdk", "FB分享成功");
                if (shareListener != null) {
                    // The listener receives the result's toString text.
                    shareListener.onSuccess(result.toString());
                }
                DataReportingUtils.sendShareSuccessEvent(activity);//上报分享成功事件

                //领取分享推广礼品
                GetRewardListener hwGetRewardListener = new GetRewardListener() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtil.log("HuowuSdk", "分享奖励获取成功");
                        ToastUtil.showShortToast("分享奖励获取成功");
                    }

                    @Override
                    public void onFailure(String error) {
                        LogUtil.log("HuowuSdk", "分享奖励获取失败");
                        ToastUtil.showShortToast("分享奖励获取失败");
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.log("HuowuSdk", "分享奖励获取取消");
                    }
                };
                // The reward request follows every successful share; its outcome is shown only as
                // a toast and never reaches shareListener.
                call2GetReward(activity, shareParam, hwGetRewardListener);
            }

            @Override
            public void onCancel() {
                LogUtil.log("HuowuSdk", "FB分享取消");
                if (shareListener != null) {
                    shareListener.onCancel();
                }
                // A cancelled share is reported as a failed share event.
                DataReportingUtils.sendShareFailedEvent(activity);//上报分享失败事件
            }

            @Override
            public void onError(FacebookException error) {
                //分享失败
                LogUtil.log("HuowuSdk", "FB分享错误");
                if (shareListener != null) {
                    shareListener.onFailure(ResourcesUtils.getXmlString("fbshare_failure_and_try_again"));
                }
                DataReportingUtils.sendShareFailedEvent(activity);
            }
        });


        // When link content cannot be shown, no dialog opens, and neither the listener nor any
        // report is called.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            // WEB mode opens the browser-based share flow rather than the native Facebook one.
            shareDialog.show(linkContent, ShareDialog.Mode.WEB);
        }
    }

    /**
     * Posts a shareDelivery request carrying the share's server, role and callinfo fields, with
     * the progress dialog shown again until any of the three callbacks hides it.
     */
    private static void call2GetReward(final Activity activity, final ShareParam shareParam, final GetRewardListener hwGetRewardListener) {
        DialogManage.showProgressDialog(activity);
        DialogManage.setMessage(activity, ResourcesUtils.getXmlString("fbshare_sharing"));

        Map<String, String> map = new HashMap<>();
        // The map starts empty here, so the sign covers only the public fields, and the share
        // fields added below are not part of it.
        EnvelopedDataUtil.addPublicKeys(activity, map);
        map.put("method", "shareDelivery");
        map.put("callinfo", shareParam.getShareCallinfo());
        map.put("serverId", shareParam.getServerId());
        map.put("share_event", shareParam.getShareEvent());
        map.put("roleId", shareParam.getRoleId());
        map.put("roleName", shareParam.getRoleName());

        String url = UrlUtils.hostUrl();
        LogUtil.logUrl("发放分享奖品（分享回调）", url, map);
        IHttpCallback iHttpCallback = new IHttpCallback() {
            @Override
            public void onResponseDataBack(String data) {
                DialogManage.hideProgressDialog(activity);
                LogUtil.logReponse("获取发放分享奖品成功", data);
                hwGetRewardListener.onSuccess("获取发放分享奖品成功");
            }

            @Override
            public void onResponseDataEmpty(String data) {
                DialogManage.hideProgressDialog(activity);
                LogUtil.logReponse("获取发放分享奖品为空", data);
                // An empty response is still passed to the reward listener as a success.
                hwGetRewardListener.onSuccess("获取发放分享奖品为空");
            }

            @Override
            public void onRequestFail(int errorCode, String errorMsg) {
                DialogManage.hideProgressDialog(activity);
                LogUtil.logReponse("获取发放分享奖品失败", errorMsg);
                hwGetRewardListener.onFailure("获取发放分享奖品失败");
            }
        };
        // The callbacks assume hwGetRewardListener is not null, unlike shareListener in share.
        HttpManager.HW_HTTP_MANAGER.post(url, map, iHttpCallback);
    }
}
