package com.dradenor.lock.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite row in table tb_wallpaper, keyed by the server's numeric key. Serializable: lists of
 * them are passed in intents. bLock marks the ones cached for the lock screen.
 */
@DatabaseTable(tableName = "tb_wallpaper")
public class WallpaperItem implements Serializable {
	/**
	 * The primary key allows one row per wallpaper key. ORMLite builds rows through the implicit
	 * no-arg constructor, so keep one if a constructor is added.
	 */
	@DatabaseField(id = true)
	public 			int 			key;  					//壁纸ID
	@DatabaseField
	public 			String 		src; 					//壁纸原图
	@DatabaseField
	public 			String 		thumb; 				//壁纸缩略图
	@DatabaseField
	public 			boolean 	bLock; 				//锁屏缓存的壁纸

	public int getKey() {
		return key;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public String getThumb() {
		return thumb;
	}
}
