/*
 * Downloads one operator file by joining the application's base URL with the given relative path,
 * using the shared HTTP client and user agent and reporting the result through the listener.
 */
package com.evsario.ussdmenu.data;

import com.evsario.ussdmenu.UssdMenuApplication;

public class OperatorFileLoader extends HttpDownloader {

    private String url;

    public OperatorFileLoader(String url, OnDownloadCompleteListener downloadCompleteListener) {
        super(UssdMenuApplication.getInstance().getHttpClient(), UssdMenuApplication.getInstance().getUserAgent(), downloadCompleteListener);
        this.url = url;
    }

    @Override
    protected String getRequestUrl() {
        return UssdMenuApplication.getInstance().getBaseUrl() + url;
    }
}
