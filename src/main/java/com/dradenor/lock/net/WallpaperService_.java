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

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public WallpaperService_(Context context) {
        rootUrl = "http://api.example/action";
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public ResponseEntity<WallpaperItemResponse> getHotWallpaperCategoryInfo(String category, String page, String pagesize, String userkey, String lgver, String chl) {
        ResponseEntity responseentity;

        HttpHeaders httpheaders = new HttpHeaders();
        httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> httpentity = new HttpEntity(httpheaders);
        HashMap hashMap = new HashMap();
        hashMap.put("chl", chl);
        hashMap.put("pagesize", pagesize);
        hashMap.put("lgver", lgver);
        hashMap.put("page", page);
        hashMap.put("category", category);
        hashMap.put("userkey", userkey);
        try { 
            responseentity = restTemplate.exchange(rootUrl.concat("/?act=bz.wallpaper.category.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&pagesize={pagesize}&page={page}&category={category}&lgver={lgver}&chl={chl}"), HttpMethod.GET, httpentity, WallpaperItemResponse.class, hashMap);
        }

        catch (NestedRuntimeException nestedruntimeexception) {

                    if(restErrorHandler == null)
                    throw nestedruntimeexception;

                    restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
                    return null;
        }
        return responseentity;
    }

    @Override
    public ResponseEntity<WallpaperItemResponse> getHotWallpaperInfo(String page, String pagesize, String userkey, String lgver, String chl) {
        ResponseEntity responseentity;

        HttpHeaders httpheaders = new HttpHeaders();
        httpheaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> httpentity = new HttpEntity(httpheaders);
        HashMap<String, Object> hashMap = new HashMap<String, Object> ();
        hashMap.put("chl", chl);
        hashMap.put("pagesize", pagesize);
        hashMap.put("lgver", lgver);
        hashMap.put("page", page);
        hashMap.put("userkey", userkey);
        try { 
            responseentity = restTemplate.exchange(rootUrl.concat("/?act=bz.wallpaper.newest.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&pagesize={pagesize}&page={page}&lgver={lgver}&chl={chl}"), HttpMethod.GET, httpentity, WallpaperItemResponse.class, hashMap);
        }

        catch (NestedRuntimeException nestedruntimeexception) {

                    if(restErrorHandler == null)
                    throw nestedruntimeexception;

                    restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
                    return null;
        }
        return responseentity;
    }

    @Override
    public ResponseEntity<CategoryItemResponse> getSubCategoryInfo(String category, String userkey, String lgver, String chl) {
        ResponseEntity responseentity;

        HttpHeaders httpheaders = new HttpHeaders();
        httpheaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> httpentity = new HttpEntity(httpheaders);
        HashMap<String, Object> hashMap = new HashMap<String, Object> ();
        hashMap.put("chl", chl);
        hashMap.put("lgver", lgver);
        hashMap.put("category", category);
        hashMap.put("userkey", userkey);
        try { 
            responseentity = restTemplate.exchange(rootUrl.concat("/?act=bz.category.subset.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&categoryid={category}&lgver={lgver}&chl={chl}"), HttpMethod.GET, httpentity, CategoryItemResponse.class, hashMap);
        }

        catch (NestedRuntimeException nestedruntimeexception) {

                    if(restErrorHandler == null)
                    throw nestedruntimeexception;

                    restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
                    return null;
        }
        return responseentity;
    }

    @Override
    public ResponseEntity<CategoryItemResponse> getCategoryInfo(String userkey, String lgver, String chl) {
        ResponseEntity responseentity;

        HttpHeaders httpheaders = new HttpHeaders();
        httpheaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> httpentity = new HttpEntity(httpheaders);
        HashMap<String, Object> hashMap = new HashMap<String, Object> ();
        hashMap.put("chl", chl);
        hashMap.put("lgver", lgver);
        hashMap.put("userkey", userkey);
        try { 
            responseentity = restTemplate.exchange(rootUrl.concat("/?act=bz.categoryAll.get&userkey={userkey}&app_name=dianwanlock&apiver=v2&lgver={lgver}&chl={chl}"), HttpMethod.GET, httpentity, CategoryItemResponse.class, hashMap);
        }

        catch (NestedRuntimeException nestedruntimeexception) {

                    if(restErrorHandler == null)
                    throw nestedruntimeexception;

                    restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
                    return null;
        }
        return responseentity;
    }

}
