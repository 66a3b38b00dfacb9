/*
 * Holder for the data object of the main-app upgrade check response, which Gson fills through
 * reflection from JSON keys that match the field names. It has only getters, and every field is a
 * String, including the flags force and oldcanuse, which UpgradeService compares with "1" and "0".
 */
package com.bririvio.traffic.bean;

/**
 * 检查主APP升级接口返回的data（由Gson解析）
 */
public class CheckMainAppBean {
	// 服务器上的版本号
	private String version;
	// 应用包名
	private String appname;
	// 要启动的Activity
	private String urlactivity;
	// 是否强制更新 1强制 0不强制
	private String force;
	// 旧版本是否还能用 1能用
	private String oldcanuse;
	// 提示信息
	private String msg;
	// 安装包下载地址
	private String url;

	public String getVersion() {
		return version;
	}

	public String getAppname() {
		return appname;
	}

	public String getUrlactivity() {
		return urlactivity;
	}

	public String getForce() {
		return force;
	}

	public String getOldcanuse() {
		return oldcanuse;
	}

	public String getMsg() {
		return msg;
	}

	public String getUrl() {
		return url;
	}
}
