package com.dradenor.lock.bean;

/**
 * The server's wallpaper list answer; status "0" means success.
 */
public class WallpaperItemResponse {
	public 			String 		status;
	public 			WallpaperItem[] bizhi;

	/**
	 * status is a string, so compare it with equals("0"), not ==.
	 */
	public String getStatus() {
		return status;
	}
	public WallpaperItem[] getBizhi() {
		return bizhi;
	}
}
