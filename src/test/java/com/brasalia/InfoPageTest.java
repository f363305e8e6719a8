/*
 * Starts the app, selects the last action-bar tab and checks that the info page shows info_text
 * rendered from HTML. It then checks that a tap on the text starts postView with the article
 * address under the extra mail and dontAdd set to true.
 */
package com.brasalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

public class InfoPageTest extends AppTest {

	@Test
	public void infoTabShowsTheTextAndATapOpensItsLinkInPostView() {
		settingsFragment.motherBD = ConceptioDeMente.getDate("1/1/1990");
		TabsPager activity = startApp();

		ActionBar actionBar = activity.getSupportActionBar();
		// The info tab is taken to be the last tab, at index tab count less one.
		actionBar.getTabAt(actionBar.getTabCount() - 1).select();
		ShadowLooper.idleMainLooper();

		assertTrue(TabsPager.currentFragment instanceof infoFragment);
		TextView tvInfo = (TextView) ((ViewGroup) TabsPager.currentFragment.getView()).getChildAt(0);
		assertEquals(Html.fromHtml(activity.getString(R.string.info_text)).toString(), tvInfo.getText().toString());
		assertTrue(tvInfo.isShown());

		tvInfo.performClick();
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(postView.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://en.wikipedia.org/wiki/Menstrual_cycle", intent.getStringExtra("mail"));
		assertTrue(intent.getBooleanExtra("dontAdd", false));
	}
}
