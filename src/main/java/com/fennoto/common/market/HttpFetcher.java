/*
 * Performs a blocking HTTP GET with a new DefaultHttpClient and returns the response entity.
 */
package com.fennoto.common.market;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpFetcher {

	// Returns the response entity of a GET request, or null if the request fails
	public static HttpEntity fetchEntity(String url) {
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        HttpEntity entity = null;
        HttpGet httpGet = new HttpGet(url);
        // Any exception, such as a network failure, is swallowed and null is returned, so callers
        // get null both for a failed request and for a response without a body.
        try {
            HttpResponse response = defaultHttpClient.execute(httpGet);
            entity = response.getEntity();
            if(null != entity){
                entity.getContentLength();
            }
        } catch (Exception e) {
        }
        return entity;
    }
}
