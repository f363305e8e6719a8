package com.brasalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class CalendarTest extends AppTest {

	private static final int PERIOD = 28; // settingsFragment's default cycle

	@Test
	public void monthAndYearButtonsShowTheirMonth() {
		openCalendar(0);
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH), year = now.get(Calendar.YEAR);
		assertEquals(monthTitle(month, year), title());

		click(R.id.plusMonth);
		assertEquals(monthTitle((month + 1) % 12, year + (month + 1) / 12), title());
		click(R.id.minusMonth);
		click(R.id.minusMonth);
		assertEquals(monthTitle((month + 11) % 12, year - (0 == month ? 1 : 0)), title());
		click(R.id.plusMonth);
		click(R.id.plusYear);
		assertEquals(monthTitle(month, year + 1), title());
		click(R.id.minusYear);
		click(R.id.minusYear);
		assertEquals(monthTitle(month, year - 1), title());
	}

	@Test
	public void tappingADaySelectsItAndLoadsIt() {
		TabsPager app = openCalendar(0);
		int now = today();
		int date = 1 == ConceptioDeMente.getDay(ConceptioDeMente.getCorrectDate(now)) ? now + 1 : now - 1;
		healthFragment.changeTodayDataByMasque(app, date, "wgt", 55.5f);
		ConceptioDeMente.addToConceptioCalendar(app, "Dentist at 10", date);

		tap(date);

		assertEquals(date, calendarFragment.currentDate);
		assertShows(date);
		assertEquals(55.5f, feelingFragment.weight, 0f); // the day as the Feeling page shows it
		assertTrue(alertText().contains("Dentist at 10"));
	}

	@Test
	public void aSavedProfileMarksTheNextFlowAndWritesItsReminders() {
		int now = today();
		TabsPager app = openCalendar(now - PERIOD + 1); // the next flow is due tomorrow

		assertFalse(marked(now));
		for (int date = now + 1; date <= now + 4; date++)
			assertTrue(marked(date));
		assertTrue(reminder(now + 1).contains(app.getString(R.string.menstruation_time)));
		assertTrue(reminder(now).contains(app.getString(R.string.before_menstruation) + " 1 "));
	}

	@Test
	public void bloodDroppedAfterTheFlowKeepsTheChosenIntensity() {
		int flowStart = previousMonth(10);
		recordFlow(flowStart, flowStart + 3);
		openCalendar(flowStart);
		click(R.id.minusMonth);
		tap(previousMonth(5)); // a day with nothing recorded

		drag("cap", flowStart + 4); // the day after the flow: it lengthens the flow, and asks how much
		assertEquals(5, settingsFragment.menstrualDuration);
		((SeekBar) page().findViewById(R.id.seekBar)).setProgress(3);
		click(R.id.ok);
		tap(previousMonth(6)); // selecting another day stores what the page kept back

		assertEquals(3, storedFlow(flowStart + 4));
	}

	@Test
	public void theHeartDroppedOnTodayStoresTheSexDate() {
		int now = today();
		TabsPager app = openCalendar(now - 10);

		drag("heart", now);

		assertEquals(ConceptioDeMente.getCorrectDate(now), healthFragment.getValueByMasque(app, now, "sex"));
		assertTrue(cell(now).getContentDescription().toString().contains(app.getString(R.string.last_sex)));
		assertTrue(alertText().contains(app.getString(R.string.conception_probability)));
	}

	@Test
	public void aNewUserCanDropTheBloodIcon() {
		TabsPager app = openCalendar(0); // birth date only, no menopause

		drag("cap", today());

		assertTrue(alertText().contains(app.getString(R.string.lastMenstruation)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(today(), settingsFragment.lastMenstruation);
		// With no earlier start, the days are rewritten from the new start, not from 1901.
		sqlDatabase db = new sqlDatabase(context(), "today", null, 1);
		assertNull(db.findEntry("date", ConceptioDeMente.getCorrectDate(today() - 1)));
		db.close();
	}

	@Test
	public void stepsFromAMonthEndLandInTheNextMonth() {
		openCalendar(0);
		while (0 != calendarFragment.month)
			click(R.id.plusMonth);
		int year = calendarFragment.year;
		int lastOfFebruary = date(1, 2, year) - 1;
		selectAndShowOnEditPage(31);
		click(R.id.plusMonth);
		assertShows(lastOfFebruary);
		click(R.id.plusMonth);
		selectAndShowOnEditPage(31);
		click(R.id.minusMonth);
		assertShows(lastOfFebruary);

		while (!new GregorianCalendar().isLeapYear(calendarFragment.year))
			click(R.id.plusYear);
		int leapYear = calendarFragment.year;
		selectAndShowOnEditPage(29);
		click(R.id.plusYear);
		assertShows(date(28, 1, leapYear + 1));
		click(R.id.minusYear);
		selectAndShowOnEditPage(29);
		click(R.id.minusYear);
		assertShows(date(28, 1, leapYear - 1));
	}

	@Test
	public void neighbourCellsAcrossTheNewYearShowTheirFlow() {
		Calendar january = Calendar.getInstance();
		int year = january.get(Calendar.YEAR);
		january.clear();
		january.set(year + 1, Calendar.JANUARY, 1);
		if (Calendar.SUNDAY == january.get(Calendar.DAY_OF_WEEK))
			year++; // that January page would show no December cells
		int flowStart = date(31, 11, year);
		openCalendar(flowStart - PERIOD * ((flowStart - today()) / PERIOD + 1));
		while (11 != calendarFragment.month || year != calendarFragment.year)
			click(R.id.plusMonth);

		for (int date = flowStart + 1; date <= flowStart + 3; date++)
			assertTrue(marked(date)); // January cells of the December page
		click(R.id.plusMonth);
		assertTrue(marked(flowStart)); // the December cell of the January page
	}

	@Test
	public void cancelledLastMenstruationLeavesTheSelectedDaysFlow() {
		int flowStart = previousMonth(10);
		recordFlow(flowStart, flowStart + 3);
		openCalendar(flowStart);
		click(R.id.minusMonth);
		tap(flowStart + 1);
		click(R.id.close); // the intensity slider a flow day opens

		drag("cap", previousMonth(20));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		tap(previousMonth(21)); // selecting another day stores what the page kept back

		assertEquals(0, storedFlow(previousMonth(20)));
		assertEquals(1, storedFlow(flowStart + 1));
	}

	@Test
	public void aMonthStepOntoTheSelectedCellLoadsTheNewDay() {
		TabsPager app = openCalendar(0);
		while (1 != calendarFragment.month)
			click(R.id.plusMonth);
		if (new GregorianCalendar().isLeapYear(calendarFragment.year))
			click(R.id.plusYear);
		int year = calendarFragment.year;
		selectAndShowOnEditPage(10); // February and March of a common year start on the same weekday
		healthFragment.changeTodayDataByMasque(app, date(10, 2, year), "wgt", 55.5f);

		click(R.id.plusMonth);
		settle();

		assertShows(date(10, 2, year));
		assertEquals(55.5f, feelingFragment.weight, 0f);
	}

	@Test
	public void aConfirmedReminderIsSavedAndThenOnlyReported() {
		TabsPager app = openCalendar(0);
		int date = today() + 1;
		calendarFragment.aboutReminder(app, "Remind", "Dentist at 10", date);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.errorCalendar), alertText());
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals("Dentist at 10", reminder(date));
		assertSame(report, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Starts the app for a woman born in 1990, her last flow begun on lastMenstruation (0: not given). */
	private static TabsPager openCalendar(int lastMenstruation) {
		settingsFragment.motherBD = ConceptioDeMente.getDate("1/1/1990");
		settingsFragment.lastMenstruation = lastMenstruation;
		TabsPager app = startApp();
		showCalendar();
		return app;
	}

	private static void showCalendar() {
		TabsPager.calendarTab.select();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Nothing draws here, so the pager's scroll to the page is ended as a drawing pass would.
		TabsPager.tabsViewPager.computeScroll();
	}

	/**
	 * Taps the day of the page's month, then looks at it on the Edit page and comes back: the
	 * month and year steps start from the day a page last showed.
	 */
	private static void selectAndShowOnEditPage(int day) {
		tap(date(day, calendarFragment.month, calendarFragment.year));
		TabsPager.editTab.select();
		ShadowLooper.idleMainLooper();
		showCalendar();
	}

	/** Drags the icon tagged "cap" (blood) or "heart" onto the date's cell and drops it there. */
	private static void drag(String tag, int date) {
		settle();
		RelativeLayout rl = (RelativeLayout) page().findViewById(R.id.RL);
		View icon = rl.findViewWithTag(tag);
		assertTrue(icon.isShown());
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		rl.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		TextView cell = cell(date);
		int[] cellAt = new int[2], rlAt = new int[2];
		cell.getLocationInWindow(cellAt);
		rl.getLocationInWindow(rlAt);
		// Near the cell's bottom: the page allows for a status bar above the window, and here is none.
		rl.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
				.setX(cellAt[0] - rlAt[0] + cell.getWidth() / 2f)
				.setY(cellAt[1] - rlAt[1] + cell.getHeight() - 4).build());
		ShadowLooper.idleMainLooper();
	}

	private static void tap(int date) {
		settle();
		cell(date).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Lets the page's drawing threads (2 s each) finish and post what they mark on the grid. */
	private static void settle() {
		try {
			Thread.sleep(2100);
		} catch (InterruptedException e) {
		}
		ShadowLooper.idleMainLooper();
	}

	private static void click(int id) {
		page().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View page() {
		return TabsPager.getExistFragment("calendarFragment").getView();
	}

	/** The cell of date on the page's month grid, which starts on a Sunday. */
	private static TextView cell(int date) {
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(calendarFragment.year, calendarFragment.month, 1);
		int index = first.get(Calendar.DAY_OF_WEEK) - 1 + date - date(1, calendarFragment.month, calendarFragment.year);
		return (TextView) page().findViewById(R.id.txt1 + index);
	}

	private static boolean marked(int date) {
		return cell(date).getContentDescription().toString().contains(context().getString(R.string.menstruation));
	}

	private static String title() {
		return ((TextView) page().findViewById(R.id.title)).getText().toString();
	}

	/** The page shows the month of date, and date as the selected day. */
	private static void assertShows(int date) {
		String strDate = ConceptioDeMente.getCorrectDate(date);
		assertEquals(monthTitle(ConceptioDeMente.getMonth(strDate) - 1, ConceptioDeMente.getYear(strDate)), title());
		TextView selectedDate = (TextView) page().findViewById(R.id.selectedDate);
		assertTrue(selectedDate.getText().toString().endsWith(", " + strDate));
	}

	private static String monthTitle(int month, int year) {
		return context().getString(R.string.January + month) + " " + year;
	}

	private static String alertText() {
		View message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return ((TextView) message.findViewById(R.id.title)).getText().toString();
	}

	private static void recordFlow(int first, int last) {
		for (int date = first; date <= last; date++)
			healthFragment.changeTodayDataByMasque(context(), date, "mns", 1);
	}

	private static int storedFlow(int date) {
		sqlDatabase db = new sqlDatabase(context(), "today", null, 1);
		Entry entry = db.findEntry("date", ConceptioDeMente.getCorrectDate(date));
		db.close();
		return entry.getMnsIntensity();
	}

	private static String reminder(int date) {
		sqlRemindBase db = new sqlRemindBase(context(), "remind", null, 1);
		Remind remind = db.findRemind("date", ConceptioDeMente.getCorrectDate(date));
		db.close();
		return remind.getRemind();
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static int today() {
		Calendar now = Calendar.getInstance();
		return date(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH), now.get(Calendar.YEAR));
	}

	private static int previousMonth(int day) {
		Calendar previous = Calendar.getInstance();
		previous.add(Calendar.MONTH, -1);
		return date(day, previous.get(Calendar.MONTH), previous.get(Calendar.YEAR));
	}

	private static int date(int day, int month, int year) {
		return ConceptioDeMente.getDate(day + "/" + (month + 1) + "/" + year);
	}
}
