/*
 * Holds one offer parsed from an offer element: parse turns each item, phone, command or link
 * child into a UssdSmsItem child, and the query pairs then search those children. Each has method
 * reports whether any child supports USSD, SMS, a call or a URL. The matching get method returns
 * the first such child in document order, or null when none does. Both depend on every child being
 * a UssdSmsItem.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OfferItem extends ParentItem {

    private static final String TAG = OfferItem.class.getName();
    
    public static final String XML_TAG = "offer";

    /**
     * The base parse runs first, and the loop then starts from whatever event the parser is on. It
     * stops at the closing offer tag or at the end of the document, so an unclosed offer returns
     * with the children read so far.
     */
    @Override
    public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        super.parse(parser);

        int eventType = parser.getEventType();

        do {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName().toLowerCase();
                // Only these four child names create items; any other start tag is skipped, though
                // the loop still visits the tags inside it.
                if ("item".equalsIgnoreCase(tag) ||
                    "phone".equalsIgnoreCase(tag) ||
                    "command".equalsIgnoreCase(tag) ||
                    "link".equalsIgnoreCase(tag)) {
                    //add item
                    add(new UssdSmsItem().parse(parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (XML_TAG.equals(parser.getName())) {
                    return this;
                }
            }
            
            //move to next element
            eventType = parser.next();
        } while (!(eventType == XmlPullParser.END_TAG && XML_TAG.equals(parser.getName())) && eventType != XmlPullParser.END_DOCUMENT); 
        return this;
    }

	public boolean hasUssd() {
        int N = getItemsCount();
        for (int i = 0; i < N; i++) {
        	// The cast throws ClassCastException if a child of another type was put in through
        	// insert.
        	UssdSmsItem item = (UssdSmsItem) getItemByPosition(i);
        	if (item.hasUssd())
        		return true;
        }
        return false;
	}

	/**
	 * Returns the first USSD-capable child, so when there are two such children the one listed
	 * earlier in the XML wins.
	 */
	public UssdSmsItem getUssd() {
        int N = getItemsCount();
        for (int i = 0; i < N; i++) {
        	UssdSmsItem item = (UssdSmsItem) getItemByPosition(i);
        	if (item.hasUssd())
        		return item;
        }
        return null;
	}

	public boolean hasSms() {
        int N = getItemsCount();
        for (int i = 0; i < N; i++) {
        	UssdSmsItem item = (UssdSmsItem) getItemByPosition(i);
        	if (item.hasSms())
        		return true;
        }
        return false;
	}

	public UssdSmsItem getSms() {
        int N = getItemsCount();
        for (int i = 0; i < N; i++) {
        	UssdSmsItem item = (UssdSmsItem) getItemByPosition(i);
        	if (item.hasSms())
        		return item;
        }
        return null;
	}

	public boolean hasCall() {
        int N = getItemsCount();
        for (int i = 0; i < N; i++) {
        	UssdSmsItem item = (UssdSmsItem) getItemByPosition(i);
        	if (item.hasCall())
        		return true;
        }
        return false;
	}

	public UssdSmsItem getCall() {
        int N = getItemsCount();
        for (int i = 0; i < N; i++) {
        	UssdSmsItem item = (UssdSmsItem) getItemByPosition(i);
        	if (item.hasCall())
        		return item;
        }
        return null;
	}

	public boolean hasLink() {
        int N = getItemsCount();
        for (int i = 0; i < N; i++) {
        	UssdSmsItem item = (UssdSmsItem) getItemByPosition(i);
        	if (item.hasUrl())
        		return true;
        }
        return false;
	}

	public UssdSmsItem getLink() {
        int N = getItemsCount();
        for (int i = 0; i < N; i++) {
        	UssdSmsItem item = (UssdSmsItem) getItemByPosition(i);
        	if (item.hasUrl())
        		return item;
        }
        return null;
	}
}
