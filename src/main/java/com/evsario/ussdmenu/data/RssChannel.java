/*
 * Parses an RSS channel from a stream into its title, link, description, build time, ttl and a
 * list of news items. The constructor parses at once, and any exception during parsing is logged,
 * leaving whatever was read before the failure. Each call to parse resets every field and clears
 * the items first, so the result replaces earlier data rather than adding to it.
 */
package com.evsario.ussdmenu.data;

import android.util.Log;

import com.evsario.utils.ParseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RssChannel {

    private static final String TAG = RssChannel.class.getName();

	private static final String XML_LINK_TAG = "link";
	private static final String XML_TITLE_TAG = "title";
	private static final String XML_LASTBUILDDATE_TAG = "lastBuildDate";
	private static final String XML_DESCRIPTION_TAG = "description";
	private static final String XML_TTL_TAG = "ttl";
	public static final String XML_TAG = "channel";

	private Vector<RssNewsItem> items = new Vector<RssNewsItem>();
	private String title;
	private String link;
	private long lastBuildDate;
	private String description;
	private int ttl;

	public RssChannel(InputStream inputStream) {
		parse(inputStream);
	}

	public int getItemsCount() {
	    return items.size();
	}
	
	public RssNewsItem get(int position) {
	    return items.get(position);
	}
	
	/**
	 * A new parser is made on each call, with the encoding left for the parser to detect. The two
	 * next calls step past the document start and the first event after it, so the loop begins
	 * past the root's opening.
	 */
	public void parse(InputStream inputStream) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlParser = factory.newPullParser();
 
			xmlParser.setInput(inputStream, null);

			xmlParser.require(XmlPullParser.START_DOCUMENT, null, null);
			xmlParser.next();
			xmlParser.next();
			parseContent(xmlParser);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}		
	}
	
	protected void parseContent(XmlPullParser xmlParser) throws XmlPullParserException, IOException {
		int eventType = xmlParser.getEventType();
		title = null;
		link = null;
		lastBuildDate = 0;
		description = null;
		ttl = 0;
		items.clear();
		
		// Runs to the end of the document rather than to a closing channel tag, and lowercases
		// each tag name before matching.
		do {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName().toLowerCase();
					parseTag(tag, xmlParser);
					break;
			}
			eventType = xmlParser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

	/**
	 * Each item start tag becomes a new RssNewsItem appended in document order; a repeated title,
	 * link, description or ttl overwrites the value set before it.
	 */
	protected void parseTag(String tag, XmlPullParser xmlParser) throws XmlPullParserException, IOException {
		if ("item".equals(tag)) {
			RssNewsItem item = new RssNewsItem(xmlParser);			
			items.addElement(item);
		} else if (XML_TITLE_TAG.equals(tag)) {
			setTitle(ParseUtils.simpleElement(xmlParser));
		} else if (XML_LINK_TAG.equals(tag)) {
			setLink(ParseUtils.simpleElement(xmlParser));
		} else if (XML_DESCRIPTION_TAG.equals(tag)) {
			setDescription(ParseUtils.simpleElementNullIsEmpty(xmlParser));
		} else if (XML_LASTBUILDDATE_TAG.equals(tag)) {
			// Date.parse returns milliseconds since the epoch and throws IllegalArgumentException
			// on text it cannot read, which ends the whole parse.
			setLastBuildDate(Date.parse(ParseUtils.simpleElement(xmlParser)));
		} else if (XML_TTL_TAG.equals(tag)) {
			setTtl(ParseUtils.parseInteger(ParseUtils.simpleElementNullIsEmpty(xmlParser)));
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public void setLastBuildDate(long lastBuildDate) {
		this.lastBuildDate = lastBuildDate;
	}

	public long getLastBuildDate() {
		return lastBuildDate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	public int getTtl() {
		return ttl;
	}
}
