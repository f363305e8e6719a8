/*
 * Robolectric tests that drive the running app's Chart page as a user would. openChartList starts
 * the app once and selects the chart tab; pick clicks a row's image to open a chart page;
 * awaitChart polls while the page's drawing threads finish; tap and raw MotionEvents then act on
 * the drawn chart. The tests share static state: TabsPager's adapter, tabs and current fragment;
 * settingsFragment's birth date, period and last menstruation; ConceptioDeMente.needDate; and the
 * start and end of the biorhythm and cycle windows. Stored weights and temperatures, written by
 * store, decide which rows the chart list offers. Calls must run in this order: openChartList,
 * then pick, then awaitChart, before the chart is touched.
 */
package com.brasalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The Chart page and the chart pages it opens, driven through TabsPager. */
public class ChartTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Today's day number, on the same scale as the stored dates and the fragments' windows.
	 */
	private final int today = today();

	@Test
	public void chartListOffersWeightWithTwoValuesTheCycleAndTheBiorhythm() {
		// Two weights and a single temperature are stored. The list then offers weight, the cycle
		// and the biorhythm, in that order.
		store(today - 2, 60f, 36.6f);
		store(today - 1, 61f, 0f);
		openChartList();

		List<String> titles = new ArrayList<String>();
		RecyclerView list = chartList();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_chart)).getText().toString());
		assertEquals(Arrays.asList(context.getString(R.string.weight), context.getString(R.string.m_cycle),
				context.getString(R.string.biorhythm)), titles);
	}

	@Test
	public void pickingBiorhythmThenTheCycleOpensEachPageInTheChartPlaceAndDrawsIt() throws Exception {
		openChartList();
		// The page count before any pick. Opening both charts adds exactly one page in total.
		int tabs = TabsPager.tabsViewPager.getAdapter().getCount();

		pick(R.string.biorhythm);
		assertTrue(TabsPager.currentFragment instanceof biorhythmFragment);
		assertEquals(TabsPager.biorhythmTab.getPosition(), TabsPager.tabsViewPager.getCurrentItem());
		assertDrawn(awaitChart());

		openChartList();
		pick(R.string.m_cycle);
		assertTrue(TabsPager.currentFragment instanceof ovulationFragment);
		// The cycle chart reuses the tab the biorhythm opened, rather than adding a second one.
		assertSame(TabsPager.biorhythmTab, TabsPager.ovulationTab);
		assertEquals(tabs + 1, TabsPager.tabsViewPager.getAdapter().getCount());
		assertDrawn(awaitChart());
	}

	@Test
	public void tapOnTheBiorhythmChartPicksTheDayUnderIt() throws Exception {
		openChartList();
		pick(R.string.biorhythm);
		ImageView chart = awaitChart();

		// The chart spans today-30..today+30 from x=100 to the bitmap's right edge.
		int width = ((BitmapDrawable) chart.getDrawable()).getBitmap().getWidth();
		// The 60-day window starts at today − 30. A point 15.5 days into it falls in the middle of
		// day 15, which is today − 15.
		tap(chart, 100 + Math.round(15.5f * (width - 100) / 60));
		assertEquals(today - 15, ConceptioDeMente.needDate);
		// Lets the redraw started by the tap finish before the test ends.
		awaitChart();
	}

	@Test
	public void animationPanelListsTheDescriptionsOfTheDay() throws Exception {
		// Born 23*28*33 + 17 days ago: physical at its low (-99.8%), intellectual near zero.
		settingsFragment.motherBD = today - 21252 - 17;
		openChartList();
		pick(R.string.biorhythm);
		awaitChart();

		View page = TabsPager.currentFragment.getView();
		page.findViewById(R.id.movie).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.mouvieLayout).getVisibility());
		// The day's descriptions are joined by a newline, physical first, then intellectual.
		assertEquals(context.getString(R.string.test_health_phys_min) + "\n" + context.getString(R.string.test_health_int_0),
				((TextView) page.findViewById(R.id.mouvie_title)).getText().toString());
	}

	@Test
	public void unitChoiceChangesTheWeightUnit() {
		store(today - 2, 60f, 0f);
		store(today - 1, 61f, 0f);
		openChartList();

		// Row 0 is the weight row; its second button selects weight mode 1.
		RadioGroup units = (RadioGroup) chartList().getChildAt(0).findViewById(R.id.rgVariable);
		((RadioButton) units.getChildAt(1)).performClick();
		assertEquals(1, feelingFragment.mode_weights);
	}

	@Test
	public void reboundRowShowsItsUnitsOnce() {
		store(today - 2, 60f, 36.6f);
		store(today - 1, 61f, 36.7f);
		openChartList();

		// Rebinding the rows must not add buttons again: the first row keeps 3 and the second
		// keeps 2.
		chartList().getAdapter().notifyDataSetChanged();
		ShadowLooper.idleMainLooper();
		assertEquals(3, ((RadioGroup) chartList().getChildAt(0).findViewById(R.id.rgVariable)).getChildCount());
		assertEquals(2, ((RadioGroup) chartList().getChildAt(1).findViewById(R.id.rgVariable)).getChildCount());

		// The weight row's view recycled for the biorhythm item shows no unit group.
		RecyclerView list = chartList();
		// Binding position 3 into row 0's holder must hide the unit group left over from the
		// weight binding.
		list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 3);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rgVariable).getVisibility());
	}

	@Test
	public void flingOnTheCycleChartIsNoTap() throws Exception {
		openChartList();
		pick(R.string.m_cycle);
		ImageView chart = awaitChart();

		long time = SystemClock.uptimeMillis();
		// Down at x 100 and up at x 300 is a 200-px movement, which counts as a fling. needDate
		// stays at today.
		chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 300, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 300, 300, 0));
		assertEquals(today, ConceptioDeMente.needDate);
	}

	@Test
	public void tapOnTheCycleChartKeepsAWindowTooShortToCheck() throws Exception {
		// The 60-day window is shorter than 1.5 periods of 45 days, so the check restores the previous window.
		settingsFragment.menstrualPeriod = 45;
		openChartList();
		pick(R.string.m_cycle);
		ImageView chart = awaitChart();

		// After the check, the window is back at today − 30 .. today + 30.
		tap(chart, 200);
		assertEquals(today - 30, ovulationFragment.start);
		assertEquals(today + 30, ovulationFragment.end);
	}

	@Test
	public void dragOnTheBiorhythmChartShiftsItByTheDragSoFar() throws Exception {
		openChartList();
		pick(R.string.biorhythm);
		ImageView chart = awaitChart();

		// A drag over the chart's whole width shifts the 60-day window by a tenth (6 days), half of it by 3.
		long time = SystemClock.uptimeMillis();
		// Dragging right moves the window back in time. Half the width shifts it 3 days, from
		// today − 30 to today − 33.
		chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 300, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, chart.getWidth() / 2f, 300, 0));
		assertEquals(today - 33, biorhythmFragment.start);
		// The shift follows the total drag since the down event. A second move to the same x adds
		// nothing, so the window ends 6 days back and stays 60 days long.
		chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, chart.getWidth(), 300, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, chart.getWidth(), 300, 0));
		assertEquals(today - 36, biorhythmFragment.start);
		assertEquals(today + 24, biorhythmFragment.end);
	}

	@Test
	public void dragOnTheCycleChartShiftsItByTheDragSoFar() throws Exception {
		openChartList();
		pick(R.string.m_cycle);
		ImageView chart = awaitChart();

		// As on the biorhythm chart: repeated moves to the right edge shift the 60-day window by 6 days once.
		long time = SystemClock.uptimeMillis();
		// Two moves to the right edge shift the window 6 days once, not twice.
		chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 300, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, chart.getWidth(), 300, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, chart.getWidth(), 300, 0));
		assertEquals(today - 36, ovulationFragment.start);
		assertEquals(today + 24, ovulationFragment.end);
	}

	@Test
	public void animationPanelPlaysItsSlideForTheSlidesOwnLengthAtEachOpening() throws Exception {
		// Physical at its low, so the panel plays low_tone alone: 1050 ms, where vigour lasts 900 ms.
		settingsFragment.motherBD = today - 21252 - 17;
		openChartList();
		pick(R.string.biorhythm);
		awaitChart();

		View page = TabsPager.currentFragment.getView();
		View panel = page.findViewById(R.id.mouvieLayout);
		// Frames then leave the clock alone: only the slideshow's waits move it.
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		for (int opening = 0; opening < 2; opening++) {
			long opened = SystemClock.uptimeMillis();
			page.findViewById(R.id.movie).performClick();
			// Polls for up to 300 × 10 ms, idling the main looper so the slideshow's timed steps
			// run, until the panel hides.
			for (int i = 0; i < 300 && View.VISIBLE == panel.getVisibility(); i++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			assertEquals(View.GONE, panel.getVisibility());
			// Exactly 1050 ms on both openings, so each opening plays the slide from its start.
			assertEquals(1050, SystemClock.uptimeMillis() - opened);
		}
	}

	private static int today() {
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, hence the + 1 to form d/m/yyyy.
		return ConceptioDeMente.getDate(now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR));
	}

	private void store(int date, float weight, float temperature) {
		sqlDatabase db = new sqlDatabase(context, sqlDatabase.TABLE_NAME, null, 1);
		// Stores only weight and temperature, with no bleeding or ovulation, so only the weight
		// and temperature rows depend on these values.
		db.addEntry(new Entry(0, ConceptioDeMente.getCorrectDate(date), weight, temperature, 0, 0, "", "", 0));
		db.close();
	}

	/** Starts the app for a user with a birth date (if none is set) and shows the Chart page. */
	private void openChartList() {
		// A birth date is set only if none is set yet, so tests that set motherBD first keep
		// theirs. The app is started only when no adapter exists, so later calls reuse the running
		// activity.
		if (0 >= settingsFragment.motherBD) settingsFragment.motherBD = ConceptioDeMente.getDate("1/1/1990");
		if (null == TabsPager.mTabsAdapter) startApp();
		// The pager's context may be wrapped; unwrap yields the TabsPager activity, whose action
		// bar holds the tabs.
		TabsPager activity = (TabsPager) dialogs.unwrap(TabsPager.tabsViewPager.getContext());
		activity.getSupportActionBar().getTabAt(TabsPager.mTabsAdapter.indexForVisibleFragment("chartFragment")).select();
		ShadowLooper.idleMainLooper();
	}

	private static RecyclerView chartList() {
		return (RecyclerView) TabsPager.currentFragment.getView().findViewById(R.id.recyclerView);
	}

	private void pick(int title) {
		RecyclerView list = chartList();
		// Matches rows by their shown title and clicks the image of every row that matches.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (context.getString(title).equals(((TextView) row.findViewById(R.id.title_chart)).getText().toString()))
				row.findViewById(R.id.image).performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the page's drawing threads (chartFragment.compGraphics) have handed over their bitmaps. */
	private static ImageView awaitChart() throws InterruptedException {
		ViewGroup page = (ViewGroup) TabsPager.currentFragment.getView();
		// Waits up to 300 × 100 ms = 30 s. The assertion below fails if a spinner is still shown
		// after that.
		for (int i = 0; i < 300 && hasSpinner(page); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(hasSpinner(page));
		return (ImageView) page.findViewById(R.id.diagram);
	}

	private static boolean hasSpinner(ViewGroup page) {
		// Only the page's direct children are checked for a ProgressBar.
		for (int i = 0; i < page.getChildCount(); i++)
			if (page.getChildAt(i) instanceof ProgressBar) return true;
		return false;
	}

	private static void assertDrawn(ImageView chart) {
		assertTrue(chart.getDrawable() instanceof BitmapDrawable);
		// A real bitmap must be in place, not just any drawable.
		assertTrue(((BitmapDrawable) chart.getDrawable()).getBitmap().getWidth() > 100);
	}

	private static void tap(View view, float x) {
		long time = SystemClock.uptimeMillis();
		// Down and up at the same point with no movement in between, so it counts as a tap rather
		// than a fling. y 300 falls within the plot.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 300, 0));
		ShadowLooper.idleMainLooper();
	}
}
