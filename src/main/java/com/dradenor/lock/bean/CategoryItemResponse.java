package com.dradenor.lock.bean;

/**
 * The server's wallpaper category answer; status "0" means success.
 */
public class CategoryItemResponse {
	public 			String 		status;
	public 			CategoryItem[] catalog;

	/**
	 * status is a string, so compare it with equals("0"), not ==.
	 */
	public String getStatus() {
		return status;
	}
	public CategoryItem[] getCatalog() {
		return catalog;
	}
}
