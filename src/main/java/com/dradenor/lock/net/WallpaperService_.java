/*
 * Implements the wallpaper REST interface with a Spring RestTemplate. Each of the four calls
 * builds a GET request that accepts JSON, fills the URL template variables from its arguments, and
 * has Gson turn the body into the response bean. A NestedRuntimeException is passed to the handler
 * set through setRestErrorHandler, and the call then returns null; with no handler set, the
 * exception reaches the caller. The root URL is fixed at construction, and the Context argument is
 * not used.
 */
package com.dradenor.lock.net;

import android.content.Context;

import com.dradenor.lock.bean.CategoryItemResponse;
import com.dradenor.lock.bean.WallpaperItemResponse;

import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class WallpaperService_
    implements WallpaperService
{

    /**
     * Shared by all four calls; it is built once in the constructor and never replaced.
     */
    private RestTemplate restTemplate;
    private String rootUrl;
    /**
     * Stays null until setRestErrorHandler is called, and that decides whether failures throw or
     * return null.
     */
    private RestErrorHandler restErrorHandler;

    public WallpaperService_(Context context) {
        rootUrl = "http://api.example/action";
        restTemplate = new RestTemplate();
        // Added to the default converters so that JSON bodies are mapped onto
        // WallpaperItemResponse and CategoryItemResponse.
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public ResponseEntity<WallpaperItemResponse> getHotWallpaperCategoryInfo(String category, String page, String pagesize, String userkey, String lgver, String chl) {
        ResponseEntity responseEntity;

        HttpHeaders httpHeaders = new HttpHeaders();
        // The Accept header is the only header sent; the request has no body.
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> httpRequestEntity = new HttpEntity(httpHeaders);
        // The keys must match the {name} placeholders in the URL template, or RestTemplate cannot
        // expand them.
        HashMap urlVariables = new HashMap();
        urlVariables.put("chl", chl);
        urlVariables.put("pagesize", pagesize);
        urlVariables.put("lgver", lgver);
        urlVariables.put("page", page);
        urlVariables.put("category", category);
        urlVariables.put("userkey", userkey);
        try { 
            // RestTemplate expands each {name} from the map and encodes it, so page "2" becomes
            // &page=2; act, app_name and apiver are fixed in the template.
            responseEntity = restTemplate.exchange(rootUrl.concat("/?act=bz.wallpaper.category.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&pagesize={pagesize}&page={page}&category={category}&lgver={lgver}&chl={chl}"), HttpMethod.GET, httpRequestEntity, WallpaperItemResponse.class, urlVariables);
        }

        catch (NestedRuntimeException e) {

                    // Without a handler the caller sees the original exception.
                    if(restErrorHandler == null)
                    throw e;

                    // With a handler the exception is consumed, so callers must check for a null
                    // result.
                    restErrorHandler.onRestClientExceptionThrown(e);
                    return null;
        }
        return responseEntity;
    }

    @Override
    public ResponseEntity<WallpaperItemResponse> getHotWallpaperInfo(String page, String pagesize, String userkey, String lgver, String chl) {
        ResponseEntity responseEntity;

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> httpRequestEntity = new HttpEntity(httpHeaders);
        HashMap<String, Object> urlVariables = new HashMap<String, Object> ();
        urlVariables.put("chl", chl);
        urlVariables.put("pagesize", pagesize);
        urlVariables.put("lgver", lgver);
        urlVariables.put("page", page);
        urlVariables.put("userkey", userkey);
        try { 
            // Same as the category call, but the template has no category parameter, so the map
            // has no "category" key.
            responseEntity = restTemplate.exchange(rootUrl.concat("/?act=bz.wallpaper.newest.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&pagesize={pagesize}&page={page}&lgver={lgver}&chl={chl}"), HttpMethod.GET, httpRequestEntity, WallpaperItemResponse.class, urlVariables);
        }

        catch (NestedRuntimeException e) {

                    if(restErrorHandler == null)
                    throw e;

                    restErrorHandler.onRestClientExceptionThrown(e);
                    return null;
        }
        return responseEntity;
    }

    @Override
    public ResponseEntity<CategoryItemResponse> getSubCategoryInfo(String category, String userkey, String lgver, String chl) {
        ResponseEntity responseEntity;

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> httpRequestEntity = new HttpEntity(httpHeaders);
        HashMap<String, Object> urlVariables = new HashMap<String, Object> ();
        urlVariables.put("chl", chl);
        urlVariables.put("lgver", lgver);
        urlVariables.put("category", category);
        urlVariables.put("userkey", userkey);
        try { 
            // The map key is "category", but the server receives the value as the categoryid query
            // parameter.
            responseEntity = restTemplate.exchange(rootUrl.concat("/?act=bz.category.subset.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&categoryid={category}&lgver={lgver}&chl={chl}"), HttpMethod.GET, httpRequestEntity, CategoryItemResponse.class, urlVariables);
        }

        catch (NestedRuntimeException e) {

                    if(restErrorHandler == null)
                    throw e;

                    restErrorHandler.onRestClientExceptionThrown(e);
                    return null;
        }
        return responseEntity;
    }

    @Override
    public ResponseEntity<CategoryItemResponse> getCategoryInfo(String userkey, String lgver, String chl) {
        ResponseEntity responseEntity;

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> httpRequestEntity = new HttpEntity(httpHeaders);
        HashMap<String, Object> urlVariables = new HashMap<String, Object> ();
        urlVariables.put("chl", chl);
        urlVariables.put("lgver", lgver);
        urlVariables.put("userkey", userkey);
        try { 
            // Needs only the user key, language version and channel, because it returns every
            // category.
            responseEntity = restTemplate.exchange(rootUrl.concat("/?act=bz.categoryAll.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&lgver={lgver}&chl={chl}"), HttpMethod.GET, httpRequestEntity, CategoryItemResponse.class, urlVariables);
        }

        catch (NestedRuntimeException e) {

                    if(restErrorHandler == null)
                    throw e;

                    restErrorHandler.onRestClientExceptionThrown(e);
                    return null;
        }
        return responseEntity;
    }

}
