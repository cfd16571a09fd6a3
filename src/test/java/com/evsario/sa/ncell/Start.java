package com.evsario.sa.ncell;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evsario.sa.alt.RootActivity;
import com.evsario.ussdmenu.data.MenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its host does and prints the launcher screen: run with `mvn -q test -Dtest=Start`. */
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
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(root.getTitle());
		ListAdapter adapter = ((ListView) root.findViewById(R.id.list)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			MenuItem item = (MenuItem) adapter.getItem(i);
			if (item != null) {
				System.out.println("  " + item.getTitle() + (item.getDescription() != null ? " - " + item.getDescription() : ""));
			}
		}
	}
}
