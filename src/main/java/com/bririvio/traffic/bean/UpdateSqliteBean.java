/*
 * Reads the database-update response: a result code, the update time and the download link for a
 * new sqlite file, all taken from the top level of the JSON object.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

/**
 * 描述：更新sqlite信息的bean
 */
public class UpdateSqliteBean extends BaseBean<UpdateSqliteBean> {

    public String result = "";
    public String updatetime = "";
    public String sqlite_url = "";

    @Override
    public UpdateSqliteBean parseJSON(JSONObject inputJsonObj) {
        // Missing keys become empty strings through optString, the same as the field defaults.
        result = inputJsonObj.optString("result");
        updatetime = inputJsonObj.optString("updatetime");
        sqlite_url = inputJsonObj.optString("sqlite_url");
        return this;
    }

    @Override
    public String toJSON() {
        return null;
    }
}
