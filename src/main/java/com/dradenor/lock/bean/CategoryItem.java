package com.dradenor.lock.bean;

/**
 * One wallpaper category. is_subset "1" means it has sub-categories.
 */
public class CategoryItem {
	public 			String 		key;  					//分类ID
	public 			String 		name;  					//分类名称
	public 			String 		thumb; 				//分类图片
	public 			String 		is_subset; 		//是否有子分类

	public String getKey() {
		return key;
	}
	public String getName() {
		return name;
	}
	public String getThumb() {
		return thumb;
	}
	/**
	 * is_subset is text, so compare it with "1" rather than treating it as a boolean.
	 */
	public String getIs_subset() {
		return is_subset;
	}
}
