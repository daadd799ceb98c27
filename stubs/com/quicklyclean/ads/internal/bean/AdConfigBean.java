package com.quicklyclean.ads.internal.bean;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's config bean: mode, count and maxCount parsed from a JSON config
 * string such as {"mode":1,"count":0,"maxCount":3}. A missing or unreadable value is 0.
 */
public class AdConfigBean {
    public int mode;
    public int count;
    public int maxCount;

    public AdConfigBean(String config) {
        try {
            JSONObject json = new JSONObject(config);
            mode = json.optInt("mode", 0);
            count = json.optInt("count", 0);
            maxCount = json.optInt("maxCount", 0);
        } catch (Exception e) {
            mode = 0;
        }
    }
}
