/* Stand-in for the MZ channel SDK's Base64: standard Base64. */
package com.zmapp.mzsdk.utils;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
