/*
 * Reads one road's id and coordinate from a JSON object with getString, which throws when a key is
 * missing.
 */
package com.bririvio.traffic.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路总
 *
 */
public class RoadBean extends BaseBean<RoadBean> {
    private static final long serialVersionUID = 1L;
    public String roadid;
    public String coordinate;

    @Override
    public String toString() {
        return "ProvinceBean [roadid=" + roadid + ", coordinate=" + coordinate + "]";
    }

    @Override
    public RoadBean parseJSON(JSONObject inputJsonObj) {
        // The JSONException is caught and printed, and the bean is still returned. If roadid is
        // present but coordinate is absent, roadid is set and coordinate stays null.
        try {
            roadid = inputJsonObj.getString("roadid");
            coordinate = inputJsonObj.getString("coordinate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toJSON() {
        return null;
    }

}
