/*
 * Downloads an operator's RSS news feed from the URL that operator holds for the currently
 * selected language.
 */
package com.evsario.ussdmenu.data;

import com.evsario.ussdmenu.UssdMenuApplication;

public class OperatorRssDownloader extends HttpDownloader {

	private static final String TAG = OperatorRssDownloader.class.getName();
	
    private OperatorItem operator;

    public OperatorRssDownloader(OperatorItem operator, OnDownloadCompleteListener downloadCompleteListener) {
        super(UssdMenuApplication.getInstance().getHttpClient(), UssdMenuApplication.getInstance().getUserAgent(), downloadCompleteListener);
        this.operator = operator;
    }
    
    @Override
    protected String getRequestUrl() {
    	// Needs an RSS URL for the selected language, or toString fails on null; downloadRss calls
    	// hasRss first.
    	return operator.getRss(UssdMenuApplication.getInstance().getSelectedLanguage()).toString();
    }
}
