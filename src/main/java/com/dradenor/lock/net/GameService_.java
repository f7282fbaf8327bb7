/*
 * Implements GameService with a Spring RestTemplate. Each call builds a JSON Accept header, fills
 * a map of URL variables and sends a GET to rootUrl plus the query template. A
 * RestClientException, or any other NestedRuntimeException, goes to the error handler if one was
 * set, and the call then returns null. Without a handler it is rethrown. The two methods differ
 * only in their filter parameter and template.
 */
package com.dradenor.lock.net;

import com.dradenor.lock.bean.GameItemResponse;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class GameService_ implements GameService {

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public GameService_(android.content.Context context) {
        this.restTemplate = new RestTemplate();
        this.rootUrl = "http://api.lockapp.example/action";
        // Adds Gson as a message converter so exchange can turn the JSON body into
        // GameItemResponse; RestTemplate's default converters stay in the list ahead of it.
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        // This is optional; while it is null, errors reach the caller as exceptions.
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public ResponseEntity<GameItemResponse> geLockGameInfo(String page, String pagesize, String isUnlock, String userkey, String lgver, String chl) {
        org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
        java.util.HashMap<String, Object> urlVariables = null;
        // Sends Accept: application/json, matching the @Accept on the interface.
        httpHeaders.setAccept(java.util.Collections.singletonList(org.springframework.http.MediaType.parseMediaType("application/json")));
        org.springframework.http.HttpEntity<Object> httpRequestEntity = new org.springframework.http.HttpEntity<Object>(httpHeaders);
        try {
            // Keys must match the {names} in the template, and the map's order does not matter
            // because expansion looks up each name. For example, page "2" and pagesize "20" yield
            // ...&page_size=20&page=2....
            urlVariables = new java.util.HashMap<String, Object>();
            urlVariables.put("chl", chl);
            urlVariables.put("pagesize", pagesize);
            urlVariables.put("is_unlock", isUnlock);
            urlVariables.put("lgver", lgver);
            urlVariables.put("page", page);
            urlVariables.put("userkey", userkey);
            return restTemplate.exchange(rootUrl.concat("/?act=bz.game.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&page_size={pagesize}&is_unlock={is_unlock}&page={page}&lgver={lgver}&chl={chl}"), org.springframework.http.HttpMethod.GET, httpRequestEntity, GameItemResponse.class, urlVariables);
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
    public ResponseEntity<GameItemResponse> getGameListInfo(String page, String pagesize, String isRecommend, String userkey, String lgver, String chl) {
        org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
        java.util.HashMap<String, Object> urlVariables = null;
        httpHeaders.setAccept(java.util.Collections.singletonList(org.springframework.http.MediaType.parseMediaType("application/json")));
        org.springframework.http.HttpEntity<Object> httpRequestEntity = new org.springframework.http.HttpEntity<Object>(httpHeaders);
        try {
            urlVariables = new java.util.HashMap<String, Object>();
            urlVariables.put("chl", chl);
            // is_recommend takes the place of the is_unlock variable used by geLockGameInfo; the
            // rest of the map is the same.
            urlVariables.put("is_recommend", isRecommend);
            urlVariables.put("pagesize", pagesize);
            urlVariables.put("lgver", lgver);
            urlVariables.put("page", page);
            urlVariables.put("userkey", userkey);
            return restTemplate.exchange(rootUrl.concat("/?act=bz.game.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&page_size={pagesize}&page={page}&is_recommend={is_recommend}&lgver={lgver}&chl={chl}"), org.springframework.http.HttpMethod.GET, httpRequestEntity, GameItemResponse.class, urlVariables);
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }
}
