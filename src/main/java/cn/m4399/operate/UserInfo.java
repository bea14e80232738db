/*
 * Holds the signed-in account's fields in memory and mirrors most of them to SdkContext
 * preferences, which the constructor reads back at startup. Server JSON feeds the fields through
 * four paths that differ in defaults and in saving: updateFromJson (not saved, touches suid),
 * saveFromJson, replaceFromJson and mergeFromJson (which keeps some values when keys are absent).
 * clearSession keeps a snapshot so that restoreBackup can bring back the cleared fields in memory.
 * requestConfig creates the temp-user state that fetchTempUser's callback and getActiveUid both
 * use, so it must run before getActiveUid in user-center mode. Each setter that has a preference
 * key writes it straight away.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ssjjsy.tempaccount.OnGetTempUserCallBack;
import com.ssjjsy.tempaccount.TempUser;
import com.ssjjsy.tempaccount.TempUserManager;

import java.util.HashMap;

import org.json.JSONObject;

import cn.m4399.common.permission.PermissionCallback;

public class UserInfo {
    /**
     * Suffix added to the username to build a per-user preference key for the VIP dot popup flag.
     */
    public static String VIP_DOT_POP_SUFFIX = "VIP_DOT_POP_KEY_SUFFIX";
    private String state;
    private String code;
    private String username;
    private String nick;
    private String uid;
    private String bindedPhone;
    private String serverSerial;
    private String avatar;
    /**
     * Starts at -1 and is neither loaded from nor written to preferences, so the four
     * loginValidate fields live only in memory.
     */
    private int loginValidateType = -1;
    private String hello;
    private String accessToken;
    private String accountType;
    private String suid;
    /**
     * Created only by requestConfig; until then it is null.
     */
    private TempUserState loginState;
    /**
     * Snapshot of the session fields, set by saveBackup just before clearSession blanks them.
     */
    private UserInfo backup;

    private boolean activated;

    private int phoneBound;
    private boolean idCheckedReal;
    private int idcardState;
    private boolean idcardEditable;
    private int vipState;
    private String vipQq;
    private String vipQqName;
    private String loginValidateUrl;
    private String loginValidateParam;
    private String loginValidateExtra;

    public UserInfo() {
        // avatar and hello are never saved, so they start empty here; vipState, vipQq and
        // vipQqName are not read and start at their defaults.
        SdkContext sdkContext = SdkContext.getInstance();
        this.state = sdkContext.getPref("state", "");
        this.code = sdkContext.getPref("code", "");
        this.username = sdkContext.getPref("USER_NAME", "");
        this.nick = sdkContext.getPref("NICK", "");
        this.uid = sdkContext.getPref("UID", "");
        this.bindedPhone = sdkContext.getPref("bindedphone", "");
        this.serverSerial = sdkContext.getPref("SERVER_SERIAL", "");
        this.avatar = "";
        this.accessToken = sdkContext.getPref("access_token", "");
        // Goes through setAccountType, so the stored value is normalized and written back;
        // building a UserInfo therefore writes the account_type preference.
        this.setAccountType(sdkContext.getPref("account_type", ""));
        this.suid = sdkContext.getPref("suid", "-1");
        this.hello = "";
        Boolean.parseBoolean(sdkContext.getPref("id_checked", "false"));
        this.idCheckedReal = Boolean.parseBoolean(sdkContext.getPref("id_checked_real", "false"));
        // parseInt throws NumberFormatException if a stored value is not a number; the defaults
        // "0" and "-1" parse fine.
        this.idcardState = Integer.parseInt(sdkContext.getPref("idcard_state", "0"));
        this.activated = Boolean.parseBoolean(sdkContext.getPref("activated", "false"));
        this.phoneBound = Integer.parseInt(sdkContext.getPref("phone_bound", "-1"));
        this.idcardEditable = Boolean.parseBoolean(sdkContext.getPref("idcard_editable", "false"));
    }

    /**
     * optJSON isNull is true for both a missing key and a JSON null, so a response without nick
     * falls back to username; for example, {"username":"u1"} gives "u1".
     */
    private String parseNick(JSONObject obj) {
        if (obj.isNull("nick")) {
            return obj.optString("username", "");
        } else {
            return obj.optString("nick", "");
        }
    }

    private void saveBackup() {
        // With an empty state there is nothing to keep, and an earlier backup survives; clearing
        // twice in a row does not wipe the first snapshot.
        if (TextUtils.isEmpty(state)) {
            return;
        }

        // The snapshot is built with the normal constructor, which reads preferences and writes
        // account_type, before its fields are overwritten with the current values.
        this.backup = new UserInfo();
        this.backup.state = this.state;
        this.backup.code = this.code;
        this.backup.username = this.username;
        this.backup.nick = this.nick;
        this.backup.uid = this.uid;
        this.backup.bindedPhone = this.bindedPhone;
        this.backup.serverSerial = this.serverSerial;
        this.backup.avatar = this.avatar;
        this.backup.hello = this.hello;
        this.backup.accessToken = this.accessToken;
        this.backup.accountType = this.accountType;
        // Only these twelve fields are copied; flags such as activated, phoneBound and
        // idCheckedReal are not part of the backup.
        this.backup.idcardEditable = this.idcardEditable;
    }

    /**
     * Case-insensitive match on three known types; any other value, including the empty string,
     * becomes "unknow".
     */
    @SuppressLint("DefaultLocale")
    private String normalizeAccountType(String type) {
        if (type.toLowerCase().equals("4399")) return "4399";
        if (type.toLowerCase().equals("qq")) return "qq";
        if (type.toLowerCase().equals("weibo")) return "weibo";
        return "unknow";
    }

    private void fetchTempUser() {
        OnGetTempUserCallBack callBack = new OnGetTempUserCallBack() {

            @Override
            public void a(TempUser tempUser) {
                // A null result sets suid "0". When a() is non-empty, suid becomes "0" and the
                // flag is set. Otherwise suid takes b(), and the flag is cleared first if b()
                // differs from the current suid.
                if (tempUser == null) {
                    loginState.setSuid("0");
                } else {
                    if (!TextUtils.isEmpty(tempUser.a())) {
                        loginState.setSuid("0");
                        loginState.setFlag(true);
                    } else {
                        String tmpSuid = tempUser.b();
                        if (tmpSuid != null && !tmpSuid.equals(loginState.getSuid())) {
                            loginState.setFlag(false);
                        }
                        loginState.setSuid(tempUser.b());
                    }
                }
                Logger.debug("OnGetTempUserCallBack, onSucceed: " + tempUser);
            }

            @Override
            public void a(int code, String errorMsg) {
                // Failure and cancel both store "-1", which requestConfig's onGranted treats as
                // "fetch again".
                loginState.setSuid("-1");
                Logger.debug("OnGetTempUserCallBack, onFailed: [" + code + ", " + errorMsg + "]");
            }

            @Override
            public void onCancel() {
                loginState.setSuid("-1");
                Logger.debug("OnGetTempUserCallBack, onCacel...");
            }
        };

        // The callback is handed to the last of the three TempUserManager.a calls, together with
        // the context and a value of 30 * 1000 (30000) ms.
        TempUserManager.a(OperateCenter.getInstance().getConfig().getGameKey());
        TempUserManager.a(false);
        TempUserManager.a(SdkContext.getInstance().getContext(), 30 * 1000L, callBack);
    }

    /**
     * Every field is overwritten, and absent keys fall back to fixed defaults rather than the old
     * values. accountType defaults to "4399" and is stored without normalization. serverSerial
     * resets to "0". Nothing is saved here; saveFromJson adds the save.
     */
    public UserInfo updateFromJson(JSONObject obj) {
        // Notifies the anti-fraud manager and enables the SDK context before the fields change, on
        // every call.
        SdkContext.getInstance().getAntiFraudManager().onLogin();
        SdkContext.getInstance().setEnabled(true);

        this.state = obj.optString("state", "");
        this.code = obj.optString("code", "");
        this.username = obj.optString("username", ""); // 用户名
        this.nick = parseNick(obj);
        this.uid = obj.optString("uid", "");
        this.bindedPhone = obj.optString("bindedphone", "");
        this.avatar = obj.optString("avatar_middle", "");
        this.hello = obj.optString("hello", "");
        this.accessToken = obj.optString("access_token", "");
        this.accountType = obj.optString("account_type", "4399");
        this.serverSerial = "0";
        this.activated = obj.optBoolean("activated", false);
        this.phoneBound = obj.optInt("phone_bound", -1);
        boolean b = obj.optBoolean("id_checked", false);
        this.idCheckedReal = obj.optBoolean("id_checked_real", false); // 标记真实的id_checked
        this.idcardState = obj.optInt("idcard_state", 0);
        this.vipState = obj.optInt("vip_state", 0);
        this.idcardEditable = obj.optBoolean("idcard_editable");
        this.vipQq = obj.optString("vip_qq", "");
        this.vipQqName = obj.optString("vip_qq_name", "");
        TempUserState tempUserState = this.loginState;
        // suid changes only when requestConfig has run. The temp state's flag is set when the
        // server's suid equals the temp suid; for example, both "123" sets it, while "123" against
        // "-1" leaves it unchanged.
        if (tempUserState != null) {
            String tmpSuid = tempUserState.getSuid();
            this.suid = obj.optString("suid", "");
            if (TextUtils.equals(this.suid, tmpSuid)) {
                this.loginState.setFlag(true);
            }
        }

        return this;
    }

    public UserInfo saveToPrefs() {
        SdkContext.getInstance().putPrefs(toPrefsMap());

        return this;
    }

    public UserInfo saveFromJson(JSONObject obj) {
        return updateFromJson(obj).saveToPrefs();
    }

    /**
     * Unlike updateFromJson, this skips the anti-fraud and enable calls, forces the account type
     * to "4399", leaves suid and serverSerial alone, and saves at the end.
     */
    public UserInfo replaceFromJson(JSONObject obj) {
        this.state = obj.optString("state", "");
        this.code = obj.optString("code", "");
        this.username = obj.optString("username", "");
        this.nick = parseNick(obj);
        this.uid = obj.optString("uid", "");
        this.bindedPhone = obj.optString("bindedphone", "");
        this.avatar = obj.optString("avatar_middle", "");
        this.hello = obj.optString("hello", "");
        this.accessToken = obj.optString("access_token", "");
        this.accountType = "4399";
        this.activated = obj.optBoolean("activated", false);
        this.phoneBound = obj.optInt("phone_bound", -1);
        boolean b = obj.optBoolean("id_checked", false);
        this.idCheckedReal = obj.optBoolean("id_checked_real", false);
        this.idcardState = obj.optInt("idcard_state", 0);
        this.vipState = obj.optInt("vip_state", 0);
        this.idcardEditable = obj.optBoolean("idcard_editable");
        this.vipQq = obj.optString("vip_qq", "");
        this.vipQqName = obj.optString("vip_qq_name", "");
        SdkContext.getInstance().putPrefs(toPrefsMap());
        return this;
    }

    public UserInfo saveFromJsonTagged(JSONObject data, String qq) {
        return saveFromJson(data);
    }

    /**
     * state, code, nick, uid, suid, username and accessToken keep their current values when the
     * key is missing; the remaining fields still reset to defaults. nick is read directly here,
     * without parseNick's username fallback.
     */
    public UserInfo mergeFromJson(JSONObject obj) {
        this.state = obj.optString("state", this.state);
        this.code = obj.optString("code", this.code);
        this.nick = obj.optString("nick", this.nick);
        this.uid = obj.optString("uid", this.uid);
        this.suid = obj.optString("suid", this.suid);
        this.bindedPhone = obj.optString("bindedphone", "");
        this.username = obj.optString("username", this.username);// 用户名
        this.avatar = obj.optString("avatar_middle", "");
        this.hello = obj.optString("hello", "");
        this.accessToken = obj.optString("access_token", this.accessToken);
        this.accountType = obj.optString("account_type", "4399");
        this.activated = obj.optBoolean("activated", false);
        this.phoneBound = obj.optInt("phone_bound", -1);
        boolean b = obj.optBoolean("id_checked", false);
        this.idCheckedReal = obj.optBoolean("id_checked_real", false);
        this.idcardState = obj.optInt("idcard_state", 0);
        this.vipState = obj.optInt("vip_state", 0);
        this.idcardEditable = obj.optBoolean("idcard_editable");
        this.vipQq = obj.optString("vip_qq", "");
        this.vipQqName = obj.optString("vip_qq_name", "");

        SdkContext.getInstance().putPrefs(toPrefsMap());

        return this;
    }

    public UserInfo clearSession() {
        // The backup is taken before the fields are blanked so that restoreBackup can undo this.
        saveBackup();

        this.state = "";
        this.code = "";
        this.username = "";
        this.nick = "";
        this.uid = "";
        this.bindedPhone = "";
        // serverSerial is set to "0", not empty, matching what updateFromJson sets after a login.
        this.serverSerial = "0";
        this.avatar = "";
        this.hello = "";
        this.accessToken = "";
        this.accountType = "";
        this.idcardEditable = false;

        // suid, activated, phoneBound and the ID flags are left as they were, so the saved map
        // still carries them.
        SdkContext.getInstance().putPrefs(toPrefsMap());

        return this;
    }

    /**
     * Restores only in memory; call saveToPrefs to persist. The backup is kept, so it can be
     * restored again.
     */
    public void restoreBackup() {
        if (this.backup != null) {
            this.state = backup.state;
            this.code = backup.code;
            this.username = backup.username;
            this.nick = backup.nick;
            this.uid = backup.uid;
            this.bindedPhone = backup.bindedPhone;
            this.serverSerial = backup.serverSerial;
            this.avatar = backup.avatar;
            this.hello = backup.hello;
            this.accessToken = backup.accessToken;
            this.accountType = backup.accountType;
            this.idcardEditable = backup.idcardEditable;
        }
    }

    public void requestConfig(final ApiResultCallback callback) {
        // A new state is created on each call, replacing any suid and flag that fetchTempUser
        // recorded before.
        this.loginState = new TempUserState();

        SdkContext.getInstance().getPermissionHelper().requestPermissions(
                SdkContext.getInstance().getContext(),
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        String suid = loginState.getSuid();
                        // Fetches only when the temp suid is empty or "-1", the value the failure
                        // and cancel callbacks leave.
                        if (TextUtils.isEmpty(suid) || "-1".equals(suid)) {
                            fetchTempUser();
                        }

                        // Reports success (code 0) after starting the fetch, whatever the fetch's
                        // outcome.
                        callback.onResult(new ApiResult(0, true, ""));
                    }

                    @Override
                    public void onDenied() {
                        // Refusing the storage permission ends the game through quitGame.
                        SdkContext.getInstance().quitGame();
                    }
                }, ResourceUtils.getString("m4399_rationale_storage_permission_for_config"),
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * In user-center mode, returns this object's suid (null becomes "") when the temp state's flag
     * is set, and otherwise the temp state's own suid. Outside user-center mode it always returns
     * "".
     */
    public String getActiveUid() {
        boolean isUserCenter = SdkContext.getInstance().getGameInfo().isUserCenter();
        if (isUserCenter) {
            String activeUid = this.loginState.getSuid();
            boolean activeOrigin = this.loginState.isFlagSet();
            if (activeOrigin) {
                String uid = getSuid();
                return uid != null ? uid : "";
            }
            return activeUid;
        }

        return "";
    }

    /**
     * toUser, asUser and clone all build the same User from the current fields; changes made to
     * this object afterwards do not reach that User.
     */
    public User toUser() {
        return new User(uid, suid, username, nick, state, activated,
                phoneBound, bindedPhone, vipState,
                idCheckedReal, idcardState, idcardEditable);
    }

    public String getState() {
        return state;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public String getUid() {
        return uid;
    }

    public String getBindedPhone() {
        return bindedPhone;
    }

    public String getServerSerial() {
        return serverSerial;
    }

    /**
     * Writes the preference straight away, unlike the JSON update paths, which save only through
     * toPrefsMap.
     */
    public void setServerSerial(String s) {
        this.serverSerial = s;
        SdkContext s2 = SdkContext.getInstance();
        s2.putPref("SERVER_SERIAL", s);
    }

    public User asUser() {
        return new User(uid, suid, username, nick, state, activated,
                phoneBound, bindedPhone, vipState,
                idCheckedReal, idcardState, idcardEditable);
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHello() {
        return hello;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getToken() {
        return getAccessToken();
    }

    public String getServerId() {
        return getServerSerial();
    }

    public String getUsername() {
        return getName();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        SdkContext.getInstance().putPref("access_token", accessToken);
    }

    public String getAccountType() {
        // Maps a null or empty type to "unknow", the same value that normalizeAccountType uses for
        // unknown types.
        if (ParseUtils.isEmpty(accountType)) return "unknow";
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = normalizeAccountType(accountType);
        SdkContext sdkContext = SdkContext.getInstance();
        sdkContext.putPref("account_type", this.accountType);
    }

    public final synchronized String getSuid() {
        return suid;
    }

    /**
     * Writes ten string fields and four flags, with numbers and booleans turned into text; for
     * example, phoneBound -1 is stored as "-1". idcard_editable, vip_state, avatar and hello are
     * not included.
     */
    public HashMap<String, String> toPrefsMap() {
        HashMap<String, String> prefs = new HashMap<String, String>();

        prefs.put("USER_NAME", getName());
        prefs.put("NICK", getNick());
        prefs.put("UID", getUid());
        prefs.put("suid", getSuid());
        prefs.put("state", getState());
        prefs.put("code", getCode());
        prefs.put("bindedphone", getBindedPhone());
        prefs.put("access_token", getAccessToken());
        prefs.put("account_type", getAccountType());
        prefs.put("SERVER_SERIAL", getServerSerial());

        prefs.put("id_checked_real", isIdCheckedReal() + "");
        prefs.put("idcard_state", getIdcardState() + "");
        prefs.put("phone_bound", getPhoneBound() + "");
        prefs.put("activated", isActivated() + "");

        return prefs;
    }

    @Override
    public String toString() {
        return "UserInfo [state=" + state + ", code=" + code + ", name="
                + username + ", nick=" + nick + ", uid=" + uid
                + ", bindedPhone=" + bindedPhone + ", server=" + serverSerial
                + ", avatar=" + avatar
                + ", loginValidateType=" + loginValidateType
                + ", loginValidateUrl=" + loginValidateUrl
                + ", accessToken=" + accessToken + ", accountType="
                + accountType + ", gzUid=" + suid + "]";
    }

    /**
     * A user signed in: an uid and a state from the server.
     */
    public boolean isValid() {
        return !ParseUtils.isEmpty(uid) && !ParseUtils.isEmpty(state);
    }

    // 会员提醒已被用户关闭（1）
    private int closeAlert;

    /**
     * Stored only in memory.
     */
    public void setCloseAlert(int closeAlert) {
        this.closeAlert = closeAlert;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
        SdkContext sdkContext = SdkContext.getInstance();
        sdkContext.putPref("activated", activated + "");
    }

    public boolean isIdCheckedReal() {
        return idCheckedReal;
    }

    public void setIdCheckedReal(boolean idCheckedReal) {
        this.idCheckedReal = idCheckedReal;
        SdkContext sdkContext = SdkContext.getInstance();
        sdkContext.putPref("id_checked_real", idCheckedReal + "");
    }

    public int getIdcardState() {
        return idcardState;
    }

    public void setIdcardState(int idcardState) {
        this.idcardState = idcardState;
        SdkContext sdkContext = SdkContext.getInstance();
        sdkContext.putPref("idcard_state", idcardState + "");
    }

    /**
     * idcard_editable is saved only here and by no other path, because toPrefsMap leaves it out,
     * although the constructor reads it.
     */
    public void setIdcardEditable(boolean idcardEditable) {
        this.idcardEditable = idcardEditable;
        SdkContext sdkContext = SdkContext.getInstance();
        sdkContext.putPref("idcard_editable", idcardEditable + "");
    }

    public String getVipQq() {
        return vipQq;
    }

    public int getVipState() {
        return vipState;
    }

    public boolean isIdcardEditable() {
        return this.idcardEditable;
    }

    public void setVipState(int vipState) {
        this.vipState = vipState;
        SdkContext sdkContext = SdkContext.getInstance();
        sdkContext.putPref("vip_state", vipState + "");
    }

    public String getVipQqName() {
        return vipQqName;
    }

    public int getPhoneBound() {
        return phoneBound;
    }

    public void setPhoneBound(int phoneBound) {
        this.phoneBound = phoneBound;
        SdkContext sdkContext = SdkContext.getInstance();
        sdkContext.putPref("phone_bound", phoneBound + "");
    }

    /**
     * Returns a User snapshot, not a UserInfo, so the backup and temp state are not carried over.
     */
    @Override
    public User clone() {
        return new User(this.getUid(), this.getSuid(), this.getName(), this.getNick(),
                this.getState(), this.isActivated(), this.getPhoneBound(),
                this.getBindedPhone(), this.getVipState(), this.isIdCheckedReal(),
                this.getIdcardState(), this.isIdcardEditable());
    }

    /**
     * The key is username + suffix; for example, "user1" gives "user1VIP_DOT_POP_KEY_SUFFIX", and
     * with an empty username every signed-out session shares the bare suffix key.
     */
    public void setVipDotPopShown(boolean shown) {
        SdkContext.getInstance()
                .putPref(this.username + VIP_DOT_POP_SUFFIX, shown + "");
    }

    /**
     * A missing key reads as "false", so the popup counts as not shown for a new username.
     */
    public boolean isVipDotPopShown() {
        String vipDotPopShown = SdkContext.getInstance()
                .getPref(this.username + VIP_DOT_POP_SUFFIX, "false");
        return Boolean.parseBoolean(vipDotPopShown);
    }

    public int getLoginValidateType() {
        return loginValidateType;
    }

    public void setLoginValidateType(int loginValidateType) {
        this.loginValidateType = loginValidateType;
    }

    public String getLoginValidateUrl() {
        return loginValidateUrl;
    }

    public void setLoginValidateUrl(String loginValidateUrl) {
        this.loginValidateUrl = loginValidateUrl;
    }

    public String getLoginValidateParam() {
        return loginValidateParam;
    }

    public void setLoginValidateParam(String loginValidateParam) {
        this.loginValidateParam = loginValidateParam;
    }

    public String getLoginValidateExtra() {
        return loginValidateExtra;
    }

    public void setLoginValidateExtra(String loginValidateExtra) {
        this.loginValidateExtra = loginValidateExtra;
    }
}
