/*
 * Parses a push message reply. result is read as an int, and id, contentid, content and type are
 * read from the nested "data" object.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

/**
 * 推送
 * 
 * 
 */
public class Message_Push extends BaseBean<Message_Push> {
	private static final long serialVersionUID = 1L;
	public String id;
	public String contentid;
	public String content;
	public String type;

	/**
	 * optInt gives 0 when result is absent or not numeric, which is the same value as Result.FAIL.
	 */
	public int result;

	@Override
	public String toString() {
		return "Message_Push [ id=" + id + ", contentid=" + contentid + ", content=" + content + ", type=" + type + "]";
	}

	@Override
	public Message_Push parseJSON(JSONObject inputJsonObj) {
		result = inputJsonObj.optInt("result");
		JSONObject data = inputJsonObj.optJSONObject("data");
		// Without a "data" object the four strings stay null, and toString prints them as null.
		if (data != null) {
			id = data.optString("id");
			contentid = data.optString("contentid");
			content = data.optString("content");
			type = data.optString("type");
		}
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}

}
