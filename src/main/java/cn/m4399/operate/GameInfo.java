/*
 * Holds one game's identity and operate settings for the SDK. The constructor takes the game key
 * and reads the package name, version name and version code from the host app's PackageInfo.
 * load() then restores saved values from SdkContext preferences, and updateConfig() applies a
 * server JSON config through ConfigLoader along with the action URLs and the assist list. Each
 * persisting setter writes the same preference key that load() reads, so those values carry over
 * to the next load; all other setters change memory only. Many getters are aliases that forward to
 * another getter.
 */
package cn.m4399.operate;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameInfo {
    private String gameName;
    private String pkgName;
    private String version;
    private String gameKey;
    private String gameUnion;
    private String channel;
    // 论坛ID
    private String forumsId = "-1";
    private String clientId;
    private String gameCircleId;
    // 游戏盒子ID
    private String gameBoxId = "-1";
    // 游戏详情开关
    private int switchGameDetail = -1;
    // 礼包开关
    private int switchGameGift = -1;
    // 游戏攻略开关
    private int switchGameStrategy = -1;
    // 游戏推广开关
    private int switchGamePromote = -1;
    /**
     * Rebuilt by each parseAssistList call and null until that runs; it holds only entries for
     * which AssistEntry.parse returned non-null.
     */
    private List<AssistEntry> assistList;
    /**
     * Kept only in memory and not restored by load(), so every new instance starts at false.
     */
    private boolean switchGameboxAuthLogin;
    // 是否检测游戏更新
    private boolean autoupdateEnabled;
    // 是否启用游戏助手，默认为true
    private boolean assistantEnabled = true;
    /**
     * Set once from PackageInfo in the constructor; like pkgName and version, it has no setter.
     */
    private int versionCode;
    /**
     * Both Gz values must be non-empty for isGzReady(), which also drives isSuidEnabled,
     * isUserCenter and shouldSendSuid.
     */
    private String gzClientKey;
    private String gzClientId;
    // ping的服务器一
    private int pingNumOne;
    // ping的服务器二
    private int pingNumTwo;
    // ping的服务器地址
    private String pingAddress = "0";
    // 是否显示游戏盒子的动态
    private boolean isShowDynamic = false;
    /**
     * The six action and wap strings stay null until parseActions runs; after that, a missing key
     * gives an empty string because optString is used.
     */
    private String circleAction;
    private String circleWap;
    private String radersAction;
    private String radersWap;
    private String giftAction;
    private String giftWap;
    // 客服电话
    private String clientPhone;
    // 客服qq
    private String clientQq;
    private String clientQqUrl;
    /**
     * The three extra strings and extraFlag are set only through their setters and are not
     * persisted.
     */
    private String extraOne;
    private String extraTwo;
    private String extraThree;
    // 是否开启客服功能
    private boolean customerServiceEnabled = true;
    private boolean extraFlag;

    /**
     * SdkContext must already hold a context when this runs, because the package data is read
     * through it. After that the package fields never change.
     */
    public GameInfo(String gameKey) {
        this.gameKey = gameKey;

        PackageInfo pkgInfo = ClipboardUtils.getPackageInfo(SdkContext.getInstance().getContext());
        pkgName = pkgInfo.packageName;
        version = pkgInfo.versionName;
        versionCode = pkgInfo.versionCode;
    }

    /**
     * Overwrites the in-memory fields with saved preferences. With nothing saved, forumsId becomes
     * "0" rather than its field default "-1", gameBoxId stays "-1", and gameUnion becomes null.
     * Call this before reading these getters; until then they hold the field defaults, such as a
     * null game name.
     */
    public void load() {
        SdkContext context = SdkContext.getInstance();
        gameName = context.getPref("game_name", "");
        clientId = context.getPref("client_id", "");
        gameCircleId = context.getPref("game_circle_id", "");
        channel = context.getPref("CANAL_IDENTIFIER", "");
        gameUnion = context.getPref("game_union", null);
        try {
            forumsId = context.getPref("game_forums_id", "0");
            gameBoxId = context.getPref("game_box_id", "-1");
            gzClientKey = context.getPref("guangzhou_client_key", "");
            gzClientId = context.getPref("guangzhou_client_id", "");
        } catch (NumberFormatException e) {
            Logger.warn(e.getMessage());
        }
    }

    public String getGameBoxId() {
        return gameBoxId;
    }

    public String getGameId() {
        return getGameBoxId();
    }

    /**
     * ConfigLoader.bind receives the config before the null check, so it is called even when the
     * config is null. Only the action URLs and the assist list are guarded. A config without
     * assist_list leaves an empty list.
     */
    public void updateConfig(JSONObject operateConfig) {
        ConfigLoader.bind(this, operateConfig);
        if (operateConfig != null) {
            parseActions(operateConfig);
            parseAssistList(operateConfig.optJSONArray("assist_list"));
        }
    }

    /**
     * getGameId returns this same value, and it is stored under game_box_id for load() to restore.
     */
    public void setGameBoxId(String gameBoxId) {
        this.gameBoxId = gameBoxId;
        SdkContext.getInstance().putPref("game_box_id", gameBoxId);
    }

    /**
     * Always allocates a fresh list, so a null or empty array clears any earlier entries. Items
     * for which AssistEntry.parse returns null are skipped.
     */
    public void parseAssistList(JSONArray json) {
        assistList = new ArrayList<>();

        if (null != json && json.length() > 0) {
            AssistEntry banner;
            for (int i = 0; i < json.length(); i++) {
                if (null != (banner = AssistEntry.parse(json.optJSONObject(i)))) {
                    assistList.add(banner);
                }
            }
        }
    }

    /**
     * json must be non-null because it is read directly; updateConfig calls this only inside its
     * null check.
     */
    public void parseActions(JSONObject json) {
        circleAction = json.optString("game_circle_action");
        circleWap = json.optString("game_circle_wap");
        radersAction = json.optString("raiders_action");
        radersWap = json.optString("raiders_wap");
        giftAction = json.optString("gift_action");
        giftWap = json.optString("gift_wap");
    }

    public String getCircleAction() {
        return circleAction;
    }

    public String getCircleWap() {
        return circleWap;
    }

    public String getRadersAction() {
        return radersAction;
    }

    public String getRadersWap() {
        return radersWap;
    }

    public String getGiftAction() {
        return giftAction;
    }

    public String getGiftWap() {
        return giftWap;
    }

    /**
     * The Intent and Url getters are aliases over the action and wap fields, with the raiders pair
     * exposed as strategy.
     */
    public String getCircleIntent() {
        return getCircleAction();
    }

    public String getCircleUrl() {
        return getCircleWap();
    }

    public String getStrategyIntent() {
        return getRadersAction();
    }

    public String getStrategyUrl() {
        return getRadersWap();
    }

    public String getGiftIntent() {
        return getGiftAction();
    }

    public String getGiftUrl() {
        return getGiftWap();
    }

    public String getGameName() {
        return gameName;
    }

    /**
     * Persisting setters like this one update the field and the preference together, so a later
     * load() returns the same value.
     */
    public void setGameName(String gameName) {
        this.gameName = gameName;
        SdkContext.getInstance().putPref("game_name", gameName);
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getPackageName() {
        return getPkgName();
    }

    public String getAppVersion() {
        return getVersion();
    }

    public String getVersion() {
        return version;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getGameUnion() {
        return gameUnion;
    }

    public void setGameUnion(String gameUnion) {
        this.gameUnion = gameUnion;
        SdkContext.getInstance().putPref("game_union", gameUnion);
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Stored under CANAL_IDENTIFIER, the key that load() reads back into channel.
     */
    public void setChannel(String channel) {
        this.channel = channel;
        SdkContext.getInstance().putPref("CANAL_IDENTIFIER", channel);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getForumsId() {
        return forumsId;
    }

    public void setForumsId(String forumsId) {
        this.forumsId = forumsId;
        SdkContext.getInstance().putPref("game_forums_id", forumsId);
    }

    /**
     * True only when forumsId parses to a positive number. The field default "-1" and load's
     * default "0" both give false, while "123" gives true.
     */
    public boolean isForumsValid() {
        return ParseUtils.parseLong(forumsId, 0L) > 0;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
        SdkContext.getInstance().putPref("client_id", clientId);
    }

    public String getGameCircleId() {
        return gameCircleId;
    }

    public void setGameCircleId(String gameCircleId) {
        this.gameCircleId = gameCircleId;
        SdkContext.getInstance().putPref("game_circle_id", gameCircleId);
    }

    public boolean isSwitchGameboxAuthLogin() {
        return switchGameboxAuthLogin;
    }

    public void setSwitchGameboxAuthLogin(boolean switchGameboxAuthLogin) {
        this.switchGameboxAuthLogin = switchGameboxAuthLogin;
    }

    public boolean isAutoupdateEnabled() {
        return autoupdateEnabled;
    }

    public void setAutoupdateEnabled(boolean autoupdateEnabled) {
        this.autoupdateEnabled = autoupdateEnabled;
    }

    public boolean isAssistantEnabled() {
        return assistantEnabled;
    }

    /**
     * Kept only in memory, so a new instance starts as true again; isBallEnabled reports this
     * value.
     */
    public void setAssistantEnabled(boolean assistantEnabled) {
        this.assistantEnabled = assistantEnabled;
    }

    public void setGzClientKey(String gzClientKey) {
        this.gzClientKey = gzClientKey;
        SdkContext.getInstance().putPref("guangzhou_client_key", gzClientKey);
    }

    public void setGzClientId(String gzClientId) {
        this.gzClientId = gzClientId;
        SdkContext.getInstance().putPref("guangzhou_client_id", gzClientId);
    }

    // 充值用：游戏的 app id 即 game key；优惠券开关来自配置 operate_config.support_coupon
    private boolean supportCoupon;

    /**
     * The app id used for recharge is the game key passed to the constructor.
     */
    public String getAppId() {
        return getGameKey();
    }

    public boolean isSupportCoupon() {
        return supportCoupon;
    }

    public void setSupportCoupon(boolean supportCoupon) {
        this.supportCoupon = supportCoupon;
    }

    /**
     * Both values must be non-empty: a set key with an empty id gives false. isSuidEnabled,
     * isUserCenter and shouldSendSuid all reduce to this check.
     */
    public boolean isGzReady() {
        return !ParseUtils.isEmpty(gzClientKey) && !ParseUtils.isEmpty(gzClientId);
    }

    public boolean isSuidEnabled() {
        return isGzReady();
    }

    public boolean isUserCenter() {
        return isGzReady();
    }

    public String getPingAddress() {
        return pingAddress;
    }

    public void setPingAddress(String pingAddress) {
        this.pingAddress = pingAddress;
    }

    /**
     * Null, empty, and the field default "0" all count as no address; any other string counts as
     * set.
     */
    public boolean hasPingAddress() {
        return !TextUtils.isEmpty(pingAddress) && !pingAddress.equals("0");
    }

    public int getPingNumOne() {
        return pingNumOne;
    }

    public void setPingNumOne(int pingNumOne) {
        this.pingNumOne = pingNumOne;
    }

    public int getPingNumTwo() {
        return pingNumTwo;
    }

    public void setPingNumTwo(int pingNumTwo) {
        this.pingNumTwo = pingNumTwo;
    }

    public boolean isShowDynamic() {
        return isShowDynamic;
    }

    public void setShowDynamic(boolean showDynamic) {
        isShowDynamic = showDynamic;
    }

    /**
     * clientPhone has no getter and is read only by toString.
     */
    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public String getClientQq() {
        return clientQq;
    }

    public void setClientQq(String clientQq) {
        this.clientQq = clientQq;
    }

    public String getClientQqUrl() {
        return clientQqUrl;
    }

    public void setClientQqUrl(String clientQqUrl) {
        this.clientQqUrl = clientQqUrl;
    }

    /**
     * Controls whether getCustomerService returns the URL; the default is true.
     */
    public void setCustomerServiceEnabled(boolean customerServiceEnabled) {
        this.customerServiceEnabled = customerServiceEnabled;
    }

    public String getExtraOne() {
        return extraOne;
    }

    public void setExtraOne(String extraOne) {
        this.extraOne = extraOne;
    }

    public String getExtraTwo() {
        return extraTwo;
    }

    public void setExtraTwo(String extraTwo) {
        this.extraTwo = extraTwo;
    }

    public String getExtraThree() {
        return extraThree;
    }

    public void setExtraThree(String extraThree) {
        this.extraThree = extraThree;
    }

    public void setExtraFlag(boolean is_ext) {
        this.extraFlag = is_ext;
    }

    public boolean isExtraFlag() {
        return extraFlag;
    }

    // 优惠券列表页、领券页与客服页的地址，随配置 operate_config 下发
    private String couponListUrl;
    private String couponUrl;
    private String customerServiceUrl;

    public String getCouponListUrl() {
        return couponListUrl;
    }

    public void setCouponListUrl(String couponListUrl) {
        this.couponListUrl = couponListUrl;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public void setCustomerServiceUrl(String customerServiceUrl) {
        this.customerServiceUrl = customerServiceUrl;
    }

    /**
     * Returns the URL only while customer service is enabled and null otherwise, even when a URL
     * has been set.
     */
    public String getCustomerService() {
        return customerServiceEnabled ? customerServiceUrl : null;
    }

    /**
     * Each of the following getters forwards to another accessor and adds no logic of its own.
     */
    public boolean isBallEnabled() {
        return isAssistantEnabled();
    }

    public boolean isPingVisible() {
        return hasPingAddress();
    }

    /**
     * The first ping number is exposed as the fluent limit and the second as the normal limit;
     * both are 0 until set.
     */
    public int getPingFluentLimit() {
        return getPingNumOne();
    }

    public int getPingNormalLimit() {
        return getPingNumTwo();
    }

    /**
     * Follows the dynamic-display flag, which defaults to false.
     */
    public boolean isCircleEnabled() {
        return isShowDynamic();
    }

    public String getCircleId() {
        return getGameCircleId();
    }

    public String getForumId() {
        return getForumsId();
    }

    public String getServiceQq() {
        return getClientQq();
    }

    public String getServiceQqUrl() {
        return getClientQqUrl();
    }

    /**
     * Gives the same answer as isGzReady, through isSuidEnabled.
     */
    public boolean shouldSendSuid() {
        return isSuidEnabled();
    }

    public void setReserved1(@SuppressWarnings("unused") String reserved) {
    }

    public void setReserved2(@SuppressWarnings("unused") String reserved) {
    }

    public void setReserved3(@SuppressWarnings("unused") String reserved) {
    }

    public void setReserved4(@SuppressWarnings("unused") String reserved) {
    }

    public void setReserved5(@SuppressWarnings("unused") String reserved) {
    }

    public void setReserved6(@SuppressWarnings("unused") String reserved) {
    }

    public void setReserved7(@SuppressWarnings("unused") String reserved) {
    }

    /**
     * Lists most fields but leaves out the extra strings, extraFlag, supportCoupon, and the coupon
     * and customer-service URLs. Two labels, forumsID and mAssistList, differ from the field
     * names.
     */
    @Override
    public String toString() {
        return "GameInfo{" +
                "gameName='" + gameName + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", version='" + version + '\'' +
                ", versionCode=" + versionCode +
                ", gameKey='" + gameKey + '\'' +
                ", gameUnion='" + gameUnion + '\'' +
                ", channel='" + channel + '\'' +
                ", forumsID='" + forumsId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", gameCircleId='" + gameCircleId + '\'' +
                ", gameBoxId='" + gameBoxId + '\'' +
                ", switchGameDetail=" + switchGameDetail +
                ", switchGameGift=" + switchGameGift +
                ", switchGameStrategy=" + switchGameStrategy +
                ", switchGamePromote=" + switchGamePromote +
                ", mAssistList=" + assistList +
                ", switchGameboxAuthLogin=" + switchGameboxAuthLogin +
                ", autoupdateEnabled=" + autoupdateEnabled +
                ", assistantEnabled=" + assistantEnabled +
                ", gzClientKey='" + gzClientKey + '\'' +
                ", gzClientId='" + gzClientId + '\'' +
                ", pingNumOne=" + pingNumOne +
                ", pingNumTwo=" + pingNumTwo +
                ", pingAddress='" + pingAddress + '\'' +
                ", isShowDynamic=" + isShowDynamic +
                ", circleAction='" + circleAction + '\'' +
                ", circleWap='" + circleWap + '\'' +
                ", radersAction='" + radersAction + '\'' +
                ", radersWap='" + radersWap + '\'' +
                ", giftAction='" + giftAction + '\'' +
                ", giftWap='" + giftWap + '\'' +
                ", clientPhone='" + clientPhone + '\'' +
                ", clientQq='" + clientQq + '\'' +
                ", clientQqUrl='" + clientQqUrl + '\'' +
                ", customerServiceEnabled=" + customerServiceEnabled +
                '}';
    }
}
