/*
 * Each test starts the app, opens the Feeling tab, and sets moods, flags or pickers the way a user
 * would. It then selects another calendar day and reads the edited day's row back from the 'today'
 * database. The helpers tap views and idle the main looper, turn pickers and fire their listener
 * by hand, and find day cells by their text. Some tests write a row or change the unit-mode
 * statics before startApp, so the page opens on stored values or in other units.
 */
package com.brasalia;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** The Feeling page, driven through TabsPager: what is entered there goes into the day's row. */
public class FeelingTest extends AppTest {

	/**
	 * Runs before each test, so every startApp sees this birth date.
	 */
	@Before
	public void profile() {
		settingsFragment.motherBD = ConceptioDeMente.getDate("1/1/1990");
	}

	@Test
	public void moodToneFlagAndDetailedFeelingAreStoredWithTheDay() {
		startApp();
		View page = feelingPage();
		// The date is read before changeDay moves the calendar, so storedRow looks up the day that
		// was edited.
		int date = calendarFragment.currentDate;
		tap(page, R.id.bad);
		tap(page, R.id.passive);
		tap(page, R.id.buttonNext);
		menuLabel(page, R.string.melancholic).performClick();
		tap(page, R.id.save);
		tap(page, R.id.tvFlu);
		// The row is read only after another day has been selected.
		changeDay();

		// Position 0 is the first bad/passive feeling, 24 the flu flag.
		assertEquals(calendarFragment.StringFromBinaryToInt("1000000000000000000000001000"), storedRow(date).getCodeFeeling());
	}

	@Test
	public void goodMoodClearsTheBadFeelingsAndFlags() {
		startApp();
		View page = feelingPage();
		int date = calendarFragment.currentDate;
		tap(page, R.id.bad);
		tap(page, R.id.tvInsomnia);
		// Tapping Good after Bad resets the bad side. When Bad is tapped again, the insomnia bar
		// is back at 0 and the stored code is 0.
		tap(page, R.id.good);
		tap(page, R.id.bad);
		assertEquals(0, ((SeekBar) page.findViewById(R.id.insomnia)).getProgress());
		changeDay();

		assertEquals(0, storedRow(date).getCodeFeeling());
	}

	@Test
	public void weightAndTemperatureAreStoredWithTheDay() {
		startApp();
		View page = feelingPage();
		int date = calendarFragment.currentDate;
		// The kilogram and gram pickers give 72 and 5, stored as 72.5. The degree pickers give 37
		// and 4, stored as 37.4.
		pick(page, R.id.numberPickerKg, 72);
		pick(page, R.id.numberPickerGr, 5);
		pick(page, R.id.numberPickerDegree, 37);
		pick(page, R.id.numberPicker, 4);
		changeDay();

		Entry row = storedRow(date);
		assertEquals(72.5f, row.getWeight(), 0.001f);
		assertEquals(37.4f, row.getTemperature(), 0.001f);
	}

	@Test
	public void fahrenheitIsStoredInCelsiusAndShownAgain() {
		// Set before startApp, so the page opens in Fahrenheit. The pickers keep showing 98 and 6,
		// and the row holds about 37.0, since 98.6 °F is 37 °C.
		feelingFragment.mode_temperature = feelingFragment.far;
		startApp();
		View page = feelingPage();
		int date = calendarFragment.currentDate;
		pick(page, R.id.numberPickerDegree, 98);
		pick(page, R.id.numberPicker, 6);

		assertEquals(98, ((NumberPicker) page.findViewById(R.id.numberPickerDegree)).getValue());
		assertEquals(6, ((NumberPicker) page.findViewById(R.id.numberPicker)).getValue());
		changeDay();
		assertEquals(37.0f, storedRow(date).getTemperature(), 0.01f);
	}

	@Test
	public void aStoredDayShownInFahrenheitAndPoundsCarriesTheFraction() {
		Calendar today = Calendar.getInstance();
		int date = ConceptioDeMente.getDate(today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR));
		sqlDatabase db = new sqlDatabase(RuntimeEnvironment.getApplication(), "today", null, 1);
		// The row is written before startApp, so the page opens on these stored values.
		db.updateEntry(new Entry(-1, ConceptioDeMente.getCorrectDate(date), 70.3f, 37.2f, -1, -1, null, healthFragment.code, 0));
		db.close();
		feelingFragment.mode_temperature = feelingFragment.far;
		feelingFragment.mode_weights = feelingFragment.lb;
		startApp();
		View page = feelingPage();

