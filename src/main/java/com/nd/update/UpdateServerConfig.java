/*
 * Holds the update server's base URL and the version-config URL built from it. The static block
 * replaces the field initializers, and setBaseUrl rebuilds the config URL from the new base.
 */
package com.nd.update;

public class UpdateServerConfig {
	public static String baseUrl = "http://s.appupdate.example";
	public static String versionConfigUrl = baseUrl + "/v1/fs/appVersion/17/android/appVersion.conf";

	// Overrides the defaults above
	static {
		baseUrl = "http://s.appupdate.example";
		versionConfigUrl = baseUrl + "/v1/fs/appVersion/16/android/appVersion.conf";
	}
	
	
/**
 * The config URL is only rebuilt here, so it keeps its default until this is called.
 */
public static void setBaseUrl(String url) {
	baseUrl = url;
	versionConfigUrl = baseUrl + "/v1/fs/appVersion/16/android/appVersion.conf";
}

public static String getVersionConfigUrl() {
	return versionConfigUrl;
}

public static String getBaseUrl() {
	return baseUrl;
}
	
}
