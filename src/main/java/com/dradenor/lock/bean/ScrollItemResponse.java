package com.dradenor.lock.bean;

/**
 * The server's news line answer; status "0" means success.
 */
public class ScrollItemResponse {
	public 			String 		status;
	public 			ScrollItem[] data;

	/**
	 * status is a string, so compare it with equals("0"), not ==.
	 */
	public String getStatus() {
		return status;
	}
	public ScrollItem[] getData() {
		return data;
	}
}
