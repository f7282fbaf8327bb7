/*
 * Implements ScrollInfoService with a RestTemplate that sends a GET with three URL variables and
 * uses Gson to convert the body into a ScrollItemResponse. A NestedRuntimeException goes to the
 * error handler, and null is returned, when a handler is set; otherwise it is rethrown.
 */
package com.dradenor.lock.net;

import com.dradenor.lock.bean.ScrollItemResponse;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class ScrollInfoService_ implements ScrollInfoService {

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public ScrollInfoService_(android.content.Context context) {
        this.restTemplate = new RestTemplate();
        this.rootUrl = "http://api.lockapp.example/action";
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public ResponseEntity<ScrollItemResponse> getScrollListInfo(String userkey, String lgver, String chl) {
        // This stays null because the interface declares no @Accept, so no headers are built and
        // the GET carries no body or custom headers.
        org.springframework.http.HttpEntity<Object> httpRequestEntity = null;
        java.util.HashMap<String, Object> urlVariables = null;

        try {
            urlVariables = new java.util.HashMap<String, Object>();
            urlVariables.put("chl", chl);
            urlVariables.put("lgver", lgver);
            // Names must match {userkey}, {lgver} and {chl} in the template; a missing key raises
            // an IllegalArgumentException during expansion, which the catch below does not
            // intercept.
            urlVariables.put("userkey", userkey);
            return restTemplate.exchange(rootUrl.concat("/?act=game.autoScroll.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&lgver={lgver}&chl={chl}"), org.springframework.http.HttpMethod.GET, httpRequestEntity, ScrollItemResponse.class, urlVariables);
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
