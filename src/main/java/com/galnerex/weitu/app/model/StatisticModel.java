package com.galnerex.weitu.app.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * One statistics event (for example "show" or "click"), written by StatisticsManger as one line
 * of JSON. coord_port says where in the app it happened, referer how it was reached.
 */
public class StatisticModel {
    private String action;
    private String coord_port;
    private String referer;
    private long time;
    private Context context;

    public StatisticModel(String action, String coord_port, String referer) {
        this.action = action;
        this.coord_port = coord_port;
        this.referer = referer;
        this.time = System.currentTimeMillis();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The event as a JSON object: action, coord_port, referer (when set), time in milliseconds
     * and, when a context is set, the app's version name. Returns "" if it cannot be built.
     */
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("action", action);
            jo.put("coord_port", coord_port);
            if (referer != null) {
                jo.put("referer", referer);
            }
            jo.put("time", time);
            if (context != null) {
                try {
                    jo.put("version", context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