		// 37.2 °C is 98.96 °F, 70.3 kg is 154.98 lb.
		assertEquals(99, ((NumberPicker) page.findViewById(R.id.numberPickerDegree)).getValue());
		// The fraction is carried by rounding: 98.96 shows as 99 with a tenth of 0, and 154.98 as
		// 155 with 0.
		assertEquals(0, ((NumberPicker) page.findViewById(R.id.numberPicker)).getValue());
		assertEquals(155, ((NumberPicker) page.findViewById(R.id.numberPickerKg)).getValue());
		assertEquals(0, ((NumberPicker) page.findViewById(R.id.numberPickerGr)).getValue());
	}

	@Test
	public void detailedMenuFollowsTheMoodAndToneJustChosen() {
		startApp();
		View page = feelingPage();
		// Bad/Passive is chosen first and Good/Active last. The menu opened by Next must follow
		// the last pair.
		tap(page, R.id.bad);
		tap(page, R.id.passive);
		tap(page, R.id.good);
		tap(page, R.id.active);
		tap(page, R.id.buttonNext);
		menuLabel(page, R.string.industrious).performClick();
		// Closing and reopening the menu must keep the switch that was just set.
		tap(page, R.id.close);
		tap(page, R.id.buttonNext);

		// The first switch under Good/Active is "industrious", which was just set.
		assertEquals(1, ((SeekBar) page.findViewById(healthFragment.idCB)).getProgress());
	}

	@Test
	public void aFlagStoredOnTheDayChosenIsClearedByItsLabel() {
		Calendar today = Calendar.getInstance();
		// Day 1, or day 2 when today is the 1st, so the stored day is never today. Its row carries
		// the same flag bit the flu test sets.
		int day = 1 == today.get(Calendar.DAY_OF_MONTH) ? 2 : 1;
		int date = ConceptioDeMente.getDate(day + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR));
		sqlDatabase db = new sqlDatabase(RuntimeEnvironment.getApplication(), "today", null, 1);
		db.updateEntry(new Entry(-1, ConceptioDeMente.getCorrectDate(date), 60f, 36.6f, -1, -1, null, healthFragment.code,
				calendarFragment.StringFromBinaryToInt("0000000000000000000000001000")));
		db.close();
		startApp();
		feelingPage();
		// changeDay applies the same 1st-or-2nd rule, so it selects the stored day and the page
		// shows its flag. Tapping the flu label clears it, and selecting the next day leaves the
		// cleared code in the row.
		changeDay();
		tap(feelingPage(), R.id.tvFlu);
		selectDay("" + (day + 1));

		assertEquals(0, storedRow(date).getCodeFeeling());
	}

	/** Taps a view of the page and runs what the tap posted. */
	private static void tap(View page, int id) {
		page.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View feelingPage() {
		TabsPager.feelingTab.select();
		ShadowLooper.idleMainLooper();
		return TabsPager.currentFragment.getView();
	}

	/** Turns a picker to value, as the user's scroll does. */
	private static void pick(View page, int pickerId, int value) {
		NumberPicker picker = (NumberPicker) page.findViewById(pickerId);
		int old = picker.getValue();
		// NumberPicker.setValue does not call the change listener, so the shadow's listener is
		// fired by hand with the old and new values.
		picker.setValue(value);
		Shadows.shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	/** The label of a detailed feeling in the open menu. */
	private static View menuLabel(View page, int stringId) {
		ViewGroup menu = (ViewGroup) page.findViewById(R.id.rlGroup);
		String text = page.getContext().getString(stringId);
		// The label must be in the open menu: the loop has no bound and stops only on a child
		// whose text matches.
		for (int i = 0; ; i++)
			if (menu.getChildAt(i) instanceof TextView && text.equals(((TextView) menu.getChildAt(i)).getText().toString()))
				return menu.getChildAt(i);
	}

	/** Selects on the calendar another day of the month shown: the 1st, or the 2nd on the 1st. */
	private static void changeDay() {
		selectDay(1 == ConceptioDeMente.getDay(calendarFragment.NOW) ? "2" : "1");
	}

	/** Selects on the calendar the day of the month shown whose cell reads day. */
	private static void selectDay(String day) {
		TabsPager.calendarTab.select();
		ShadowLooper.idleMainLooper();
		View calendar = TabsPager.currentFragment.getView();
		// Ids are scanned upward from R.id.txt1, and the first cell whose trimmed text equals day
		// is clicked.
		int id = R.id.txt1;
		while (!day.equals(((TextView) calendar.findViewById(id)).getText().toString().trim()))
			id++;
		calendar.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static Entry storedRow(int date) {
		// A fresh database handle is used for each lookup and closed before the row is returned.
		sqlDatabase db = new sqlDatabase(RuntimeEnvironment.getApplication(), "today", null, 1);
		Entry row = db.findEntry("date", ConceptioDeMente.getCorrectDate(date));
		db.close();
		return row;
	}
}
