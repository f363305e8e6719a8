/*
 * Checks the weight and temperature charts. Values are written for past days through
 * healthFragment.changeTodayDataByMasque, the app is started, and each chart is picked from the
 * Chart page's list. The test then polls until the drawing replaces its spinner. A separate test
 * checks that getDatesByMasq returns, in order, the dates holding a nonzero value, or null when
 * there are none.
 */
package com.brasalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

public class LifeDiagramTest extends AppTest {

	private static int today() {
		Calendar calendar = Calendar.getInstance();
		// Today's date number, built from day/month/year text with the zero-based month moved up
		// by one.
		return ConceptioDeMente.getDate(calendar.get(Calendar.DAY_OF_MONTH) + "/"
				+ (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));
	}

	/** Taps the chart's item on the Chart page, as the user does. */
	private static void pickChart(TabsPager activity, int titleId) {
		ActionBar actionBar = activity.getSupportActionBar();
		// The Chart tab is found by the adapter's index for chartFragment rather than by a fixed
		// position.
		actionBar.getTabAt(TabsPager.mTabsAdapter.indexForVisibleFragment("chartFragment")).select();
		ShadowLooper.idleMainLooper();
		ViewGroup list = (ViewGroup) TabsPager.getExistFragment("chartFragment").getView().findViewById(R.id.recyclerView);
		// Each list item whose title matches has its image tapped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			if (activity.getString(titleId).equals(((TextView) item.findViewById(R.id.title_chart)).getText().toString()))
				item.findViewById(R.id.image).performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the drawings started by chartFragment.compGraphics are shown (each has a spinner till then). */
	private static Drawable awaitDrawn(ImageView diagram) throws InterruptedException {
		ViewGroup page = (ViewGroup) diagram.getParent();
		// Polls up to 300 times at 100 ms, about 30 seconds, idling the main looper each round so
		// results posted by the drawing work are applied. It stops once the page is down to two
		// children.
		for (int i = 0; i < 300 && 2 < page.getChildCount(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(2, page.getChildCount());
		assertTrue(diagram.getDrawable() instanceof BitmapDrawable);
		return diagram.getDrawable();
	}

	@Test
	public void weightAndTemperatureChartsOpenFromTheChartPageAndDraw() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int now = today();
		for (int day : new int[]{now - 10, now - 5, now - 1}) {
			// day % 3 varies the values by day: weights of 60 to 62 and temperatures of 36.5 to
			// 36.7.
			healthFragment.changeTodayDataByMasque(context, day, healthFragment.masqWeight, 60f + day % 3);
			healthFragment.changeTodayDataByMasque(context, day, healthFragment.masqTemperature, 36.5f + day % 3 / 10f);
		}
		settingsFragment.motherBD = ConceptioDeMente.getDate("1/1/1990");
		TabsPager activity = startApp();

		pickChart(activity, R.string.weight);
		assertTrue(TabsPager.currentFragment instanceof lifeDiagramFragment);
		View page = TabsPager.currentFragment.getView();
		assertEquals(activity.getString(R.string.weight), ((TextView) page.findViewById(R.id.title_diagram)).getText().toString());
		Drawable weightChart = awaitDrawn((ImageView) page.findViewById(R.id.diagram));
		// The fragment's dates are the three written days, oldest first.
		assertArrayEquals(new int[]{now - 10, now - 5, now - 1}, lifeDiagramFragment.dates);

		pickChart(activity, R.string.temperature);
		assertTrue(TabsPager.currentFragment instanceof lifeDiagramFragment);
		assertEquals(activity.getString(R.string.temperature), ((TextView) page.findViewById(R.id.title_diagram)).getText().toString());
		assertEquals(activity.getString(R.string.temperature), ((TextView) TabsPager.lifeTab.getCustomView()).getText().toString());
		// The same page view serves the second chart, and it must show a new drawable in place of
		// the weight one.
		assertNotSame(weightChart, awaitDrawn((ImageView) page.findViewById(R.id.diagram)));
	}

	@Test
	public void getDatesByMasqGivesTheDaysWithAValueInOrderOrNull() {
		Context context = RuntimeEnvironment.getApplication();
		int now = today();
		// With no rows, the result is null rather than an empty array.
		assertNull(lifeDiagramFragment.getDatesByMasq(context, healthFragment.masqWeight));

		healthFragment.changeTodayDataByMasque(context, now - 1, healthFragment.masqWeight, 61f);
		// The zero weight on now - 9 is left out. Dates written out of order come back sorted.
		healthFragment.changeTodayDataByMasque(context, now - 9, healthFragment.masqWeight, 0f);
		healthFragment.changeTodayDataByMasque(context, now - 5, healthFragment.masqWeight, 62f);
		assertArrayEquals(new int[]{now - 5, now - 1}, lifeDiagramFragment.getDatesByMasq(context, healthFragment.masqWeight));

		// With every temperature zero, no date qualifies and the result is null again.
		for (int day : new int[]{now - 9, now - 5, now - 1})
			healthFragment.changeTodayDataByMasque(context, day, healthFragment.masqTemperature, 0f);
		assertNull(lifeDiagramFragment.getDatesByMasq(context, healthFragment.masqTemperature));
	}
}
