/*
 * Holds the recommended-service list. Each TuijianBeanInner entry carries a service id, title,
 * link, icon link and container id read from one JSON object, while the outer bean's list is built
 * and filled by TuijianBeanInfo.
 */
package com.bririvio.traffic.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述：推荐服务列表的bean
 */
public class TuijianBean extends BaseBean<TuijianBean> {

    public static class TuijianBeanInner implements Serializable {
        public String appid = ""; //服务id
        public String title = ""; //标题
        public String url = ""; //url地址
        public String cover = ""; //图标url
        public String url_identifier = ""; //容器id

        /**
         * optString yields an empty string for any missing key, so no field ends up null;
         * returning this lets a new entry be parsed and added in one call.
         */
        public TuijianBeanInner parseJSON(JSONObject inputJsonObj) {
            appid = inputJsonObj.optString("appid");
            title = inputJsonObj.optString("title");
            url = inputJsonObj.optString("url");
            cover = inputJsonObj.optString("cover");
            url_identifier = inputJsonObj.optString("url_identifier");
            return this;
        }
    }

    /**
     * Null when the response had no list array, but empty when the array held no objects.
     */
    public ArrayList<TuijianBeanInner> list = null;

    @Override
    public TuijianBean parseJSON(JSONObject inputJsonObj) {
        return null;
    }

    @Override
    public String toJSON() {
        return null;
    }
}
