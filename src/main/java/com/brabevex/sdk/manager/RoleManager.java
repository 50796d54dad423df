/*
 * Keeps the current role, set through setRoleBean, in one enum instance and exposes its fields
 * with empty-string fallbacks when no role is set; setters only log in that case.
 * isReportedThisRole and postRoleInfo share a preference key built from the role id, which records
 * whether a role report succeeded. postRoleInfo prepares a "RoleInfoReport" tracker whose
 * parameters come from the current role and whose listener records success.
 */
package com.brabevex.sdk.manager;

import com.brabevex.sdk.bean.RoleBean;
import com.brabevex.sdk.track.HttpTrackReporter;
import com.brabevex.sdk.listener.UploadListener;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.SharedPreferencesUtil;

import java.util.Map;

public enum RoleManager {
    HW_ROLE_MANAGER;

    private RoleBean mRoleBean;

    private static String TAG = "RoleManager";

    /**
     * Without a bean every getter returns an empty string, so callers never see a null caused by a
     * missing role.
     */
    public String getRoleName() {
        if(mRoleBean == null){
            return "";
        }
        return mRoleBean.getRoleName();
    }

    /**
     * The bean is stored by reference, so these setters also change the object the caller passed
     * to setRoleBean.
     */
    public void setRoleName(String roleName) {
        if(mRoleBean != null ) {
            mRoleBean.setRoleName(roleName);
        }else{
            LogUtil.log(TAG,"RoleBean is null,please invoke HWGameCenter#recordRoleInfo" );
        }
    }

    public String getRoleId() {
        if(mRoleBean == null){
            return "";
        }
        return mRoleBean.getRoleId();
    }

    public void setRoleId(String roleId) {
        if(mRoleBean != null ){
            mRoleBean.setRoleId(roleId);
        }else{
            LogUtil.log(TAG,"RoleBean is null,please invoke HWGameCenter#recordRoleInfo" );
        }
    }

    public String getRoleServerId() {
        if(mRoleBean == null){
            return "";
        }
        return mRoleBean.getServerId();
    }

    public String getRoleLevel() {
        if(mRoleBean == null){
            return "";
        }
        return mRoleBean.getRoleLevel();
    }

    public void setRoleLevel(String roleLevel) {
        if(mRoleBean != null ){
            mRoleBean.setRoleLevel(roleLevel);
        }else{
            LogUtil.log(TAG,"RoleBean is null,please invoke HWGameCenter#recordRoleInfo" );
        }
    }

    public void setRoleBean(RoleBean bean){
        mRoleBean = bean;
    }

    public static boolean isReportedThisRole(RoleBean bean){
        // For role id 1001 the key is location_upload_state_1001, and it reads false until a
        // report succeeds. The id comes from the given bean, not the current one.
        return (Boolean) SharedPreferencesUtil.getData("location_upload_state_" + bean.getRoleId(),false);
    }


    public void postRoleInfo(final int userId) {
        final HttpTrackReporter reporter = new HttpTrackReporter("RoleInfoReport") {
            @Override
            protected void fillParams(Map<String, String> parameterMap) {
                // The values are read through the getters each time fillParams runs, not captured
                // here, so they reflect the role current at that moment.
                parameterMap.put("user_id", String.valueOf(userId));
                parameterMap.put("role_id", RoleManager.this.getRoleId());
                parameterMap.put("role_name", RoleManager.this.getRoleName());
                parameterMap.put("serverId", RoleManager.this.getRoleServerId());
            }
        };
        reporter.setUploadListener(new UploadListener() {
            @Override
            public void onSuccess(String response) {
                // getRoleId is read when the callback runs, so if the role changed in the meantime
                // the flag is stored under the new id.
                SharedPreferencesUtil.saveData("location_upload_state_" + getRoleId(),true);
                // mRoleBean is checked first because isReportedThisRole reads the bean's role id.
                LogUtil.log("\u4f4d\u7f6e\u4e0a\u62a5\u6210\u529f " + reporter.getMethod(), "\u5f53\u524d\u8be5id " + getRoleId() + "\u4fdd\u5b58\u72b6\u6001\u4e3a" + (mRoleBean != null && isReportedThisRole(mRoleBean)));
            }

            @Override
            public void onFailure(String msg) {
                // Failures are only logged and leave the flag unset, so isReportedThisRole stays
                // false for this role.
                LogUtil.log("\u4f4d\u7f6e\u4e0a\u62a5\u5931\u8d25 " + reporter.getMethod(), msg);
            }

            @Override
            public void onError(String msg) {
                // Errors are handled the same way: logged only, flag unchanged.
                LogUtil.log("\u4f4d\u7f6e\u4e0a\u62a5\u5f02\u5e38 " + reporter.getMethod(), msg);
            }
        });
    }


}
