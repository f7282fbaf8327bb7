package com.dradenor.lock.bean;

/**
 * One news line of the lock screen.
 */
public class ScrollItem {
	public 			String 		name;  					//新闻标题
	public 			String 		url;  					//新闻地址

	/**
	 * The getters return the public fields as they are, null included.
	 */
	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
}
