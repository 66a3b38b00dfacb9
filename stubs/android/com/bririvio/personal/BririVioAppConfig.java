// Stand-in for the member-centre library: shared configuration of the signed-in member.
package com.bririvio.personal;

public class BririVioAppConfig {

	/** Id of the signed-in member, or null when no one is signed in. */
	public static String mMemberID;
}
