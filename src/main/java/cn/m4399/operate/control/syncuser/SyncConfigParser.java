package cn.m4399.operate.control.syncuser;

import org.json.JSONObject;

import cn.m4399.operate.ResourceUtils;

/**
 * The server's wording and address for the "sync game user" dialog: title, message, the two
 * buttons and the url that syncs the game user.
 */
public class SyncConfigParser {
    String title;
    String message;
    String confirmText;
    String syncText;
    String syncUrl;

    public SyncConfigParser parse(JSONObject config) {
        title = config.optString("title", ResourceUtils.getString("m4399_ope_sync_user_title"));
        message = config.optString("message", "");
        confirmText = config.optString("confirm_text", ResourceUtils.getString("m4399_ope_sync_user_confirm"));
        syncText = config.optString("sync_text", ResourceUtils.getString("m4399_ope_sync_user_sync"));
        syncUrl = config.optString("sync_url", "");
        return this;
    }
}
