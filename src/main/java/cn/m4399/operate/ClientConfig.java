/*
 * Parses a server response into six credential strings, an app id, secret and API URL for a
 * "tianyi" channel and for a second channel. parseResponse takes the "config" string, strips
 * backslashes, Base64-decodes and DES/CBC-decrypts it, then reads the "app" and "api" objects from
 * the resulting JSON. isSuccess judges a response by HTTP 200, code 100 and a non-null "result".
 * isComplete tells callers whether all six values arrived. The class is Serializable, so the
 * parsed fields travel with the object.
 */
package cn.m4399.operate;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientConfig implements ResponseParser, Serializable {

    /**
     * Telecom values are filled from "app.tianyi" and "api.tianyi"; each stays null until a parse
     * supplies it.
     */
    private String keyTelecom;
    private String secretTelecom;
    private String apiTelecom;

    /**
     * Values for the second channel, filled from sibling keys of the telecom ones in the same
     * "app" and "api" objects.
     */
    private String keyOther;
    private String secretOther;
    private String apiOther;

    private final static byte[] IV = {};

    /**
     * Any failure, such as bad Base64, bad padding or an unsupported charset, is caught and turns
     * into "{}". parseResponse then sees an object with no "app" or "api" and leaves every field
     * unchanged.
     */
    private String decrypt(String str) {
        try {
            // replace '\' character
            str = str.replaceAll("\\\\", "");
            DESKeySpec dks = new DESKeySpec(
                    "".getBytes("utf-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
            // The Base64 text is decoded before decryption, and the plaintext bytes are read back
            // as UTF-8.
            byte[] decryptedData = cipher.doFinal(Base64.decode(str.getBytes("utf-8"), Base64.NO_WRAP));
            return new String(decryptedData, "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * All three conditions must hold. optInt yields 0 for a missing "code", so a response without
     * one fails.
     */
    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return status == 200 &&
                json.optInt("code") == 100
                && !json.isNull("result");
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty. optString returns "" for missing keys,
     * so a key absent from the parsed config reports incomplete, just like a config that was never
     * parsed.
     */
    boolean isComplete() {
        return !TextUtils.isEmpty(keyTelecom) && !TextUtils.isEmpty(secretTelecom) && !TextUtils.isEmpty(apiTelecom)
                && !TextUtils.isEmpty(keyOther) && !TextUtils.isEmpty(secretOther) && !TextUtils.isEmpty(apiOther);
    }

    /**
     * A field is only overwritten when its enclosing object exists. If "app" or "api" is absent,
     * earlier values remain. A JSONException from decrypted text that is not JSON is printed and
     * swallowed.
     */
    @Override
    public void parseResponse(JSONObject json) {
        try {
            String de = decrypt(json.optString("config"));
            JSONObject obj = new JSONObject(de);
            JSONObject app = obj.optJSONObject("app");
            if (app != null) {
                JSONObject ty = app.optJSONObject("tianyi");
                if (ty != null) {
                    keyTelecom = ty.optString("appId");
                    secretTelecom = ty.optString("secret");
                }
                JSONObject lt = app.optJSONObject("");
                if (lt != null) {
                    keyOther = lt.optString("appId");
                    secretOther = lt.optString("secret");
                }
            }
            // Server api urls.
            JSONObject api = obj.optJSONObject("api");
            if (api != null) {
                apiTelecom = api.optString("tianyi");
                apiOther = api.optString("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getKeyTelecom() {
        return keyTelecom;
    }

    public String getSecretTelecom() {
        return secretTelecom;
    }

    public String getApiTelecom() {
        return apiTelecom;
    }

    public String getKeyOther() {
        return keyOther;
    }

    public String getSecretOther() {
        return secretOther;
    }

    public String getApiOther() {
        return apiOther;
    }

    /**
     * Joins all six fields, secrets included, into one debug string.
     */
    @NonNull
    @Override
    public String toString() {
        return "ClientConfig{" +
                "keyTelecom='" + keyTelecom + '\'' +
                ", secretTelecom='" + secretTelecom + '\'' +
                ", apiTelecom='" + apiTelecom + '\'' +
                "" + keyOther + '\'' +
                "" + secretOther + '\'' +
                "" + apiOther + '\'' +
                '}';
    }
}
