/*
 * Names the integer result codes: SUCCESS is 1 and FAIL is 0.
 */
package com.bririvio.traffic.bean;

public class Result {

    public static final int SUCCESS = 1;// 成功
    public static final int FAIL = 0;// 失败
}
