/*
 * Declares four wallpaper GET calls against the same action endpoint, and each asks for JSON that
 * Gson parses. The first two fetch category data into CategoryItemResponse. The last two fetch
 * pages of wallpapers into WallpaperItemResponse, either within one category or newest across all.
 */
package com.dradenor.lock.net;

import com.dradenor.lock.bean.CategoryItemResponse;
import com.dradenor.lock.bean.WallpaperItemResponse;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

@Rest(rootUrl = "http://api.lockapp.example/action", converters = { GsonHttpMessageConverter.class })
public interface WallpaperService extends RestClientErrorHandling {

	@Get("/?act=bz.categoryAll.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&lgver={lgver}&chl={chl}")
	@Accept("application/json")
	public ResponseEntity<CategoryItemResponse> getCategoryInfo(String userkey,
			String lgver,String chl);

	// The category parameter fills {category}, which the query sends as categoryid.
	@Get("/?act=bz.category.subset.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&categoryid={category}&lgver={lgver}&chl={chl}")
	@Accept("application/json")
	public ResponseEntity<CategoryItemResponse> getSubCategoryInfo(
			String category, String userkey, String lgver, String chl);

	// Paging here uses a pagesize query parameter, not the page_size used by the game calls; page
	// and pagesize are passed as strings.
	@Get("/?act=bz.wallpaper.category.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&pagesize={pagesize}&page={page}&category={category}&lgver={lgver}&chl={chl}")
	@Accept("application/json")
	public ResponseEntity<WallpaperItemResponse> getHotWallpaperCategoryInfo(
			String category, String page, String pagesize, String userkey,
			String lgver, String chl);

	@Get("/?act=bz.wallpaper.newest.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&pagesize={pagesize}&page={page}&lgver={lgver}&chl={chl}")
	@Accept("application/json")
	public ResponseEntity<WallpaperItemResponse> getHotWallpaperInfo(
			String page, String pagesize, String userkey, String lgver,
			String chl);

}
