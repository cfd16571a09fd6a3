package com.evsario.sa.alt;

import static com.evsario.sa.alt.MenuTest.adapterOf;
import static com.evsario.sa.alt.MenuTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.OperatorItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/** The menu's loader adds the stored favorites to those added before it ends. */
	@Before
	public void awaitMenu() {
		ServerTest.settle();
	}

	private static OperatorItem operator() {
		return UssdMenuApplication.getInstance().getOperator();
	}

	private static int icon(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bookmarkButtonAddsAndRemovesTheCommand() {
		ImageButton bookmark = (ImageButton) ParametersTest.command(11).findViewById(R.id.bookmark);
		assertEquals(R.drawable.ic_add_bm, icon(bookmark));

		bookmark.performClick();
		assertEquals("Check balance was added to favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_del_bm, icon(bookmark));

		bookmark.performClick();
		assertEquals("Check balance was removed from favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_add_bm, icon(bookmark));
	}

	@Test
	public void favoritesButtonOpensTheFavoritesList() {
		operator().addToFavorites(operator().findById(30));
		operator().addToFavorites(operator().findById(12));
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();

		root.findViewById(R.id.action_favorites).performClick();

		Intent intent = shadowOf(root).getNextStartedActivity();
		assertEquals(FavoritesActivity.class.getName(), intent.getComponent().getClassName());
		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
		assertEquals(List.of("Customer care", "Balance transfer"), titles(adapterOf(favorites, R.id.list)));
	}

	@Test
	public void favoritesAreStillThereAfterARestart() {
		operator().addToFavorites(operator().findById(40));
		operator().addToFavorites(operator().findById(15));

		UssdMenuApplication.getInstance().loadOperator();

		ServerTest.settle();
		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		assertEquals(List.of("Ncell website", "Recharge history"), titles(adapterOf(favorites, R.id.list)));
	}

	@Test
	public void aCommandIsInTheFavoritesOnce() {
		operator().addToFavorites(operator().findById(21));
		operator().addToFavorites(operator().findById(21));
		assertEquals(1, operator().getFavorites().size());

		operator().removeFromFavorites(operator().findById(21));
		assertEquals(0, operator().getFavorites().size());
	}
}
