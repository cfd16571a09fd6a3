/*
 * Runs the app once against the local operator server and prints the root screen's title and each
 * list row to standard output. It starts and stops the server itself instead of extending
 * ServerTest. Rows whose adapter item is null are news rows, printed from their rendered text.
 */
package com.evsario.sa.ncell;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.sa.alt.RootActivity;
import com.evsario.sa.alt.ServerTest;
import com.evsario.ussdmenu.data.MenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its host does, with its operator server, and prints the launcher screen: `mvn -q test -Dtest=Start`. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@BeforeClass
	public static void startServer() throws Exception {
		OperatorServer.start();
	}

	@AfterClass
	public static void stopServer() {
		OperatorServer.stop();
	}

	@Test
	public void start() {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		// The menu may still be loading in the background, and settle waits for it before the list
		// is read.
		ServerTest.settle();
		System.out.println(root.getTitle());
		ListView list = (ListView) root.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			MenuItem item = (MenuItem) adapter.getItem(i);
			if (item != null) {
				System.out.println("  " + item.getTitle() + (item.getDescription() != null ? " - " + item.getDescription() : ""));
			} else {
				TextView news = (TextView) adapter.getView(i, null, list).findViewById(R.id.newsText);
				// Newlines are flattened so that each row prints on one line.
				System.out.println("  [news] " + news.getText().toString().replace('\n', ' '));
			}
		}
	}
}
