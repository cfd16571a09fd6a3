/*
 * Holds one news entry from an RSS-style feed and can fill itself from an XmlPullParser positioned
 * on an item element. The parsing constructor walks events until the closing item tag, matching
 * lowercased child tag names and reading their text through ParseUtils. Publication dates go to
 * Date.parse or a fixed pattern list, and an offer element is passed to OfferItem. Date parse
 * failures leave pubDate unchanged instead of aborting the item, and the getters and formatAsHtml
 * then expose what was collected.
 */
package com.evsario.ussdmenu.data;

import android.text.TextUtils;

import com.evsario.utils.ParseUtils;

import java.io.IOException;
import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssNewsItem  {
    public static final String TAG =  RssNewsItem.class.getName();
    /**
     * Closing tag that ends the parsing loop; it is compared case-sensitively, unlike the
     * lowercased child tag names.
     */
    public static final String XML_TAG = "item";
    private static final String XML_TITLE_TAG = "title";
    private static final String XML_LINK_TAG = "link";
    private static final String XML_DESCRIPTION_TAG = "description";
    private static final String XML_CONTENT_ENCODED_TAG = "content:encoded";
    private static final String XML_PUBDATE_TAG = "pubdate";
    private static final String XML_DCDATE_TAG = "dc:date";
    private static final String XML_DATE_TAG = "date";
    private static final String XML_GUID = "guid";
    private static final String XML_CATEGORY_TAG = "category";
	
	private Date pubDate;
	private String title;
	private String description;
	private String link;
    private String guid;
    private String category;

    private OfferItem offer;

    public RssNewsItem (Date pubDate, String title, String description, String link) {
		this.pubDate = pubDate;
		this.title = title;
		this.description = description;
		this.link = link;
	}
	
	/**
	 * Must be called with the parser on the item start tag or inside the item, since the end tag
	 * is tested only after advancing; each ParseUtils reader consumes the child's text before the
	 * next() below moves on.
	 */
	public RssNewsItem(XmlPullParser mParser) throws XmlPullParserException, IOException {

        int eventType = mParser.getEventType();
        do{
            switch (eventType) {

                case XmlPullParser.START_TAG:
                    // Lowercased so that pubDate, PubDate and pubdate all match the same constant.
                    String name = mParser.getName().toLowerCase();
                    if (XML_TITLE_TAG.equals(name)) {
                        title = ParseUtils.simpleElement(mParser);
                    } else
                    if (XML_LINK_TAG.equals(name)) {
                        link = ParseUtils.simpleElement(mParser);
                    } else
                    if (XML_DESCRIPTION_TAG.equals(name) || XML_CONTENT_ENCODED_TAG.equals(name)) {
                        // description and content:encoded share one field, so whichever appears
                        // later in the item wins; an element with no text stores null.
                        description = ParseUtils.simpleElementNullIsEmpty(mParser);
                    } else
                    if (XML_PUBDATE_TAG.equals(name)) {
                        try {
                            // An empty element yields the N/A marker from simpleElement, which
                            // Date.parse rejects with IllegalArgumentException; that is swallowed
                            // and pubDate keeps any earlier value.
                            pubDate = new Date(Date.parse(ParseUtils.simpleElement(mParser)));
                        } catch (IllegalArgumentException ex){
                            ;
                        }
                    } else
                    if (XML_DCDATE_TAG.equals(name) || XML_DATE_TAG.equals(name)) {
                        try {
                            // DateUtils tries these patterns in order; a value matching none
                            // raises DateParseException, ignored below, so pubDate keeps whatever
                            // an earlier date tag set.
                            String[] dateFormats = {"yyyy-MM-dd", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mmZ", "yyyy-MM-dd HH:mm:ss.SSSZ",
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ"};
                            pubDate = DateUtils.parseDate(ParseUtils.simpleElement(mParser), dateFormats);
                        } catch (DateParseException ex){
                            ;
                        }
                    } else
                    if (XML_CATEGORY_TAG.equals(name)) {
                        category = ParseUtils.simpleElementNullIsEmpty(mParser);
                    } else
                    if (XML_GUID.equals(name)) {
                        guid = ParseUtils.simpleElementNullIsEmpty(mParser);
                    } else
                    if ("offer".equals(name)) {
                        // The parser is handed to OfferItem to read the offer element.
                        offer = (OfferItem) new OfferItem().parse(mParser);
                    }
                    break;

            }
            eventType = mParser.next();
        } while (!(eventType == XmlPullParser.END_TAG && XML_TAG.equals(mParser.getName())));
	}
	
	public String formatAsHtml(){
		StringBuffer buff = new StringBuffer();
		buff
			.append("<a href=\"").append(link).append("\">")
			.append("<b>").append(title).append("</b>")
			.append("</a>");
		// The anchor is always written, with link and title appended as they are; the break and
		// description follow only when the description is non-empty.
		if (!TextUtils.isEmpty(description))
			buff.append("<br>")
				.append(description);
		return buff.toString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		// Trimmed on every read, while the stored value stays untrimmed.
		return link != null ? link.trim() : null;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPubDate() {
		// Formatted in the device's default locale; an unset date gives an empty string rather
		// than null.
		return (pubDate != null) ? 
				pubDate.toLocaleString() : 
				"";
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGUID(){
        return guid;
    }

    public OfferItem getOffer() {
        return offer;
    }
}
