/*
 * Device-binding and list-reload hooks whose bodies are empty, so they do nothing.
 */
package com.zaldefen.ulifeplus;

public class FlavorUtils {

	public static void testBindDev(String uid, boolean isBind) {
	}

	public static void reloadDeviceList() {
	}

}
