/*
 * Fetches the list of operators from the application's list URL, using the shared HTTP client and
 * user agent and handing the result to the given listener.
 */
package com.evsario.ussdmenu.data;

import com.evsario.ussdmenu.UssdMenuApplication;

public class OperatorListLoader extends HttpDownloader {

    public OperatorListLoader(OnDownloadCompleteListener downloadCompleteListener) {
        super(UssdMenuApplication.getInstance().getHttpClient(), UssdMenuApplication.getInstance().getUserAgent(), downloadCompleteListener);
    }

    @Override
    protected String getRequestUrl() {
        return UssdMenuApplication.getInstance().getListUrl();
    }
}
