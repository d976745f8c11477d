package com.nd.base.util;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
	/**
	 * 分析url查询字段
	 */
	public static Map<String, String> parseQueryString(String str) {
		Map<String, String> paramMap = new HashMap<String, String>();
		if( TextUtils.isEmpty(str) ) return paramMap;
		
		// Keeps all the text after the first '=', and does not decode it; a repeated key keeps its
		// last value.
		String[] entries = str.split("[&]");
		for( String entry : entries  ) {
			String[] pair = entry.split("[=]", 2);
			if(pair.length > 1 ) paramMap.put(pair[0], pair[1]);
			else if( !"".equals(pair[0]) ) paramMap.put(pair[0], "");
		}
		return paramMap;
	}
	
	/**
	 * decode url 
	 */
	public static String decodeUrl(String url){
		// '+' decodes to a space; malformed input is returned unchanged.
		try {
			url = URLDecoder.decode(url, "utf-8");
		} catch (Exception e) {
			// no-op
		}
		
		return url;
	}
	
	public static String encodeUrl(String url){
		try {
			// Encodes ':' and '/' as well, so this suits a single component, not a whole URL.
			url = URLEncoder.encode(url, "utf-8");
		} catch (Exception e) {
			// no-op
		}
		
		return url;
	}
}
