package com.dradenor.lock.bean;

/**
 * The server's answer to a user or lock game registration; status "0" means success.
 */
public class RegisterUserResponse {
	public 			String 		status;
	public 			String 		msg;

	/**
	 * status is a string, so compare it with equals("0"), not ==.
	 */
	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
}
