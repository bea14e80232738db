package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The player's personal info as the server keeps it, under the same keys the page submits.
 */
public class PersonalInfo {
    private final String realName;
    private final String birthday;
    private final String qq;
    private final String phone;

    public PersonalInfo(JSONObject json) {
        realName = json.optString("personal_realname");
        birthday = json.optString("personal_birthday");
        qq = json.optString("personal_qq");
        phone = json.optString("personal_phone");
    }

    public String getRealName() {
        return realName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getQq() {
        return qq;
    }

    public String getPhone() {
        return phone;
    }
}
