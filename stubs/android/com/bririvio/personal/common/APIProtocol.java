// Stand-in for the member-centre library: the server address, pointed at this machine.
package com.bririvio.personal.common;

public class APIProtocol {

	/** Root of every request URL, without a trailing slash; set by the system property "traffic.host". */
	public static String HOST_URL = System.getProperty("traffic.host", "http://127.0.0.1:8080");
}
