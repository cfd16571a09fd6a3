package com.evsario.sa.alt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.android.internal.telephony.ISms;
import com.evsario.ussdmenu.data.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	static List<String> titles(Adapter adapter) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			MenuItem item = (MenuItem) adapter.getItem(i);
			if (item != null) {
				result.add(item.getTitle("default").toString());
			}
		}
		return result;
	}

	static Adapter adapterOf(android.app.Activity activity, int id) {
		return ((AdapterView<?>) activity.findViewById(id)).getAdapter();
	}

	/** The host has no SMS service, which SmsManager.divideMessage asks for the subscription. */
	static void addSmsService() {
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
	}

	static void click(android.app.Activity activity, int id, int position) {
		AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
		view.performItemClick(null, position, position);
	}

	@Test
	public void startsOnTheDefaultMenu() {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();

		assertEquals("Ncell", root.getTitle().toString());
		assertEquals(List.of("Balance", "Internet", "Customer care", "Ncell website"), titles(adapterOf(root, R.id.list)));
	}

	@Test
	public void groupOpensMenuWithItsChildrenAndPath() {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		click(root, R.id.list, 0);

		Intent intent = shadowOf(root).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		assertEquals("Balance", menu.getTitle().toString());
		assertEquals(List.of("Check balance", "Balance transfer", "Recharge"), titles(adapterOf(menu, R.id.list)));
		assertEquals(List.of("Ncell", "Balance"), titles(adapterOf(menu, R.id.path)));

		click(menu, R.id.list, 2);
		MenuActivity nested = Robolectric.buildActivity(MenuActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals(List.of("Ncell", "Balance", "Recharge"), titles(adapterOf(nested, R.id.path)));
	}

	@Test
	public void ussdButtonDialsTheEncodedCode() {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		Intent open = new Intent(root, SendCommandActivity.class).putExtra("id", 11);
		SendCommandActivity command = Robolectric.buildActivity(SendCommandActivity.class, open).setup().get();

		command.findViewById(R.id.ussd).performClick();

		Intent dial = shadowOf(command).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:*100%23", dial.getDataString());
	}
}
