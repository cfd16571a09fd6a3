/*
 * Checks the home-screen widgets. The balance widget dials a code when tapped. The command widget
 * is set up through SelectCommandActivity and then shows and opens the chosen command. The tests
 * also check how the configuration screen handles a missing operator or a missing widget id.
 * Widgets are created through Robolectric's widget manager shadow, and their pending intents run
 * only after the main looper is idled.
 */
package com.evsario.sa.alt;

import static com.evsario.sa.alt.MenuTest.adapterOf;
import static com.evsario.sa.alt.MenuTest.click;
import static com.evsario.sa.alt.MenuTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.ussdmenu.UssdMenuApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the application's widget manager, used to create widgets and read the views they
	 * display.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@Test
	public void balanceWidgetTapDialsBalanceCode() {
		// createWidget inflates the layout and runs the provider's update for a new widget id.
		int id = widgets.createWidget(BalanceWidgetProvider.class, R.layout.widget_balance);

		widgets.getViewFor(id).findViewById(R.id.container).performClick();
		// The tap fires a pending intent, which starts its activity only when the main looper
		// runs.
		shadowOf(Looper.getMainLooper()).idle();

		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The # that ends the code is URL-encoded as %23.
		assertEquals("tel:*100%23", dial.getDataString());
	}

	@Test
	public void commandWidgetShowsSelectedCommandAndOpensIt() {
		int id = widgets.createWidget(CommandWidgetProvider.class, R.layout.widget_command);
		// The configuration screen needs the widget id in this extra to know which widget to set.
		Intent configure = new Intent(app, SelectCommandActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		SelectCommandActivity select = Robolectric.buildActivity(SelectCommandActivity.class, configure).setup().get();

		// Clicking the first entry opens it, so the list then shows the commands inside it.
		click(select, R.id.list, 0);
		assertEquals(List.of("Check balance", "Balance transfer", "Recharge"), titles(adapterOf(select, R.id.list)));
		ListView list = (ListView) select.findViewById(R.id.list);
		// A fresh row view is built for the first command so that its select button can be tapped.
		list.getAdapter().getView(0, null, list).findViewById(R.id.select).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric hands an explicit broadcast to every receiver of its action: deliver it as the platform does
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The last broadcast is the update that the select step just sent, addressed to the
		// command widget provider.
		Intent update = broadcasts.get(broadcasts.size() - 1);
		assertEquals(CommandWidgetProvider.class.getName(), update.getComponent().getClassName());
		new CommandWidgetProvider().onReceive(app, update);

		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The result must carry the same widget id, as the platform expects from a widget
		// configuration screen.
		assertEquals(id, shadowOf(select).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		View widget = widgets.getViewFor(id);
		assertEquals("Check balance", ((TextView) widget.findViewById(R.id.command)).getText().toString());
		// The icon is identified by the resource it was created from.
		assertEquals(R.drawable.ic_wt_ussd, shadowOf(((ImageView) widget.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

		widget.findViewById(R.id.container).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SendCommandActivity.class.getName(), open.getComponent().getClassName());
		// Tapping the widget opens the command screen for the chosen command, id 11.
		assertEquals(11, open.getIntExtra("id", -1));
	}

	@Test
	public void commandWidgetWithoutAnOperatorAsksForOneAndOpensTheHomeScreen() {
		// Clearing this static field leaves the application without a loaded operator, so the
		// screen asks for one.
		ReflectionHelpers.setStaticField(UssdMenuApplication.class, "root", null);
		Intent configure = new Intent(app, SelectCommandActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
		SelectCommandActivity select = Robolectric.buildActivity(SelectCommandActivity.class, configure).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The screen waits on the dialog instead of closing.
		assertFalse(select.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(RootActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
		assertTrue(select.isFinishing());
	}

	@Test
	public void selectCommandWithoutWidgetIdFinishes() {
		SelectCommandActivity select = Robolectric.buildActivity(SelectCommandActivity.class).setup().get();

		// Without a widget id there is nothing to configure, so the screen closes at once.
		assertTrue(select.isFinishing());
	}
}
