package com.valvavan.clean.common;

import android.content.Context;

import com.valvavan.clean.common.util.PrefsUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationInfoBean implements Serializable {

    private JSONObject info;

    public LocationInfoBean(Context context) {
        String json = (String) PrefsUtil.get(context.getApplicationContext(),
                "config", "location_info", String.class, "");
        try {
            // An empty or missing value, or invalid JSON, leaves info null.
            if (json != null && json.length() > 0) {
                info = new JSONObject(json);
            }
        } catch (Exception e) {
            info = null;
        }
    }

    public String getCountry() {

        try {
            if (info != null && info.has("country")) {
                return info.getString("country");
            }
        } catch (Exception e) {
        }

        // The literal text "null" is returned, not a null reference, when the country is absent or
        // unreadable.
        return "null";
    }

}
