package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.control.onekey.api.AccountCandidate;

/**
 * The reply of the one-key token exchange: the account's tokens (code 100), or the accounts of
 * the phone to choose from (any other code of a reply with a result).
 */
public class ExchangeResult implements ResponseParser {
    protected String uid;
    protected String accessToken;
    protected String refreshToken;
    protected boolean register;
    String desensitizedPhone;
    List<AccountCandidate> candidates = new ArrayList<AccountCandidate>();

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return status == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parseResponse(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        uid = result.optString("uid");
        accessToken = result.optString("access_token");
        refreshToken = result.optString("refresh_token");
        register = result.optBoolean("register");
        desensitizedPhone = result.optString("phone");
        JSONArray accounts = result.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            candidates.add(new AccountCandidate(a.optString("uid"), a.optString("username"),
                    a.optString("nick"), a.optString("login_time"), a.optString("avatar")));
        }
    }

    public String uid() {
        return uid;
    }

    public String accessToken() {
        return accessToken;
    }

    public String refreshToken() {
        return refreshToken;
    }

    public boolean register() {
        return register;
    }
}
