/*
 * Parses a JSON anti-addiction config into fields that callers read through getters: a token, the
 * popup interval, the remaining play time and typed popup configs. Each pop_config entry is
 * dispatched by its "type" (1 dialog, 2 bubble, 3 auth dialog). The countdown and offline sections
 * become their own objects, and other_popups becomes a map keyed by each JSON key. After parsing,
 * the main dialog, bubble and auth dialog are added to that map under their id or name, so every
 * popup can be looked up by key in one map.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 防沉迷弹框实体.
 */
public class AntiEntity implements Entity {
    /** 弹窗间隔时间 */
    private int interval;
    /** 防沉迷的标记 */
    private String token;
    /** 剩余游戏时间 */
    private int timeRemaining;
    /** 防沉迷弹框 */
    private DialogEntity dialog;
    /** 防沉迷游客最后一次弹框 */
    private DialogEntity finalDialog;
    /** 气泡 */
    private BannerEntry bubble;
    /** 防沉迷认证弹框 */
    private AuthConfig antiAuthDialog;
    /** 游客时长剩余倒计时配置 */
    private CountdownConfig countDown;

    /** 其他的防沉迷弹框 */
    private Map<String, Object> otherPopups;

    @Override
    public void parse(JSONObject jsonObject) {
        // 标记
        this.token = jsonObject.optString("token");
        // 弹框时间间隔
        this.interval = jsonObject.optInt("interval");
        // 剩余有效游戏时长
        this.timeRemaining = jsonObject.optInt("time_remaining");
        // 弹框列表
        JSONArray popConfig = jsonObject.optJSONArray("pop_config");
        // An absent or empty pop_config leaves dialog, bubble and antiAuthDialog null on this
        // parse.
        if (popConfig != null && popConfig.length() > 0) {
            for (int i = 0, count = popConfig.length(); i < count; i++) {
                JSONObject object = popConfig.optJSONObject(i);
                if (object != null) {
                    // A missing "type" defaults to 1, so an untyped entry is parsed as the main
                    // dialog; types other than 1 to 3 are skipped, and a later entry of the same
                    // type replaces an earlier one.
                    int supportType = object.optInt("type", 1);
                    if (supportType == 1) {
                        dialog = new DialogEntity();
                        dialog.parse(object);
                    } else if (supportType == 2) {
                        bubble = new BannerEntry();
                        bubble.parse(object);
                        if (object.optJSONObject("final") != null) {
                            // -1 is the fallback that marks a missing "final.time", so the
                            // bubble's final time is set only when the key is present.
                            if (object.optJSONObject("final").optLong("time",-1) != -1){
                                bubble.setFinalTime(object.optJSONObject("final").optLong("time"));
                            }
                            if (object.optJSONObject("final").optString("text") != null){
                                bubble.setFinalText(object.optJSONObject("final").optString("text"));
                            }
                        }
                    } else if (supportType == 3) {
                        antiAuthDialog = new AuthConfig();
                        antiAuthDialog.parse(object);
                    }
                }
            }
        }
        // 防沉迷倒计时
        JSONArray countdown = jsonObject.optJSONArray("countdown");
        // countDown stays null when the countdown array is missing or empty.
        if (countdown != null && countdown.length() > 0) {
            countDown = new CountdownConfig();
            countDown.parse(countdown);
        }
        // 游客最后一次弹框
        JSONObject offline = jsonObject.optJSONObject("offline");
        if (offline != null) {
            // An offline object whose type is not 1 is skipped, so finalDialog is not parsed from it;
            // other_popups and the merge below are still processed.
            if (offline.optInt("type") == 1){
                finalDialog = new DialogEntity();
                finalDialog.parse(offline);
            }
        }


        // 其他弹框
        JSONObject other_popups = jsonObject.optJSONObject("other_popups");
        // A new map is made on every parse that reaches here, so entries from an earlier parse are
        // dropped.
        otherPopups = new HashMap<>();
        if (other_popups != null){
            Iterator keys = other_popups.keys();
            while(keys.hasNext()){
                String key = (String)keys.next();
                JSONObject value = other_popups.optJSONObject(key);
                // Each value is dispatched by its own type: 1 becomes a AntiTipInfo, 2 a
                // BannerEntry, 3 an AuthConfig; values of any other type are not stored.
                if (value.optInt("type") == 1){
                    AntiTipInfo dialogEntity = new AntiTipInfo();
                    dialogEntity.parse(value);
                    otherPopups.put(key,dialogEntity);
                } else if (value.optInt("type") == 2){
                    BannerEntry bubble = new BannerEntry();
                    bubble.parse(value);
                    if (value.optJSONObject("final") != null) {
                        if (value.optJSONObject("final").optLong("time",-1) != -1){
                            bubble.setFinalTime(value.optJSONObject("final").optLong("time"));
                        }
                        if (value.optJSONObject("final").optString("text") != null){
                            bubble.setFinalText(value.optJSONObject("final").optString("text"));
                        }
                    }
                    otherPopups.put(key,bubble);
                } else if (value.optInt("type") == 3){
                    AuthConfig authConfig = new AuthConfig();
                    authConfig.parse(value);
                    otherPopups.put(key,authConfig);
                }
            }
        }


        // 将主弹框按其 id 补充到其他弹框中
        if (dialog != null && !TextUtils.isEmpty(dialog.getId()) && !otherPopups.containsKey(dialog.getId())){
            // A main popup is added only when its key is non-empty and not already present, so an
            // other_popups entry wins: if other_popups has key "a" and dialog.getId() is "a", the
            // map keeps the other_popups entry.
            otherPopups.put(dialog.getId(),dialog);
        }
        if (bubble != null && !TextUtils.isEmpty(bubble.getId()) && !otherPopups.containsKey(bubble.getId())){
            otherPopups.put(bubble.getId(),bubble);
        }
        // The auth dialog is keyed by getName() rather than by an id, with the same skip rules.
        if (antiAuthDialog != null && !TextUtils.isEmpty(antiAuthDialog.getName()) && !otherPopups.containsKey(antiAuthDialog.getName())){
            otherPopups.put(antiAuthDialog.getName(),antiAuthDialog);
        }
    }

    public int getInterval() {
        return interval;
    }

    public String getToken() {
        return token;
    }

    public int getTimeRemaining() {
        return timeRemaining;
    }

    public DialogEntity getDialog() {
        return dialog;
    }

    public AuthConfig getAntiAuthDialog() {
        return antiAuthDialog;
    }

    public BannerEntry getBubble() {
        return bubble;
    }

    public CountdownConfig getCountDown() {
        return countDown;
    }

    public DialogEntity getFinalDialog() {
        return finalDialog;
    }

    /**
     * Returns the map the object holds; it is null if parse never reached its assignment.
     */
    public Map<String, Object> getOtherPopups() {
        return otherPopups;
    }

    @Override
    public String toString() {
        return "AntiEntity{" +
                "interval=" + interval +
                ", token='" + token + '\'' +
                ", timeRemain=" + timeRemaining +
                ", dialog=" + dialog +
                ", finalDialog=" + finalDialog +
                ", bubble=" + bubble +
                ", antiAuthDialogEntity=" + antiAuthDialog +
                ", countDown=" + countDown +
                ", otherPopups=" + otherPopups +
                '}';
    }
}
