/*
 * Base for the JSON-backed beans: subclasses implement parseJSON to fill themselves from a
 * JSONObject, typed by T.
 */
package com.bririvio.traffic.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 获取json数据的javabean类的基类
 */
public abstract class BaseBean<T> implements Serializable {
	private static final long serialVersionUID = -1L;

	abstract public T parseJSON(JSONObject json);

	abstract public String toJSON();
}
