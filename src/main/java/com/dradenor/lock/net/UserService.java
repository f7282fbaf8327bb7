/*
 * Declares two user-related GET calls whose JSON replies are both parsed into RegisterUserResponse
 * by Gson. addGameToLockByUser sends a game_id under the game.gameUserAdd.set act, and
 * regetsiterUserInfo sends device and location fields under game.user.set.
 */
package com.dradenor.lock.net;

import com.dradenor.lock.bean.RegisterUserResponse;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

@Rest(rootUrl = "http://api.lockapp.example/action", converters = { GsonHttpMessageConverter.class })
public interface UserService extends RestClientErrorHandling {

	@Get("/?act=game.gameUserAdd.set&userkey={userkey}&app_name=dianwanlock&apiver=v2&game_id={game_id}&lgver={lgver}&chl={chl}")
	@Accept("application/json")
	public ResponseEntity<RegisterUserResponse> addGameToLockByUser(String game_id,String userkey,
			String lgver, String chl);

	// The parameter order differs from the query order, since each value binds to the {name} that
	// matches its parameter name, so Pt must keep that exact case.
	@Get("/?act=game.user.set&userkey={userkey}&app_name=dianwanlock&apiver=v2&imei={imei}&chl={chl}&lgver={lgver}&Pt={Pt}&pver={pver}&longitude={longitude}&latitude={latitude}")
	@Accept("application/json")
	public ResponseEntity<RegisterUserResponse> regetsiterUserInfo(String imei,
			String chl, String lgver,String Pt,String pver,String longitude,String latitude,String userkey);
}
