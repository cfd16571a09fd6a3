/*
 * Downloads an operator's offer feed from the URL that operator holds for the currently selected
 * language.
 */
package com.evsario.ussdmenu.data;

import com.evsario.ussdmenu.UssdMenuApplication;

public class OperatorOfferDownloader extends HttpDownloader {

	private static final String TAG = OperatorOfferDownloader.class.getName();
	
    private OperatorItem operator;

    public OperatorOfferDownloader(OperatorItem operator, OnDownloadCompleteListener downloadCompleteListener) {
        super(UssdMenuApplication.getInstance().getHttpClient(), UssdMenuApplication.getInstance().getUserAgent(), downloadCompleteListener);
        this.operator = operator;
    }
    
    @Override
    protected String getRequestUrl() {
    	// Requires an offer URL for the selected language, or toString fails on null;
    	// downloadOffers checks hasOffers before it creates this downloader.
    	return operator.getOffers(UssdMenuApplication.getInstance().getSelectedLanguage()).toString();
    }
}
