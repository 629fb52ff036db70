/*
 * Holds one device's ID, stream name, stream password, display name and an integer user right as a
 * serializable bean with a getter and setter per field. The four- and five-argument constructors
 * fill the four string fields, and only the five-argument one sets userRight, which otherwise
 * stays 0.
 */
package com.zaldefen.ulifeplus.ulifeplusmanage.model;

import java.io.Serializable;

public class UlifeplusDevice implements Serializable {

	private String devId;
	private String streamName;
	private String streamPwd;
	private String devName;
	private int userRight;

	/**
	 * Leaves userRight at its default of 0.
	 */
	public UlifeplusDevice(String devId, String streamName, String streamPwd, String devName) {
		this.devId = devId;
		this.streamName = streamName;
		this.streamPwd = streamPwd;
		this.devName = devName;

	}

	public UlifeplusDevice(String devId, String streamName, String streamPwd, String devName, int userRight) {
		this.devId = devId;
		this.streamName = streamName;
		this.streamPwd = streamPwd;
		this.devName = devName;
		this.userRight = userRight;
	}

	public UlifeplusDevice() {
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getStreamName() {
		return streamName;
	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}

	public String getStreamPwd() {
		return streamPwd;
	}

	public void setStreamPwd(String streamPwd) {
		this.streamPwd = streamPwd;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public int getUserRight() {
		return userRight;
	}

	public void setUserRight(int userRight) {
		this.userRight = userRight;
	}

	@Override
	public String toString() {
		// The text carries only name and ID; stream name, password and userRight are not included.
		return "DeviceName=" + devName + ", " + "DeviceID=" + devId;
	}

}
