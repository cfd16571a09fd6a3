/*
 * Acts as the app-wide hub: on start it parses the cached operator menu XML into a static tree,
 * then checks a remote date file and downloads a new operator file when the server copy is newer
 * and the update interval has passed. The parsed operator, its locales and its fields live in
 * static fields that the rest of the app reads, and each reload is announced with broadcast
 * intents. Loading an operator starts a news download and an offers cycle that a Handler repeats
 * every hour. Settings such as language, update intervals, field values and timestamps are kept in
 * the default SharedPreferences, and one shared HTTP client is built on first use.
 */
package com.evsario.ussdmenu;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evsario.sa.alt.NewsWidgetProvider;
import com.evsario.sa.alt.R;
import com.evsario.ussdmenu.data.FieldItem;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.HttpDownloader;
import com.evsario.ussdmenu.data.ListItem;
import com.evsario.ussdmenu.data.LocaleItem;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.OperatorFileLoader;
import com.evsario.ussdmenu.data.OperatorItem;
import com.evsario.ussdmenu.data.OperatorListLoader;
import com.evsario.ussdmenu.data.UssdSmsItem;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UssdMenuApplication extends Application {
	/**
	 * Receives whether the downloaded content parsed as valid menu XML, not whether it differed
	 * from the cached copy.
	 */
	public interface OnCompleteListener {
		void onComplete(boolean success);
	}

	private static final String TAG = UssdMenuApplication.class.getName();
	private static final String LAST_VERSION_CODE_KEY = "lastVersionCode";
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, the delay between offer reloads.
	 */
	private static final int ONE_HOUR_IN_MILLISECONDS = 60*60*1000;

	public static String INTENT_ACTION_LIST_LOADED = "com.evsario.ussd.listloaded";
	public static String INTENT_ACTION_OPERATOR_LOADED = "com.evsario.ussd.operatorloaded";
	public static String INTENT_ACTION_OPERATOR_NEWS_CHANGED = "com.evsario.ussd.operatornewschanged";
	public static String INTENT_ACTION_OPERATOR_OFFERS_CHANGED = "com.evsario.ussd.operatorofferschanged";
	public static String INTENT_ACTION_LOCALE_CHANGED = "com.evsario.ussd.localechanged";
	public static String INTENT_ACTION_LANGUAGE_CHANGED = "com.evsario.ussd.languagechanged";
	public static String INTENT_ACTION_FAVORITES_CHANGED = "com.evsario.ussd.favoriteschanged";

	/**
	 * Intervals are counted in days and turned into milliseconds by daysToMillis; UNINITIALIZED is
	 * never stored and only marks a cached value that has not been read yet.
	 */
	public static int UPDATE_INTERVAL_UNINITIALIZED = -1;
	public static int UPDATE_INTERVAL_EVERY_LAUNCH = 0;
	public static int UPDATE_INTERVAL_EVERY_3DAYS = 3;
	public static int UPDATE_INTERVAL_EVERY_WEEK = 7;
	public static int UPDATE_INTERVAL_EVERY_MONTH = 30;
	public static int UPDATE_INTERVAL_EVERY_3MONTHS = 90;
	public static int UPDATE_INTERVAL_NEVER = 65535;

	/**
	 * Cached copies of preference values, read from SharedPreferences on the first getter call and
	 * kept in sync by the setters.
	 */
	private static int operatorUpdateInterval = UPDATE_INTERVAL_UNINITIALIZED;
	private static int newsUpdateInterval = UPDATE_INTERVAL_UNINITIALIZED;

	/**
	 * Set in onCreate; the static helpers reach the context, handler and preferences through it,
	 * so they only work after onCreate has run.
	 */
	private static UssdMenuApplication instance;
    protected static SharedPreferences preferences;
    protected static Resources resources;
	protected String selectedLanguage;
	private static OperatorItem root;
	private static ListItem list;
	private static UssdSmsItem selectedItem; //to pass value between activities
		
	private static LocaleItem[] locales;
	private static FieldItem[] fields;

    /**
     * Cleared together by newOffersLoaded at every hourly offers reload, so the offer UI can show
     * again for each new batch.
     */
    private static boolean allOffersShown, offerPopupShown;
	private static final int RELOAD_OFFERS = 7;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the Application, so
	 * reloadOffers runs there. RELOAD_OFFERS messages drive the repeating offers reload.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	switch(msg.what) {
        	case RELOAD_OFFERS:
        		reloadOffers();
        		break;
        	}
        	super.handleMessage(msg);
        }
    };
	
    public static UssdMenuApplication getInstance() {
		return instance;
	}

	public OperatorItem getOperator() {
		return root;
	}
	public static ListItem getList() {
		return list;
	}
	
    @Override
	public void onCreate() {
		super.onCreate();
		
		// The static fields are assigned first because every later step, including loadOperator
		// and its notifications, reads them through getInstance, preferences and resources.
		instance = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		resources = getResources();
		// The cache must be ready before loadOperator reads the operator file from it.
		FileCache.initCache(getApplicationContext());
		loadOperator();

		// Runs after loadOperator so that the loaded operator's last date is there to compare
		// against the server date.
		updateOperatorFileIfNeeded();
	}

	private void updateOperatorFileIfNeeded(){
		// Skips the check when there is no connection or the configured interval has not passed
		// since the last stored update.
		if(!isNetworkAvailable() || !isTimeToUpdate()){
			return;
		}

		// First fetches only the small file at the date URL; the full operator file is downloaded
		// only when that date is later than the loaded operator's date.
		OperatorFileLoader operatorFileLoader = new OperatorFileLoader(getOperatorFileWithDate(), new HttpDownloader.OnDownloadCompleteListener() {
			@Override
			public void OnDownloadComplete(byte[] content) {
				if(isServerFileNewer(content)){
					downloadOperatorFile();
				}
			}
		});
		operatorFileLoader.start();
	}

	// Treats the server file as newer if its date cannot be compared
	private boolean isServerFileNewer(byte[] content){
		try{
			// Reads the bytes as text and parses it with the old Date(String) parser; unparseable
			// text, null content or no loaded operator all throw, and the catch below turns that
			// into "newer".
			Date fileDate = new Date(new String(content));
			if(fileDate.getTime() <= getOperator().getLastDate().getTime()){
				return false;
			}
		} catch(Exception ex){
			Log.e(TAG, Log.getStackTraceString(ex));
		}
		return true;
	}

	private boolean isTimeToUpdate(){
		long currentTimestamp = Calendar.getInstance().getTimeInMillis();
		long lastUpdateTimestamp = getLastUpdateOperator();
		// Example: with a 3-day interval, daysToMillis gives 259,200,000 ms; a stored timestamp of
		// 0 (never updated) makes 259,200,000 less than any current time, so the update is due.
		return lastUpdateTimestamp + daysToMillis(getOperatorUpdateInterval()) < currentTimestamp;
	}

	private void downloadOperatorFile(){
		downloadOperatorFile(null);
	}

	public void downloadOperatorFile(final OnCompleteListener onCompleteListener) {
		OperatorFileLoader operatorFileLoader = new OperatorFileLoader(getOperatorFile(), new HttpDownloader.OnDownloadCompleteListener() {
			@Override
			public void OnDownloadComplete(byte[] content) {
				boolean isSuccess = false;
				// Null or empty content counts as failure and leaves the cache and loaded operator
				// as they were.
				if(content!=null && content.length>0){
					isSuccess = parseOperatorFile(content); //reloads only if the content is valid and has changed
				}
				if(onCompleteListener!=null){
					onCompleteListener.onComplete(isSuccess);
				}
			}
		});
		operatorFileLoader.start();
	}

	private boolean parseOperatorFile(byte[] content){
		boolean isValid = isContentValid(content);
		// Validity is returned even when the content equals the cache, so an unchanged file still
		// reports success without reloading.
		if(isValid && isOperatorFileContentChanged(content)){
			reloadOperatorFile(content);
		}
		return isValid;
	}

	private boolean isContentValid(byte[] content){
		try{
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new ByteArrayInputStream(content), null);
			// The parsed tree is thrown away; the whole document is parsed so that malformed XML
			// is rejected before it can overwrite the cached file.
			MenuItem.parseElements(parser);
			return true;
		} catch(Exception e){
			return false;
		}
	}

	private boolean isOperatorFileContentChanged(byte[] content){
		byte[] currentContent = getCurrentOperatorFileData();
		// Arrays.equals returns false when the cache holds no data and the new content is
		// non-null, so the download counts as changed.
		return !Arrays.equals(content, currentContent);
	}

	private byte[] getCurrentOperatorFileData(){
		return FileCache.getContent(FileCache.OPERATOR_FILE_KEY);
	}

	private void reloadOperatorFile(byte[] content){
		// The cache is written before loadOperator because loadOperator reads its input from the
		// cache, and the timestamp restarts the interval used by isTimeToUpdate.
		FileCache.setContent(FileCache.OPERATOR_FILE_KEY, content);
		setLastUpdateOperatorNow();
		loadOperator();
	}

	public static long daysToMillis(int days){
		// The cast to long comes before the multiplication: 30 days is 2,592,000,000 ms, which is
		// above the int maximum of 2,147,483,647.
		return ((long)days)*24*60*60*1000;
	}

	public void loadOperator() {
		byte[] content = FileCache.getContent(FileCache.OPERATOR_FILE_KEY);
		// On an empty cache the fallback from getDefaultOperatorFile is stored and used as the
		// operator file.
		if(content == null){
			content = getDefaultOperatorFile();
			FileCache.setContent(FileCache.OPERATOR_FILE_KEY, content);
		}
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new ByteArrayInputStream(content), null);
			// If parsing throws, root keeps its previous value, and locales, fields and
			// notifications are still refreshed from it.
			root = (OperatorItem) MenuItem.parseElements(parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Locales and fields are derived from root, so they must be reloaded after root changes
		// and before listeners are notified.
		loadLocales();
		loadFields();
		notifyOperatorLoaded();
	}

	/**
	 * Supplies the fallback operator file used when the cache is empty; this class returns null
	 * and subclasses can override it.
	 */
	public byte[] getDefaultOperatorFile(){
		return null;
	}

	public void loadList(){
		OperatorListLoader listLoader = new OperatorListLoader(new HttpDownloader.OnDownloadCompleteListener() {
			@Override
			public void OnDownloadComplete(byte[] content) {
				// The list-loaded broadcast is sent even when parsing failed, in which case
				// getList returns null.
				parseList(content);
				notifyOperatorListLoaded();
			}
		});
		listLoader.start();
	}

	private void parseList(byte[] content){
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new ByteArrayInputStream(content), null);
			list = (ListItem) MenuItem.parseElements(parser);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
	}
	
	public void loadOperatorNews() {
		// The instanceof test is false for null, so no news download starts before an operator has
		// loaded.
		if(root instanceof OperatorItem) {
			root.downloadRss(new Runnable() {
				public void run() {							
					notifyOperatorNewsChanged();
				}
			});
		}
	}
	
	private void loadLocales() {
		locales = null;
		if(root instanceof OperatorItem){
			locales = root.getLocales();
		}
		// Sent even when no operator is loaded and locales stays null.
		notifyLocaleChanged();
	}

	private void loadFields() {
		fields = null;
		if(root instanceof OperatorItem){
			fields = root.getFields();
		}
	}

	@Override
	public void onLowMemory() {
		// Frees the pooled connections; the next getHttpClient call builds a new client.
		shutdownHttpClient();
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		// Stops the pending hourly offers reload.
		handler.removeMessages(RELOAD_OFFERS);
		super.onTerminate();
	}

	public static CharSequence getDefaultLanguageName() {
		return getInstance().getResources().getText(R.string.default_language);
	}
	
	/**
	 * Returns null, not an empty array, when no locales are loaded.
	 */
	public static CharSequence[] getLocalesNames() {
		CharSequence[] result = null;
		
		if(locales != null) {	
			int len = locales.length;
			result = new CharSequence[len];		
			for(int i = 0; i < len; i++) {
				result[i] = locales[i].getTitle();
			}
		}
		return result;
	}
	
	public static LocaleItem getLocale(int index) {
		LocaleItem result = null;
		
		// Returns null for a negative or out-of-range index.
		if(locales != null && locales.length > index && index >= 0) {
			result = locales[index];
		}
		return result;
	}
	
	public static LocaleItem getLocaleByLang(String language) {
		LocaleItem result = null;
		
		if(locales != null) {
			if(!TextUtils.isEmpty(language)) {
				int len = locales.length;
				for(int i = 0; i < len; i++) {
					// Matching is exact and case-sensitive, so "en" does not match "en-US".
					if(language.contentEquals(locales[i].getLang())) {
						result = locales[i];
						break;
					}
				}
			}
			else {
				// A null or empty language selects the first locale.
				result = locales[0];
			}
	
		}
		return result;
	}

	public String getSelectedLanguage() {
		if(selectedLanguage == null) {
			// Falls back to the device language when the user has chosen none; the result is
			// cached until setSelectedLanguage clears it.
			selectedLanguage = preferences.getString(resources.getString(R.string.preferences_locale), Locale.getDefault().getLanguage());
			fixSelectedLanguage();
		}
		return selectedLanguage;
	}

	private void fixSelectedLanguage(){
		// Example: a stored "en" with no "en" locale but an "en-US" locale becomes "en-US", so the
		// lookup finds a match.
		if("en".equalsIgnoreCase(selectedLanguage)){
			LocaleItem localeItem = getLocaleByLang(selectedLanguage);
			if(localeItem==null && getLocaleByLang(selectedLanguage+"-US")!=null){
				selectedLanguage+="-US";
			}
		}
	}
	
	public void setSelectedLanguage(String id) {
		if(TextUtils.isEmpty(id)) {
			id = MenuItem.DEFAULT_LANGUAGE;
		}
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(resources.getString(R.string.preferences_locale), id);
		editor.commit();
		
        // Clearing the cached value makes the next getSelectedLanguage re-read the preference and
        // apply fixSelectedLanguage again.
        selectedLanguage = null;
		notifyLanguageChanged();
	}
	
	public String getLastSearchPattern() {
		return  preferences.getString(resources.getString(R.string.preferences_search), "");
	}
	
	public void setLastSearch(String pattern) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(resources.getString(R.string.preferences_search), pattern);
		editor.commit();
	}
	
	/**
	 * Looks up the field whose key equals the given key and returns its title in the selected
	 * language, or null when no key matches.
	 */
	public CharSequence getLocalizedFieldTitle(String key) {
		CharSequence result = null;
		int len = fields.length;
		for(int i = 0; i < len; i++) {
			if(key.contentEquals(fields[i].getKey())) {
				result = fields[i].getTitle(getSelectedLanguage());
				break;
			}
		}
		return result;
	}
	
	private HttpClient httpClient;	
	/**
	 * Built once and then shared; callers must not shut down its connection manager themselves.
	 */
	public HttpClient getHttpClient() {
		if(httpClient == null) {
			httpClient = createHttpClient();    			
		}	
		return httpClient;
	}

	private HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(params, true);
	
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// The thread-safe manager lets several threads use the single shared client at once.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params,
				schReg);
	
		return new DefaultHttpClient(conMgr, params);
	}

	private void shutdownHttpClient() {
		if(httpClient != null && httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
		httpClient = null;
		}
	}

	public String getIndexFileUrl() {
		return resources.getString(R.string.operator_list_url);
	}
	
	public static void showNotImplemented() {
		Toast.makeText(getInstance(), 
				R.string.not_implemented, 
				Toast.LENGTH_SHORT).show();
	}
	
	public static void setSelectedItem(UssdSmsItem ussdSmsItem) {
		selectedItem = ussdSmsItem;
	}
	
	public static UssdSmsItem getSelectedItem() {
		return selectedItem;		
	}
	
	public String getAppName() {
		return resources.getString(R.string.app_name);		
	}

	public String getUserAgent() {
		return resources.getString(R.string.user_agent);		
	}
	
	public String getBaseUrl() {
		return resources.getString(R.string.base_url);
	}
	
	/**
	 * Unlike getIndexFileUrl, which returns only the relative list path, this prefixes it with the
	 * base URL.
	 */
	public String  getListUrl() {
		return getBaseUrl() + resources.getString(R.string.operator_list_url);
	}

	public static void notifyOperatorListLoaded() {
		getInstance().sendBroadcast(new Intent(INTENT_ACTION_LIST_LOADED));
	}
	
	public static void notifyOperatorNewsChanged() {
		getInstance().sendBroadcast(new Intent(INTENT_ACTION_OPERATOR_NEWS_CHANGED));
		updateNewsWidget();
	}

	public static void notifyOperatorOffersChanged() {
		getInstance().sendBroadcast(new Intent(INTENT_ACTION_OPERATOR_OFFERS_CHANGED));
		updateNewsWidget();
	}

	/**
	 * Besides broadcasting, starts the news download and an immediate offers reload for the newly
	 * loaded operator.
	 */
	public static void notifyOperatorLoaded() {
		getInstance().sendBroadcast(new Intent(INTENT_ACTION_OPERATOR_LOADED));
		getInstance().loadOperatorNews();

		// Removing pending messages first keeps a single hourly reload chain, since each
		// reloadOffers call schedules the next one.
		getInstance().handler.removeMessages(RELOAD_OFFERS);
		getInstance().handler.sendEmptyMessage(RELOAD_OFFERS);
	}
	
	public static void notifyLocaleChanged() {
		getInstance().sendBroadcast(new Intent(INTENT_ACTION_LOCALE_CHANGED));
	}

	public static void notifyLanguageChanged() {
		getInstance().sendBroadcast(new Intent(INTENT_ACTION_LANGUAGE_CHANGED));
		// News is downloaded again after a language change.
		getInstance().loadOperatorNews();
	}
	
	public static  int getOperatorUpdateInterval() {
		if(operatorUpdateInterval == UPDATE_INTERVAL_UNINITIALIZED){
			try{
				// The interval is stored as a string; without a stored value the default comes
				// from an integer resource.
				String value = preferences.getString(resources.getString(R.string.preferences_update_operator_key), Integer.toString(getInstance().getDefaultUpdateInterval()));
				operatorUpdateInterval = Integer.parseInt(value);
			} catch(Exception ex){
				// A stored value that is not a number is replaced by EVERY_LAUNCH and written
				// back, because the cached value is still UNINITIALIZED and so differs.
				setOperatorUpdateInterval(UPDATE_INTERVAL_EVERY_LAUNCH);
			}
		}
		return operatorUpdateInterval;
	}

	public int getDefaultUpdateInterval(){
		return getResources().getInteger(R.integer.operator_file_update_interval_default_value);
	}

	public static void setOperatorUpdateInterval(int value) {
		// Writes to preferences only when the value actually changes.
		if(operatorUpdateInterval != value) {
			operatorUpdateInterval = value;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(resources.getString(R.string.preferences_update_operator_key), Integer.toString(operatorUpdateInterval));
			editor.commit();
		}
	}

	public static  int getNewsUpdateInterval() {
		if(newsUpdateInterval == UPDATE_INTERVAL_UNINITIALIZED){
			try{
				// The news interval defaults to EVERY_LAUNCH and recovers from a bad stored value
				// in the same way as the operator interval.
				newsUpdateInterval = Integer.parseInt(preferences.getString(resources.getString(R.string.preferences_update_news_key), Integer.toString(UPDATE_INTERVAL_EVERY_LAUNCH)));
			} catch(Exception ex){
				setNewsUpdateInterval(UPDATE_INTERVAL_EVERY_LAUNCH);
			}
		}
		return newsUpdateInterval;
	}
	
	public static void setNewsUpdateInterval(int value) {
		if(newsUpdateInterval != value) {
			newsUpdateInterval = value;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(resources.getString(R.string.preferences_update_news_key), Integer.toString(newsUpdateInterval));
			editor.commit();
		}
	}
	
	public static String getOperatorFile() {
		// A user-set operator URL in preferences takes priority over the default resource.
		return preferences.getString(resources.getString(R.string.preferences_operator_url_key), resources.getString(R.string.default_operator_file));
	}

	public static String getOperatorFileWithDate() {
		return resources.getString(R.string.default_operator_file_date);
	}

	public static void setOperatorFile(String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(resources.getString(R.string.preferences_operator_url_key), value);
		editor.commit();							
	}

	public static boolean isNetworkAvailable(){
		try{
			ConnectivityManager mConn = (ConnectivityManager)getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			return mConn.getActiveNetworkInfo() != null && mConn.getActiveNetworkInfo().isConnected();
		} catch(Throwable ex){
			return true; //assume a connection when its state cannot be read
		}
	}

	/**
	 * Defaults to 0 when never set, so the first isTimeToUpdate check after install is always due.
	 */
	public static long getLastUpdateOperator() {
		return preferences.getLong(resources.getString(R.string.preferences_last_update_operator_key), 0);
	}
	
	public static void setLastUpdateOperator(long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(resources.getString(R.string.preferences_last_update_operator_key), value);
		editor.commit();							
	}

	public static void setLastUpdateOperatorNow(){
		setLastUpdateOperator(Calendar.getInstance().getTimeInMillis());
	}

	public static long getLastUpdateNews() {
		return preferences.getLong(resources.getString(R.string.preferences_last_update_news_key), 0);
	}
	
	public static void setLastUpdateNews(long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(resources.getString(R.string.preferences_last_update_news_key), value);
		editor.commit();							
	}

	public static void setLastUpdateNewsNow(){
		setLastUpdateNews(Calendar.getInstance().getTimeInMillis());		
	}			
		
	public static long getLastUpdateOffer() {
		return preferences.getLong(resources.getString(R.string.preferences_last_update_offer_key), 0);
	}

	public static void setLastUpdateOfferNow() {
		setLastUpdateOffer(Calendar.getInstance().getTimeInMillis());
	}

	public static void setLastUpdateOffer(long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(resources.getString(R.string.preferences_last_update_offer_key), value);
		editor.commit();							
	}
	
	public boolean isFirstRun() {
		try {
			// Returns true once per increase of the version code and stores the new code, so later
			// calls return false. Example: stored 0 and versionCode 5 gives true and stores 5; the
			// next call compares 5 < 5 and returns false.
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			long lastVersionCode = preferences.getLong(LAST_VERSION_CODE_KEY, 0);
			
			if(lastVersionCode < pi.versionCode) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong(LAST_VERSION_CODE_KEY, pi.versionCode);
				editor.commit();
				return true;
			}
		}
		catch(Exception e) {}
		return false;
	}
    /**
     * Three-state cache: -1 not read yet, 1 show, 0 hide; updateShowCommandText resets it to -1 so
     * the next read picks up a changed preference.
     */
    private static int showCommandText = -1;
    public static boolean getShowCommandText() {
        if(showCommandText == -1) showCommandText= (preferences.getBoolean(resources.getString(R.string.preferences_show_command_key), true) ? 1 : 0);
        return showCommandText == 0? false : true;
    }
    public static void updateShowCommandText() {
        showCommandText = -1;
    }

	public static String getFieldValue(String fieldName) {
		if(resources==null || preferences == null){
			return null;
		}
		// The preference key is a format string filled in with the field name, giving one stored
		// value per field; null is returned before onCreate has set up preferences.
		return preferences.getString(resources.getString(R.string.preferences_field_value, fieldName), null);
	}

	public static void setFieldValue(String fieldName, String value) {
		if(resources==null || preferences == null){
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(resources.getString(R.string.preferences_field_value, fieldName), value);
		editor.commit();
	}

	public int getHardcodedImage(CharSequence url){
		return -1;
	}

	public static boolean getShowOffer() {
		return preferences.getBoolean(resources.getString(R.string.preferences_show_offers_key), true);
	}

	public static boolean isOfferPopupShown(){
		return offerPopupShown;
	}

	public static void setOfferPopupShown(){
		offerPopupShown = true;
	}

	public static boolean isAllOffersShown(){
		return allOffersShown;
	}

	public static void setAllOffersShown(){
		allOffersShown = true;
	}

	public static void newOffersLoaded(){
		offerPopupShown = false;
		allOffersShown = false;
	}

	private void reloadOffers(){
		// Offers are downloaded only when an operator is loaded and reports offers, but the flags
		// are reset and the next run scheduled in every case.
		if(getOperator()!=null && getOperator().hasOffers()){
			getOperator().downloadOffers(new Runnable() {
				@Override
				public void run() {
					notifyOperatorOffersChanged();
				}
			});
		}
		newOffersLoaded();
		// Schedules the next reload one hour later, which keeps the cycle running until
		// onTerminate removes it.
		handler.sendEmptyMessageDelayed(RELOAD_OFFERS, ONE_HOUR_IN_MILLISECONDS);
	}

	public static void updateNewsWidget(){
		final String KEY_WIDGET_IDS = "newswidgetprovider_ids";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
		if(prefs.contains(KEY_WIDGET_IDS)){
			// Widget ids are stored as one colon-separated string; for example, "12:40" becomes
			// the ids 12 and 40, which are sent to the widget provider as an update broadcast.
			String[] stringIDs = prefs.getString(KEY_WIDGET_IDS, "").split(":");
			if(stringIDs.length>0){
				int[] widgetIds = new int[stringIDs.length];
				for(int i=0; i<stringIDs.length; i++){
					widgetIds[i] = Integer.parseInt(stringIDs[i]);
				}
				final Intent intent = new Intent(instance, NewsWidgetProvider.class);
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
				instance.sendBroadcast(intent);
			}
		}
	}

	public void showShareSelection(Context context){
	}
}
