/*
 * Fetches remote text and bytes with plain HTTP GET requests through the Apache client.
 * fetchConfig wraps fetchText with a single fallback. When the primary settings host returns blank
 * text, the same path is retried on the backup host. If that retry succeeds, the backup base is
 * recorded in MarketConfig.configBaseUrl. downloadBytes is separate and sets no timeouts.
 */
package com.fennoto.common.market.feed;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class HttpHelper {
    /**
     * Returns null for a null or blank URL. Otherwise it returns the fetched text, which may be
     * empty when both hosts fail or when the URL is not on the primary host.
     */
    public static String fetchConfig(String url) {
    	String config = null;
    	if (url == null || "".equals(url.trim())) {
    		return null;
    	}
    	config = fetchText(url);
    	if (config == null || "".equals(config.trim())) {
    		// fall back to the backup config host when the primary one gives nothing
    		final String backupUrl = "http://settings.backup.example/";
    		final String configUrlMask = "http://settings.primary.example/";
    		if (url.indexOf(configUrlMask) != -1) {
    			// Only the host prefix is swapped, and the rest of the path is kept.
    			final String url2 = url.replace(configUrlMask, backupUrl);
    			config = fetchText(url2);
    			if (config != null && !"".equals(config.trim())) {
    				MarketConfig.configBaseUrl = backupUrl;
    			}
    		}
    	}    	
    	if (config == null || !"".equals(config.trim())) {
    	}
    	return config;
    }
    
    public static byte[] downloadBytes(String url) {
    	byte[] body = null;
    	try {
    		HttpClient client = new DefaultHttpClient();
    		HttpGet get = new HttpGet(url);
    		HttpResponse response = client.execute(get);
    		// Any status other than 200, or any exception, leaves the result null.
    		if(response.getStatusLine().getStatusCode() == 200){
    			body = EntityUtils.toByteArray(response.getEntity());
    		}    		

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return body;
    }
    
    private static String fetchText(String url) {
    	// Starts empty, so a non-200 response or a caught exception returns empty text rather than
    	// null.
    	String config = "";
    	try {
    		HttpClient client = new DefaultHttpClient();
    		// Connect and read timeouts are both 3000 ms. A timeout throws into the catch below
    		// and yields empty text.
    		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
    		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
    		HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
    		HttpConnectionParams.setSoTimeout(client.getParams(), 3000);

    		HttpGet get = new HttpGet(url);
    		HttpResponse response = client.execute(get);
    		if (response.getStatusLine().getStatusCode() == 200) {
    			Header[] headers = response.getAllHeaders();
    			for(Header header: headers){
    				System.out.println("Key : " + header.getName() + " ,Value : " + header.getValue());
    			}
    			config = EntityUtils.toString(response.getEntity()).trim();
    			final Header contentHeader = response.getFirstHeader("Content-Type");
    			if (contentHeader != null && contentHeader.getValue().trim().toLowerCase().endsWith("utf-8")) {
    				// The text's UTF-8 bytes are re-read as ISO-8859-1, so each encoded byte
    				// becomes one char in the returned string.
    				config = new String(config.getBytes("UTF-8"), "ISO-8859-1");
    			}
    		}    		

    	} catch (Exception e) {
    		config = "";
    		e.printStackTrace();
    	}
    	return config;
    }
}
