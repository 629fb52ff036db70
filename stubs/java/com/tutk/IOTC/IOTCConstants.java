/*
 * Stand-in for the TUTK SDK's com.tutk.IOTC.IOTCConstants (outside code that can't be had). The app
 * uses no member of it; SessionsManager implements it, so it is an empty interface.
 */
package com.tutk.IOTC;

public interface IOTCConstants {
}
