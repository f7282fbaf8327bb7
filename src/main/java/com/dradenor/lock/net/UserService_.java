/*
 * Implements UserService with a Spring RestTemplate. Each method sets a JSON Accept header and
 * puts its arguments into a map keyed by the template's variable names. It then issues a GET
 * through exchange, which expands the template and converts the reply to RegisterUserResponse with
 * the Gson converter added in the constructor. A NestedRuntimeException is handed to the error
 * handler, and the method returns null, if a handler was set; otherwise it is rethrown.
 */
package com.dradenor.lock.net;

import com.dradenor.lock.bean.RegisterUserResponse;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class UserService_ implements UserService {

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public UserService_(android.content.Context context) {
        this.restTemplate = new RestTemplate();
        this.rootUrl = "http://api.lockapp.example/action";
        // Appends Gson after RestTemplate's default converters, which stay first in the list.
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        // Until this is called, failures are rethrown to the caller.
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public ResponseEntity<RegisterUserResponse> addGameToLockByUser(String gameId, String userkey, String lgver, String chl) {
        org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
        java.util.HashMap<String, Object> urlVariables = null;
        httpHeaders.setAccept(java.util.Collections.singletonList(org.springframework.http.MediaType.parseMediaType("application/json")));
        org.springframework.http.HttpEntity<Object> httpRequestEntity = new org.springframework.http.HttpEntity<Object>(httpHeaders);
        try {
            urlVariables = new java.util.HashMap<String, Object>();
            urlVariables.put("chl", chl);
            urlVariables.put("lgver", lgver);
            urlVariables.put("userkey", userkey);
            // The Java parameter is gameId, but the key stays game_id, the name used in the
            // template.
            urlVariables.put("game_id", gameId);
            return restTemplate.exchange(rootUrl.concat("/?act=game.gameUserAdd.set&userkey={userkey}&app_name=dianwanlock&apiver=v2&game_id={game_id}&lgver={lgver}&chl={chl}"),
                    org.springframework.http.HttpMethod.GET, httpRequestEntity, RegisterUserResponse.class, urlVariables);
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public ResponseEntity<RegisterUserResponse> regetsiterUserInfo(String imei, String chl, String lgver, String pt, String pver, String longitude, String latitude, String userkey) {
        org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
        java.util.HashMap<String, Object> urlVariables = null;
        httpHeaders.setAccept(java.util.Collections.singletonList(org.springframework.http.MediaType.parseMediaType("application/json")));
        org.springframework.http.HttpEntity<Object> httpRequestEntity = new org.springframework.http.HttpEntity<Object>(httpHeaders);
        try {
            urlVariables = new java.util.HashMap<String, Object>();
            // The key is Pt with a capital P to match {Pt}; pt is only the Java parameter name.
            // The map holds eight keys, one for each placeholder.
            urlVariables.put("Pt", pt);
            urlVariables.put("chl", chl);
            urlVariables.put("pver", pver);
            urlVariables.put("latitude", latitude);
            urlVariables.put("imei", imei);
            urlVariables.put("lgver", lgver);
            urlVariables.put("userkey", userkey);
            urlVariables.put("longitude", longitude);
            // For example, longitude "116.4" and latitude "39.9" expand to
            // ...&longitude=116.4&latitude=39.9 at the end of the URL; values are URI-encoded
            // during expansion.
            return restTemplate.exchange(rootUrl.concat("/?act=game.user.set&userkey={userkey}&app_name=dianwanlock&apiver=v2&imei={imei}&chl={chl}&lgver={lgver}&Pt={Pt}&pver={pver}&longitude={longitude}&latitude={latitude}"),
                    org.springframework.http.HttpMethod.GET, httpRequestEntity, RegisterUserResponse.class, urlVariables);
        } catch (org.springframework.core.NestedRuntimeException e) {
            // On a handled failure the result is null, so callers must check it before reading the
            // body.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }
}
