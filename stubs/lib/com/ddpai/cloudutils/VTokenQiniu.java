// Stand-in for the ddpai cloud upload utilities (not served by any registry): only the members this app calls.
package com.ddpai.cloudutils;

import android.util.Base64;

import org.json.JSONObject;

/**
 * An upload token from the server with the download prefix of its bucket. The token's third
 * part is the URL-safe Base64 upload policy, whose "deadline" (seconds) ends its validity.
 */
public class VTokenQiniu {
    private final String token;
    private final String downPre;

    public VTokenQiniu(String token, String downPre) {
        this.token = token;
        this.downPre = downPre;
    }

    public String getToken() {
        return token;
    }

    public String getDownPre() {
        return downPre;
    }

    /** True when the token is set and its policy deadline, if readable, is still ahead. */
    public boolean isOk() {
        if (token == null || token.isEmpty()) {
            return false;
        }
        String[] parts = token.split(":");
        if (parts.length < 3) {
            return true;
        }
        try {
            JSONObject policy = new JSONObject(new String(Base64.decode(parts[2], Base64.URL_SAFE), "UTF-8"));
            long deadline = policy.optLong("deadline", 0);
            return deadline == 0 || deadline * 1000 > System.currentTimeMillis() + 60000;
        } catch (Exception e) {
            return true;
        }
    }
}
