/*
 * Declares the two game-list GET calls against the action endpoint, and both read a
 * GameItemResponse parsed from JSON by Gson. Each {name} in a path is filled from the method
 * parameter of the same name, not by position.
 */
package com.dradenor.lock.net;

import com.dradenor.lock.bean.GameItemResponse;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

@Rest(rootUrl = "http://api.lockapp.example/action", converters = { GsonHttpMessageConverter.class })
public interface GameService extends RestClientErrorHandling {

	@Get("/?act=bz.game.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&page_size={pagesize}&page={page}&is_recommend={is_recommend}&lgver={lgver}&chl={chl}")
	@Accept("application/json")
	public ResponseEntity<GameItemResponse> getGameListInfo(String page,
			String pagesize, String is_recommend, String userkey, String lgver,
			String chl);
	
	
	// Same act as getGameListInfo, but it filters with is_unlock instead of is_recommend.
	@Get("/?act=bz.game.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&page_size={pagesize}&is_unlock={is_unlock}&page={page}&lgver={lgver}&chl={chl}")
	@Accept("application/json")
	public ResponseEntity<GameItemResponse> geLockGameInfo(String page,
			String pagesize, String is_unlock, String userkey, String lgver,
			String chl);
	
	
}
