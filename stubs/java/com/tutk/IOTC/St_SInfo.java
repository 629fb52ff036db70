/*
 * Stand-in for the TUTK SDK's com.tutk.IOTC.St_SInfo (outside code that can't be had): the session
 * information IOTCAPIs.IOTC_Session_Check fills in.
 */
package com.tutk.IOTC;

public class St_SInfo {
    /** 0 P2P, 1 relay, 2 LAN. */
    public byte Mode;
    public byte NatType;
    public byte[] RemoteIP = new byte[17];
    public short RemotePort;
    public int IOTCVersion;
}
