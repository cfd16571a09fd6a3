/*
 * Represents one operator's menu: parse builds a tree of groups and USSD/SMS items and keeps
 * locale and field entries in separate lists, while attributes supply per-language RSS and offer
 * feed URLs and a last date. The two feeds are read first from FileCache and then refreshed over
 * the network once the stored update time plus the news interval has passed, with the caller's
 * action run after each load. Favorites, stored as menu ids, and read offer ids are persisted in
 * FileCache under keys built from the operator name. Both are reloaded on a background thread
 * after parse builds the tree, and synchronized methods guard them.
 */
package com.evsario.ussdmenu.data;

import android.text.TextUtils;
import android.util.Log;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.HttpDownloader.OnDownloadCompleteListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OperatorItem extends ParentItem {

    private static final String TAG = OperatorItem.class.getName();

    public static final String XML_TAG = "operator";
    
    public static final String DEFAULT_NAME = "default";

    private List<LocaleItem> locales = new ArrayList<LocaleItem>();
	private List<FieldItem> fields = new ArrayList<FieldItem>();
    
	/**
	 * Used in every FileCache key below, so operators built with the no-argument constructor all
	 * store under the default name.
	 */
	private CharSequence operatorName = DEFAULT_NAME;
	/**
	 * Both maps use the language attribute as key and the feed URL as value; a repeated language
	 * replaces the earlier URL.
	 */
	private HashMap<CharSequence, CharSequence> rss = new HashMap<CharSequence, CharSequence>();
	private HashMap<CharSequence, CharSequence> offers =  new HashMap<CharSequence, CharSequence>();
    private RssChannel rssChannel;
    private RssChannel offerChannel;
    private ArrayList<MenuItem> favorites = new ArrayList<MenuItem>();
	private HashSet<String> readOffers = new HashSet<String>();
	private Date lastDate;

	public OperatorItem(){}

	public OperatorItem(String operatorName) {
		this.operatorName = operatorName;
	}

	@Override
    protected void parseAttribute(CharSequence elementName, CharSequence elementLang, CharSequence content) {
    	super.parseAttribute(elementName, elementLang, content);

    	if ("rss".contentEquals(elementName)) {
			rss.put(elementLang, content);
		} else if ("offer".contentEquals(elementName)) {
			offers.put(elementLang, content);
		} else if ("lastDate".contentEquals(elementName)) {
			parseLastDate(content.toString());
		}
    }

	/**
	 * The Date(String) constructor throws IllegalArgumentException on text it cannot read, which
	 * leaves lastDate null rather than keeping an older value.
	 */
	private void parseLastDate(String content) {
		try {
			lastDate = new Date(content);
		} catch (IllegalArgumentException e) {
			lastDate = null;
		}
	}

	/**
	 * Stops at the closing operator tag or at the end of the document. Favorites and read offers
	 * are loaded only after the loop because loadFavorites resolves stored ids through findById
	 * and needs the children already added; they fill in after this method returns.
	 */
	@Override
    public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		super.parse(parser);

		int eventType = parser.getEventType();
		do {
			if (eventType == XmlPullParser.START_TAG) {
			    String tag = parser.getName();
			    if ("group".equalsIgnoreCase(tag)) {
					//add group
					add(new GroupItem().parse(parser));
				} else if ("item".equalsIgnoreCase(tag) ||
						   "command".equalsIgnoreCase(tag) ||
						   "phone".equalsIgnoreCase(tag) ||
						   "link".equalsIgnoreCase(tag)) {
					//add item
					add(new UssdSmsItem().parse(parser));
				} else if ("locale".equalsIgnoreCase(tag)) {
					//add Locale Item
					LocaleItem item = new LocaleItem();
					// Locale and field entries go into their own lists and are not menu children,
					// so findById never returns them.
					item.parse(parser);
					locales.add(item);
				} else if ("field".equalsIgnoreCase(tag)) {
					//add Field Item
					FieldItem item = new FieldItem();
					item.parse(parser);
					fields.add(item);
				}
			} 

			//move to next element
            eventType = parser.next();
        } while (!(eventType == XmlPullParser.END_TAG && XML_TAG.equals(parser.getName())) && eventType != XmlPullParser.END_DOCUMENT); 

		//load favorites and read offers;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFavorites();
                loadReadOffers();
            }
        }).start();
		return this;
    }
	
	/**
	 * Returns a new array, or null rather than an empty array when there are no locales.
	 */
	public LocaleItem[] getLocales() {
        int N = locales.size();
		if (N == 0) return null;

		LocaleItem[] values = new LocaleItem[N];
		for (int i = 0; i < N; i++) {
			values[i] = locales.get(i);
		}
		return values;
	}
	
	public FieldItem[] getFields() {
        int N = fields.size();
		if (N == 0) return null;

		FieldItem[] values = new FieldItem[N];
		for (int i = 0; i < N; i++) {
			values[i] = fields.get(i);
		}
		return values;
	}
	
	/**
	 * Returns the first field whose key matches exactly; a null key throws NullPointerException.
	 */
	public FieldItem getFieldByName(String key) {
		for (int i=0; i<fields.size(); i++) {
			FieldItem fieldItem = fields.get(i);
			if (key.contentEquals(fieldItem.getKey())) {
				return fieldItem;
			}
		}
        return null;
	}
	
	/**
	 * Checks the selected language only; a missing or empty URL counts as no feed.
	 */
	public boolean hasRss() {
		return !TextUtils.isEmpty(getRss(UssdMenuApplication.getInstance().getSelectedLanguage().toString()));
	}

	public boolean hasOffers() {
		return !TextUtils.isEmpty(offers.get(UssdMenuApplication.getInstance().getSelectedLanguage().toString()));
	}

	public CharSequence getRss(CharSequence lang) {
    	return rss.get(lang);
	}

	public CharSequence getOffers(CharSequence lang) {
    	return offers.get(lang);
	}

	public CharSequence getOperatorName() {
		return operatorName;
	}

	/**
	 * With no channel in memory, the cached copy is loaded and the action runs at once; a download
	 * may then follow and run it again, so the action can fire twice in one call. The download
	 * starts only when the network is up and the shared news timestamp plus the interval is before
	 * now. For example, if the interval converts to 86400000 ms and the last update was 90000000
	 * ms ago, the sum falls before now and a download begins.
	 */
	public void downloadRss(final Runnable completeAction) {
		if (!hasRss()) return;

		if (rssChannel == null) {
			byte[] data = FileCache.getContent(FileCache.getRssCacheKey(getOperatorName()));
			if (data != null) {
				rssChannel = new RssChannel(new ByteArrayInputStream(data));
				if (completeAction != null) {
					completeAction.run();
				}
            }
		}

		if (UssdMenuApplication.isNetworkAvailable()) {
			long now = Calendar.getInstance().getTimeInMillis();
			long last = UssdMenuApplication.getLastUpdateNews();
			if (last + UssdMenuApplication.daysToMillis(UssdMenuApplication.getNewsUpdateInterval()) < now) {
				//need download
				OperatorRssDownloader downloader = new OperatorRssDownloader(this, new OnDownloadCompleteListener() {					
					@Override
					public void OnDownloadComplete(byte[] data) {
						if (data != null) {
							FileCache.setContent(FileCache.getRssCacheKey(getOperatorName()), data);
							rssChannel = new RssChannel(new ByteArrayInputStream(data));
							// parseContent clears earlier fields and items, so this second parse
							// replaces what the constructor read instead of doubling the items.
							rssChannel.parse(new ByteArrayInputStream(data));
							UssdMenuApplication.setLastUpdateNewsNow();
						}
						// Runs even when the download returned no data, unlike the offer download,
						// which calls the action only on success.
						if (completeAction != null) {
							completeAction.run();
						}
					}
				});
				downloader.start();
			}
		}
	}
	
	public RssChannel getRssChannel() {
		return this.rssChannel;
	}

	/**
	 * Follows the same cache-then-download flow as downloadRss, but compares the offer timestamp
	 * against the news interval.
	 */
	public void downloadOffers(final Runnable completeAction) {
		if (!hasOffers()) return;

		if (offerChannel == null) {
			byte[] data = FileCache.getContent(FileCache.getOfferCacheKey(getOperatorName()));
			if (data != null) {
				offerChannel = new RssChannel(new ByteArrayInputStream(data));
				if (completeAction != null) {
					completeAction.run();
				}
            }
		}

		if (UssdMenuApplication.isNetworkAvailable()) {
			long now = Calendar.getInstance().getTimeInMillis();
			long last = UssdMenuApplication.getLastUpdateOffer();
			if (last + UssdMenuApplication.daysToMillis(UssdMenuApplication.getNewsUpdateInterval()) < now) {
				//need download
				OperatorOfferDownloader downloader = new OperatorOfferDownloader(this, new OnDownloadCompleteListener() {					
					@Override
					public void OnDownloadComplete(byte[] data) {
						if (data != null) {
							FileCache.setContent(FileCache.getOfferCacheKey(getOperatorName()), data);
							offerChannel = new RssChannel(new ByteArrayInputStream(data));
							UssdMenuApplication.setLastUpdateOfferNow();
							// Called only when data arrived, so a failed download leaves the
							// action unrun.
							if (completeAction != null) {
								completeAction.run();
							}
						}
					}
				});
				downloader.start();
			}
		}
	}
	
	public RssChannel getOffers() {
		return this.offerChannel;
	}

	/**
	 * GUIDs are compared ignoring case; returns null while no offer channel is loaded.
	 */
	public RssNewsItem getOfferById(String id) {
		if (offerChannel == null) return null;
		
		int count = offerChannel.getItemsCount();
		for (int i = 0; i < count; i++) {
			RssNewsItem item = offerChannel.get(i);
			if (item.getGUID().equalsIgnoreCase(id))
				return item;
		}
		return null;
	}

    /**
     * Duplicates are detected by id, not by object, and each change rewrites the whole stored
     * list.
     */
    public synchronized void addToFavorites(MenuItem item) {
        if (!isInFavorites(item.getId())) {
            favorites.add(item);
            syncFavorites();
        }
    }

    public synchronized void removeFromFavorites(MenuItem item) {
        if (favorites.contains(item)) {
            favorites.remove(item);
            syncFavorites();
        }
    }

    /**
     * The stored format is an int count followed by one int id per favorite, and loadFavorites
     * reads it back in the same order; write errors are only logged.
     */
    private void syncFavorites() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream writer = new ObjectOutputStream(bos);

            writer.writeInt(favorites.size());
            for (MenuItem item : favorites) {
            	writer.writeInt(item.getId());
            }
            writer.flush();
            writer.close();

            FileCache.setContent(FileCache.getFavoritesCacheKey(operatorName), bos.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Ids no longer found in the tree are dropped, and the list is written back so the cache
     * matches. When the cache holds no data, the resulting exception is caught and only logged.
     */
    private synchronized void loadFavorites() {
        try {
            ObjectInputStream reader = new ObjectInputStream(new ByteArrayInputStream(FileCache.getContent(FileCache.getFavoritesCacheKey(operatorName))));
            
            int count = reader.readInt();
            for (int i = 0; i < count; i++) {
            	int id = reader.readInt();
            	MenuItem item = findById(id);
            	if (item != null)
            		favorites.add(item);
            }
            syncFavorites();
        } catch (Exception e) {
            Log.e(TAG, "Favorites are not loaded");
        }
    }

    public synchronized boolean isInFavorites(int id) {
        for (MenuItem item : favorites) {
            if (item.getId() == id)
                return true;
        }
        return false;
    }

    /**
     * Returns the internal list itself; changes made through it are not persisted and bypass the
     * locking.
     */
    public ArrayList<MenuItem> getFavorites() {
        return favorites;
    }

	public synchronized boolean isReadOffer(String id) {
		return readOffers.contains(id);
	}

	/**
	 * HashSet.add returns false for an id already present, so the cache is rewritten only for new
	 * ids.
	 */
	public synchronized void addToReadOffers(String id) {
        if (readOffers.add(id)) {
        	syncReadOffers();
        }
	}

	/**
	 * Writes an int count and then each id with writeUTF; set iteration order is not fixed, so the
	 * stored order may differ between writes.
	 */
	private void syncReadOffers() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream writer = new ObjectOutputStream(bos);

            writer.writeInt(readOffers.size());
            for (String item : readOffers) {
            	writer.writeUTF(item);
            }
            writer.flush();
            writer.close();

            FileCache.setContent(FileCache.getReadOffersCacheKey(operatorName), bos.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    private synchronized void loadReadOffers() {
        try {
            ObjectInputStream reader = new ObjectInputStream(new ByteArrayInputStream(FileCache.getContent(FileCache.getReadOffersCacheKey(operatorName))));
            
            int count = reader.readInt();
            for (int i = 0; i < count; i++) {
            	String id = reader.readUTF();
            	readOffers.add(id);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
    
	/**
	 * Formats with the deprecated toLocaleString, which uses the default locale and time zone;
	 * returns null when no date was parsed.
	 */
	public String getLastDateString() {
		if (lastDate != null) {
			return lastDate.toLocaleString();
		} else {
			return null;
		}
	}
    
    public Date getLastDate() {
		return lastDate;
	}
}
