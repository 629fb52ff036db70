/*
 * Carries the fields of a login reply: user name and ID, a result code, a command type and a
 * nested MDSBean with an IP and a port, both kept as strings; nothing is computed.
 */
package com.zaldefen.ulifeplus.ulifeplusmanage.model.response;

import java.io.Serializable;

public class LoginResp implements Serializable{

	private String userName;
	private String userId;
	private MDSBean MDS;
	private int resultCode;
	private String cmdType;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public MDSBean getMDS() {
		return MDS;
	}

	public void setMDS(MDSBean MDS) {
		this.MDS = MDS;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getCmdType() {
		return cmdType;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	/**
	 * Static nested, so it can be built without a LoginResp; it is serializable too, so a
	 * LoginResp holding one can be serialized with it.
	 */
	public static class MDSBean implements Serializable {

		private String IP;
		/**
		 * Kept as a String, so callers must parse it before using it as a number.
		 */
		private String Port;

		public String getIP() {
			return IP;
		}

		public void setIP(String IP) {
			this.IP = IP;
		}

		public String getPort() {
			return Port;
		}

		public void setPort(String Port) {
			this.Port = Port;
		}
	}
}
