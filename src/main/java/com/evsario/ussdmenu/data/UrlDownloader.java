/*
 * Downloads one fixed URL through the application's shared HTTP client and app name, passing the
 * given listener to HttpDownloader.
 */
package com.evsario.ussdmenu.data;

import com.evsario.ussdmenu.UssdMenuApplication;

public class UrlDownloader extends HttpDownloader {
	private String url = null;

	public UrlDownloader (String url, OnDownloadCompleteListener listener){
		super(UssdMenuApplication.getInstance().getHttpClient(), UssdMenuApplication.getInstance().getAppName(), listener);
		this.url = url;
	}

	protected String getRequestUrl() {
		return url;
	}
	
}
