/*
 * Robolectric tests of the tab pager, first in its locked first-run state and then across the
 * calendar, feeling, health and chart pages. The show helper selects a tab, runs the main looper
 * and returns the view of the page now shown. A day picked on the calendar must give the same date
 * title on the feeling and health pages. A weight stored for today must put a chart titled with
 * the weight string first on the chart page.
 */
package com.brasalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class TabsPagerTest extends AppTest {

	@Test
	public void firstRunShowsSettingsWithThePagerLocked() {
		startApp();

		assertTrue(TabsPager.bFirstTime);
		assertTrue(TabsPager.currentFragment instanceof settingsFragment);
		assertEquals(immovingViewPager.SwipeDirection.NONE, TabsPager.tabsViewPager.direction);
		// A tab chosen while locked leaves the pager on Settings.
		TabsPager.calendarTab.select();
		assertEquals(0, TabsPager.tabsViewPager.getCurrentItem());
	}

	@Test
	public void pagesShownAgainFollowThePickedDayAndTheStoredData() {
		settingsFragment.motherBD = ConceptioDeMente.getDate("1/1/1990");
		TabsPager app = startApp();
		int now = calendarFragment.NOW;
		// Picks a day next to today inside the same month: on the 1st it takes the 2nd, and on the
		// 15th it takes the 14th.
		int day = 1 == ConceptioDeMente.getDay(ConceptioDeMente.getCorrectDate(now)) ? now + 1 : now - 1;
		healthFragment.changeTodayDataByMasque(app, day, "wgt", 55.5f);

		// The day's cell on the Calendar page, found from the 1st of the month shown.
		View calendar = show(TabsPager.calendarTab);
		int first = R.id.txt1;
		// Steps through the ids from R.id.txt1 to the cell that shows "1", which needs the cell
		// ids to be consecutive in display order.
		while (!"1".equals(((TextView) calendar.findViewById(first)).getText().toString().trim()))
			first++;
		// The picked day lies day - 1 cells after the 1st; for the 14th that is 13 cells on.
		calendar.findViewById(first + ConceptioDeMente.getDay(ConceptioDeMente.getCorrectDate(day)) - 1).performClick();
		ShadowLooper.idleMainLooper();
		// The title is read after the click, so it is the one for the picked day.
		String title = calendarFragment.getDateTitle(app);

		assertEquals(title, ((TextView) show(TabsPager.feelingTab).findViewById(R.id.date_title)).getText().toString());
		assertEquals(title, ((TextView) show(TabsPager.healthTab).findViewById(R.id.date_title)).getText().toString());
		healthFragment.changeTodayDataByMasque(app, now, "wgt", 56f);
		RecyclerView charts = (RecyclerView) show(app.getSupportActionBar()
				.getTabAt(TabsPager.mTabsAdapter.indexForVisibleFragment("chartFragment"))).findViewById(R.id.recyclerView);
		assertEquals(app.getString(R.string.weight),
				((TextView) charts.getChildAt(0).findViewById(R.id.title_chart)).getText().toString());
	}

	private static View show(android.support.v7.app.ActionBar.Tab tab) {
		tab.select();
		ShadowLooper.idleMainLooper();
		return TabsPager.currentFragment.getView();
	}
}
