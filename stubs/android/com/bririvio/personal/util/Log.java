// Stand-in for the member-centre library: logging helper over android.util.Log.
package com.bririvio.personal.util;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
