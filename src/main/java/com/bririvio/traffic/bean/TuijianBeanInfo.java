/*
 * Parses the recommended-service response. parseJSON keeps the result string and passes the data
 * object to parseTuijianBeanObject, which builds a TuijianBean and fills its list with one
 * TuijianBeanInner per object in data.list.
 */
package com.bririvio.traffic.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：推荐服务列表接口返回值的bean
 */
public class TuijianBeanInfo implements Serializable {

    public String result = "";
    public TuijianBean data = null;


    public TuijianBeanInfo parseJSON(JSONObject inputJsonObj) throws JSONException {
        result = inputJsonObj.optString("result");
        // getJSONObject throws JSONException when data is missing or not an object, so this path
        // never passes null on to parseTuijianBeanObject.
        JSONObject dataObj = inputJsonObj.getJSONObject("data");
        data = parseTuijianBeanObject(dataObj);
        return this;
    }

    public TuijianBean parseTuijianBeanObject(JSONObject inputJsonObj) {
        if (inputJsonObj == null)
            return null;
        TuijianBean tuijianBean = new TuijianBean();
        JSONArray listArray = inputJsonObj.optJSONArray("list");
        // A missing list leaves tuijianBean.list null rather than empty.
        if (listArray != null) {
            tuijianBean.list = new ArrayList<>();
            int listLen = listArray.length();
            for (int i = 0; i < listLen; i++) {
                JSONObject everyObject = listArray.optJSONObject(i);
                // Entries that are not objects are skipped, so an array like [{...}, 5, {...}]
                // yields two entries.
                if (everyObject != null) {
                    TuijianBean.TuijianBeanInner tuijianBeanInner = new TuijianBean.TuijianBeanInner();
                    tuijianBean.list.add(tuijianBeanInner.parseJSON(everyObject));
                }
            }
        }
        return tuijianBean;
    }

    public String toJSON() {
        return null;
    }
}
