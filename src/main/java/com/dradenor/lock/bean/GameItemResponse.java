package com.dradenor.lock.bean;

/**
 * The server's game list answer; status "0" means success.
 */
public class GameItemResponse {
	public 			String 		status;
	public 			GameItem[] 	data;

	/**
	 * status is a string, so compare it with equals("0"), not ==.
	 */
	public String getStatus() {
		return status;
	}
	public GameItem[] getData() {
		return data;
	}
}
