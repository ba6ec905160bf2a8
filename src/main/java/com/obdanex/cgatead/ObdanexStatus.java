/*
 * Keeps a status message and can append a detail to it as msg : detail.
 */
package com.obdanex.cgatead;

public class ObdanexStatus {
	private String msg;

	public ObdanexStatus(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public String getMsg(String detail) {
		return msg + " : " + detail;
	}
}
