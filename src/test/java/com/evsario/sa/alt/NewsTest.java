package com.evsario.sa.alt;

import static com.evsario.sa.alt.MenuTest.adapterOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.sa.ncell.OperatorServer;
import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.RssNewsItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class NewsTest extends ServerTest {

	private static List<String> newsTitles(Adapter adapter) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			result.add(((RssNewsItem) adapter.getItem(i)).getTitle());
		}
		return result;
	}

	private static View firstRow(RootActivity root) {
		ListView list = (ListView) root.findViewById(R.id.list);
		assertNull(list.getAdapter().getItem(0));
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void firstNewsShowsAboveTheMenuAndMoreNewsOpensThemAll() {
		RootActivity root = startRoot();
		View first = firstRow(root);
		assertTrue(((TextView) first.findViewById(R.id.newsText)).getText().toString().startsWith("Night data pack launched"));

		first.findViewById(R.id.moreNews).performClick();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
		assertEquals(List.of("Night data pack launched", "4G now in more districts", "Customer care hours extended"), newsTitles(adapterOf(news, R.id.list)));
	}

	@Test
	public void singleNewsItemIsNotShownAboveTheMenu() {
		OperatorServer.replace("news.rss", www("news.rss").replaceAll("(?s)</item>.*</item>", "</item>"));
		RootActivity root = startRoot();

		assertEquals(1, UssdMenuApplication.getInstance().getOperator().getRssChannel().getItemsCount());
		assertNotNull(adapterOf(root, R.id.list).getItem(0));
	}

	@Test
	public void cachedNewsShowOnTheNextStartWithoutTheServer() {
		UssdMenuApplication.setNewsUpdateInterval(UssdMenuApplication.UPDATE_INTERVAL_EVERY_WEEK);
		startRoot();
		OperatorServer.stop();
		restart();
		RootActivity root = startRoot();
		UssdMenuApplication.setNewsUpdateInterval(UssdMenuApplication.UPDATE_INTERVAL_EVERY_LAUNCH);

		assertTrue(((TextView) firstRow(root).findViewById(R.id.newsText)).getText().toString().startsWith("Night data pack launched"));
	}

	@Test
	public void newsWidgetShowsTheLatestTitleAndOpensTheNews() {
		UssdMenuApplication app = UssdMenuApplication.getInstance();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(NewsWidgetProvider.class, R.layout.widget_news);
		assertEquals(app.getString(R.string.empty), ((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.newstext)).getText().toString());

		startRoot();
		View widget = shadowOf(manager).getViewFor(id);
		assertEquals("Night data pack launched", ((TextView) widget.findViewById(R.id.newstext)).getText().toString());
		widget.findViewById(R.id.container).performClick();
		assertEquals(NewsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
