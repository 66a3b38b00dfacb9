// Stand-in for the member-centre library: the result/data/error_msg envelope that Gson fills.
package com.bririvio.personal.bean;

public class ObjectResultBean<T> {

	private int result;
	private T data;
	private String error_msg;

	public int getResult() {
		return result;
	}

	public T getData() {
		return data;
	}

	public String getError_msg() {
		return error_msg;
	}
}
