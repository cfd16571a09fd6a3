/*
 * Drives the operator picker screen against the local operator server. It checks what four cases
 * leave on screen and in the application: a pick, an empty list, a stopped server and a broken
 * operator file. Each test sets up the server first, by replacing a served file or stopping it,
 * and then opens the picker through open. ServerTest resets the server and its replacements after
 * every test.
 */
package com.evsario.sa.alt;

import static com.evsario.sa.alt.MenuTest.adapterOf;
import static com.evsario.sa.alt.MenuTest.click;
import static com.evsario.sa.alt.MenuTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evsario.sa.ncell.OperatorServer;
import com.evsario.ussdmenu.UssdMenuApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class OperatorsTest extends ServerTest {

	/** The list's broadcast can end before onStart registers its receiver here; a reload finds the started screen. */
	private static OperatorsActivity open(Intent request) {
		OperatorsActivity operators = Robolectric.buildActivity(OperatorsActivity.class, request).setup().get();
		settle();
		operators.findViewById(R.id.button_reload).performClick();
		settle();
		return operators;
	}

	@Test
	public void chosenOperatorReplacesTheMenuAndTitle() {
		RootActivity root = startRoot();
		// The menu item must start the picker, and its intent is kept so the result can be handed
		// back to the root screen below.
		shadowOf(root).clickMenuItem(R.id.menu_operator);
		Intent request = shadowOf(root).getNextStartedActivity();
		OperatorsActivity operators = open(request);
		assertEquals(List.of("Ncell", "Nepal Telecom"), titles(adapterOf(operators, R.id.list)));

		// Index 1 is the second title in the list asserted above.
		click(operators, R.id.list, 1);
		settle();
		assertEquals(Activity.RESULT_OK, shadowOf(operators).getResultCode());
		// Robolectric does not route the picker's result to the root screen, so it is delivered by
		// hand with the same request intent.
		shadowOf(root).receiveResult(request, Activity.RESULT_OK, null);
		// The root screen reloads its menu for the new operator, which is waited for before the
		// title and list are read.
		settle();

		assertEquals("Nepal Telecom", root.getTitle().toString());
		assertEquals(List.of("Account", "Internet", "Customer care"), titles(adapterOf(root, R.id.list)));
	}

	@Test
	public void emptyListShowsNoOperators() {
		// An empty list element parses to no operators, yet the reload button stays visible for
		// another try.
		OperatorServer.replace("list.xml", "<list/>");
		OperatorsActivity operators = open(null);

		assertEquals(0, adapterOf(operators, R.id.list).getCount());
		assertEquals(View.VISIBLE, operators.findViewById(R.id.button_reload).getVisibility());
	}

	@Test
	public void unreachableServerLeavesTheErrorAndReload() {
		// The server stays down only for this test, because ServerTest starts it again afterwards.
		OperatorServer.stop();
		OperatorsActivity operators = open(null);

		assertEquals(0, adapterOf(operators, R.id.list).getCount());
		assertEquals(operators.getString(R.string.error_loading), ((TextView) operators.findViewById(R.id.progress_message)).getText().toString());
		assertEquals(View.VISIBLE, operators.findViewById(R.id.button_reload).getVisibility());
	}

	@Test
	public void invalidFileShowsTheErrorAndKeepsTheMenu() {
		// An unterminated tag makes this operator file unparsable.
		OperatorServer.replace("namaste.xml", "<operator");
		OperatorsActivity operators = open(null);
		click(operators, R.id.list, 1);
		settle();

		assertEquals(operators.getString(R.string.dialog_load_operator_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(operators.isFinishing());
		// Reloading the cached operator shows that the failed pick left the earlier operator's
		// menu in place.
		restart();
		assertEquals("Ncell", UssdMenuApplication.getInstance().getOperator().getTitle("default").toString());
	}
}
