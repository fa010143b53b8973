/*
 * Keeps the current user's profile in one lazily created, process-wide instance whose fields are
 * public, plus a static role object shared by every caller. Device registration fills the device
 * id, token and new-device flag. Channel setup fills the channel id, and the login response JSON
 * fills the profile fields. resetUserInfo clears the profile on logout but keeps the device data.
 * The role is created together with the first instance and is swapped or updated through the role
 * methods.
 */
package com.fensatec.user;

import org.json.JSONException;
import org.json.JSONObject;

public class FNUserinfo {

    private static String Tag = "FNUserinfo";

    private static FNUserinfo smInstance = null;

    /**
     * Creation happens under the class lock, and the role is created at the same time, so after
     * the first call role is non-null unless initRole or initRoleInfo later sets it to null.
     */
    public static FNUserinfo getInstance() {
        if (null == smInstance) {
            synchronized (FNUserinfo.class) {
                if (null == smInstance) {
                    smInstance = new FNUserinfo();
                }

                if (role == null) {
                    getRoleinfo();
                }
            }
        }

        return smInstance;
    }

    /**
     * Creates an empty role only when none is set; otherwise it returns the existing shared
     * object.
     */
    public static FNRoleinfo getRoleinfo() {
        if (role == null) {
            synchronized (FNUserinfo.class) {
                role = new FNRoleinfo();
            }
        }
        return role;
    }

    public void initDeviceinfo(String deviceid, String token, boolean isNewDevice) {
        this.FnDeviceId = deviceid;
        this.Token = token;
        this.IsNewDevice = isNewDevice;
    }

    public void initChannelType(String channelType) {
        this.ChannelId = channelType;
    }

    // 解析用户信息
    public void initUserInfo(JSONObject json) throws JSONException {
        // Each getter throws JSONException when its key is missing or has the wrong type; the
        // fields assigned before the failing key keep their new values and the rest keep their old
        // ones.
        this.FnDeviceId = json.getString("fn_deviceid");
        this.FnUid = json.getString("fn_uid");
        this.Nick = json.getString("nickname");
        this.Avatar = json.getString("headimgurl");
        this.ChannelId = json.getString("channel_id");
        this.PlatDeviceId = json.getString("plat_deviceid");
        this.PlatId = json.getString("plat_id");
        this.Openid = json.getString("openid");
        this.UnionId = json.getString("union_id");
        this.MiniOpenid = json.getString("mini_openid");
        this.LoginType = json.getInt("login_type");
        this.LoginAt = json.getLong("login_at");
        this.IsReportedOpenid = json.getBoolean("is_new");
        this.IsBindTel = json.getBoolean("is_bind_tel");
        this.IsBindWx = json.getBoolean("is_bind_wx");
    }

    /**
     * Returns true and keeps the current role when both roles exist and their ZoneId values are
     * equal (current 3, new 3 gives true); any other case, including a null argument, replaces the
     * role and returns false.
     */
    public boolean initRoleInfo(FNRoleinfo frinfo) {
        if (frinfo != null && role != null) {
            if (frinfo.ZoneId == role.ZoneId) {
                return true;
            }
        }
        role = frinfo;
        return false;
    }

    public void initRole(FNRoleinfo frinfo) {
        // Replaces the role unconditionally; a null here makes LevelUp throw.
        role = frinfo;
    }

    /**
     * The device id, Token, IsNewDevice, login type, time and bind flags are not cleared; the
     * role object is reset in place and stays shared.
     */
    public void resetUserInfo() {
        this.FnUid = "";
        this.Nick = "";
        this.Avatar = "";
        this.ChannelId = "";
        this.PlatDeviceId = "";
        this.PlatId = "";
        this.Openid = "";
        this.UnionId = "";
        this.MiniOpenid = "";
        this.IsReportedOpenid = false;
        if (role != null) {
            role.reset();
        }
    }

    public void LevelUp(int level) {
        // Writes into the shared role, so every holder of getRoleinfo sees the new level.
        role.Level = level;
    }

    private static FNRoleinfo role = null; // 角色信息

    public String FnDeviceId = ""; // 设备id
    public String Token = "";
    public boolean IsNewDevice = false; // 是否是新设备

    public String FnUid = ""; // 平台唯一id
    public String Nick = ""; // 用户昵称
    public String Avatar = "";// 头像
    public String ChannelId = ""; // 渠道id
    public String PlatDeviceId = ""; // 平台设备id
    public String PlatId = "";
    public int LoginType = 0; // 登陆类型
    public long LoginAt = 0; // 登陆时间
    public String Ads = "";
    public String Adspos = "";
    public boolean IsReportedOpenid = false; // 是否已上报Openid

    public boolean IsBindWx = false; // 是否绑定微信
    public boolean IsBindTel = false; // 是否绑定手机号

    public String Openid = "";
    public String UnionId = "";
    public String MiniOpenid = "";
}
