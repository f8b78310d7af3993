/*
 * One fixed string constant for reaching the scope; the class keeps no state and has no methods.
 */
package com.sysazo.hairanalysis.utils;

/**
 * Addresses of the Wi-Fi scopes. The scope runs its own access point and answers at its gateway
 * address; the SDK stand-in in stubs/ opens no connection to it.
 */
public class DevTypeIpAddr {
	public static final String IP_BW37 = "192.168.1.1";
}
