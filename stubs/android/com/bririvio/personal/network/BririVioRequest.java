// Stand-in for the member-centre library: its request class, of which the app only names the type.
package com.bririvio.personal.network;

public class BririVioRequest {
}
