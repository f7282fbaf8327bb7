/*
 * Declares one GET that fetches auto-scroll entries as a ScrollItemResponse parsed by Gson, with
 * userkey, lgver and chl filled into the query by name. Unlike the other services, it sets no
 * @Accept.
 */
package com.dradenor.lock.net;

import com.dradenor.lock.bean.ScrollItemResponse;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

@Rest(rootUrl = "http://api.lockapp.example/action", converters = { GsonHttpMessageConverter.class })
public interface ScrollInfoService extends RestClientErrorHandling {
	@Get("/?act=game.autoScroll.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&lgver={lgver}&chl={chl}")
	public ResponseEntity<ScrollItemResponse> getScrollListInfo(
			String userkey,String lgver, String chl);

}
