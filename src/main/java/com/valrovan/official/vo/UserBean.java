/*
 * Holds one stored account and converts it to and from JSON text. toJSONString writes all eight
 * fields under their own names and parseJSONString reads them back, so the pair round-trips an
 * account. Text fields that are not set come back null, and numbers that are missing come back 0.
 */
package com.valrovan.official.vo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account of the account layer. Its JSON form (the same keys as the server's user data) is how
 * it is stored locally.
 */
public class UserBean {
    private String account;
    private String password;
    private String union_uid;
    private String login_token;
    /**
     * No setter: only parseJSONString fills it, otherwise it stays 0.
     */
    private int account_type;
    /**
     * Has a setter but no getter; it is read back only through the JSON form.
     */
    private int type;
    /**
     * Stored as text; isBindEmail treats only "1" as bound, so null, "0" or "true" all read false.
     */
    private String is_bind_email;
    private long last_time;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUnion_uid() {
        return union_uid;
    }

    public void setUnion_uid(String union_uid) {
        this.union_uid = union_uid;
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public int getAccount_type() {
        return account_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isBindEmail() {
        return "1".equals(is_bind_email);
    }

    public long getLast_time() {
        return last_time;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so text fields that are not set
            // are absent from the output.
            json.put("account", account);
            json.put("password", password);
            json.put("union_uid", union_uid);
            json.put("login_token", login_token);
            json.put("account_type", account_type);
            json.put("type", type);
            json.put("is_bind_email", is_bind_email);
            json.put("last_time", last_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Null for empty or malformed text.
     */
    public static UserBean parseJSONString(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            UserBean user = new UserBean();
            // The null fallback keeps absent keys null instead of the empty string optString would
            // otherwise give.
            user.account = json.optString("account", null);
            user.password = json.optString("password", null);
            user.union_uid = json.optString("union_uid", null);
            user.login_token = json.optString("login_token", null);
            // A missing or non-numeric value reads as 0.
            user.account_type = json.optInt("account_type");
            user.type = json.optInt("type");
            user.is_bind_email = json.optString("is_bind_email", null);
            user.last_time = json.optLong("last_time");
            return user;
        } catch (JSONException e) {
            // Text that is not a JSON object, such as "[]" or "abc", gives null instead of an
            // exception.
            return null;
        }
    }
}
