/*
 * The logged-in user's id, API token and IM signature. Each field starts as an empty string rather
 * than null, so an unset session reads as "" (the tests read "" after a failed login check). The
 * JSON keys user_id, token and im_sign match the field names.
 */
package com.zaltedex.parent.http;

public class Session {
    private String user_id = "";
    private String token = "";
    private String im_sign = "";

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIm_sign() {
        return im_sign;
    }

    public void setIm_sign(String im_sign) {
        this.im_sign = im_sign;
    }
}
