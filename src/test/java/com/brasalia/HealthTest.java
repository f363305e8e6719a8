/*
 * Exercises the Health page and the recommendation message behind its floating button. Each test
 * opens the page on today for a user aged 30. Some tests tap labels, options and Save as a user
 * would, then read the day's stored health code back from the 'today' database. Others set static
 * fields of healthFragment, settingsFragment or feelingFragment directly and click the floating
 * button to read the message its dialog shows. Stored codes are compared as whole digit strings.
 */
package com.brasalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

public class HealthTest extends AppTest {

	/**
	 * Set by openHealthPage; storedCode and the string lookups need it.
	 */
	private TabsPager activity;

	/** A user of 30 with nothing else set opens the Health page on today. */
	private View openHealthPage() {
		// Born on 1 January thirty years before the current year.
		settingsFragment.motherBD = ConceptioDeMente.getDate("1/1/" + (Calendar.getInstance().get(Calendar.YEAR) - 30));
		activity = startApp();
		TabsPager.healthTab.select();
		ShadowLooper.idleMainLooper();
		return TabsPager.currentFragment.getView();
	}

	private static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search for the first TextView whose text equals text exactly. It returns null
	 * when nothing matches, so the click on a missing label fails.
	 */
	private static View withText(View view, CharSequence text) {
		if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private String storedCode() {
		sqlDatabase db = new sqlDatabase(activity, "today", null, 1);
		Entry entry = db.findEntry("date", ConceptioDeMente.getCorrectDate(calendarFragment.NOW));
		db.close();
		// Null when today has no row yet.
		return entry == null ? null : entry.getCodeHealth();
	}

	/** Clicks the floating button and returns the message it shows. */
	private String recommendations() {
		click(healthFragment.floatButton);
		// The message dialog is taken as Robolectric's latest dialog after the click.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void gradedSymptomsAreStoredForTheDay() {
		View page = openHealthPage();
		click(page.findViewById(R.id.tvHeadaches));
		// Migraines clicked twice and dizziness once give a stored code starting 121. The headache
		// checkbox is ticked after the save.
		click(withText(page, activity.getString(R.string.migraines)));
		click(withText(page, activity.getString(R.string.migraines)));
		click(withText(page, activity.getString(R.string.dizziness)));
		click(page.findViewById(R.id.save));

		assertEquals("121000000000000000000000000", storedCode());
		assertTrue(((CheckBox) page.findViewById(R.id.headaches)).isChecked());
	}

	@Test
	public void aSaveWithNothingToRecommendHidesTheButton() {
		View page = openHealthPage();
		click(page.findViewById(R.id.tvHeadaches));
		click(withText(page, activity.getString(R.string.migraines)));
		// A single migraines tap leaves nothing to recommend, so the floating button is hidden
		// after Save.
		click(page.findViewById(R.id.save));

		assertFalse(healthFragment.floatButton.isShown());
	}

	@Test
	public void dischargeTypeAndIntensityAreStored() {
		View page = openHealthPage();
		TextView label = (TextView) page.findViewById(R.id.tvBleeding);
		click(label);
		((RadioGroup) page.findViewById(R.id.group_bleeding)).check(12);	// the third type
		SeekBar intensity = (SeekBar) page.findViewById(R.id.seekBar);
		// After the progress is set, onStopTrackingTouch is called on the shadow's listener by
		// hand, as at the end of a user's drag, so the intensity is taken.
		intensity.setProgress(healthFragment.rich);
		Shadows.shadowOf(intensity).getOnSeekBarChangeListener().onStopTrackingTouch(intensity);
		click(page.findViewById(R.id.save));

		assertEquals("000000000000000000000000033", storedCode());
		assertTrue(((CheckBox) page.findViewById(R.id.spotting_bleeding)).isChecked());
		// Any type, not only the first, marks the label as set.
		assertEquals(Typeface.BOLD, label.getTypeface().getStyle());

		// Another day with no entry, tapped on the Calendar page, has no discharge.
		int day = ConceptioDeMente.getDay(ConceptioDeMente.getCorrectDate(calendarFragment.NOW));
		// The 1st has no earlier day in the month, so the 2nd is used instead. Otherwise the day
		// before today is used, so the 15th gives the 14th.
		day = 1 == day ? 2 : day - 1;
		TabsPager.calendarTab.select();
		ShadowLooper.idleMainLooper();
		View calendar = TabsPager.currentFragment.getView();
		int first = R.id.txt1;
		// Finds the cell reading 1, then offsets by day - 1 to reach the chosen day.
		while (!"1".equals(((TextView) calendar.findViewById(first)).getText().toString().trim()))
			first++;
		click(calendar.findViewById(first + day - 1));
		TabsPager.healthTab.select();
		ShadowLooper.idleMainLooper();
		// That day has no row, so it has no discharge and the message is health_ok.
		assertEquals(activity.getString(R.string.health_ok), recommendations());
	}

	@Test
	public void theButtonRecommendsADoctorForACardioSymptom() {
		View page = openHealthPage();
		click(page.findViewById(R.id.tvCardio));
		click(withText(page, activity.getString(R.string.heart_pain)));
		click(page.findViewById(R.id.save));

		assertTrue(healthFragment.floatButton.isShown());
		String message = recommendations();
		assertTrue(message, message.contains(activity.getString(R.string.to_see_a_doctor)));
		assertTrue(message, message.contains(activity.getString(R.string.cardiopneumatic_vascular)));
		// Showing the recommendations hides the floating button again.
		assertFalse(healthFragment.floatButton.isShown());
	}

	@Test
	public void theButtonSaysHealthOkForAHealthyDay() {
		openHealthPage();

		assertEquals(activity.getString(R.string.health_ok), recommendations());
		assertEquals("000000000000000000000000000", storedCode());
	}

	@Test
	public void thePregnancyTestHintComesBeforeTheDoctor() {
		openHealthPage();
		// No last menstruation set, a last-sex date and a gastro symptom call for the test.
		healthFragment.sex = calendarFragment.NOW - 5;
		// Nausea and heart pain.
		healthFragment.code = "000000000000001010000110000";

		// Code and sex are set directly, so the message is read without a save. The test-hint text
		// must open it ahead of the doctor advice.
		String message = recommendations();
		assertTrue(message, message.startsWith(activity.getString(R.string.pregnancy_test)));
		assertTrue(message, message.contains(activity.getString(R.string.to_see_a_doctor)));
		assertTrue(message, message.contains(activity.getString(R.string.cardiopneumatic_vascular)));
	}

	@Test
	public void dischargeCountsFromEggWhiteAndEggWhiteOnlyOutsideOvulation() {
		openHealthPage();
		String discharge = activity.getString(R.string.spotting_bleeding);
		// Watery discharge gives health_ok. Egg white on day 14 of the cycle also does, but on day
		// 5 it is named in the message along with the doctor advice.
		healthFragment.bleeding = 1;	// watery
		assertEquals(activity.getString(R.string.health_ok), recommendations());

		healthFragment.bleeding = 2;	// egg white
		settingsFragment.lastMenstruation = calendarFragment.NOW - 14;	// today is mid-cycle
		assertEquals(activity.getString(R.string.health_ok), recommendations());
		settingsFragment.lastMenstruation = calendarFragment.NOW - 5;
		String message = recommendations();
		assertTrue(message, message.contains(discharge));
		assertTrue(message, message.contains(activity.getString(R.string.to_see_a_doctor)));
	}

	@Test
	public void earlyPregnancyAlarmsOnlyOnUnusualDischarge() {
		openHealthPage();
		// Pregnancy started 49 days ago, and its end is set 200 days ahead.
		settingsFragment.pregnancy = calendarFragment.NOW - 7 * 7;	// week 8
		settingsFragment.pregnancy_finished = calendarFragment.NOW + 200;
		healthFragment.bleeding = 3;	// curdled, mild
		healthFragment.code = "000000000000000000000000031";
		String message = recommendations();
		assertTrue(message, message.contains(activity.getString(R.string.recom_8)));
		assertFalse(message, message.contains(activity.getString(R.string.to_see_a_doctor)));

		healthFragment.bleeding = 4;	// greenish, mild
		healthFragment.code = "000000000000000000000000041";
		message = recommendations();
		assertTrue(message, message.contains(activity.getString(R.string.green)));
		assertTrue(message, message.contains(activity.getString(R.string.to_see_a_doctor)));
	}

	@Test
	public void aHeavyStartWeightGainedWithinTheNormOfWeek23IsNotFlagged() {
		openHealthPage();
		// 22 weeks back puts today in week 23.
		settingsFragment.pregnancy = calendarFragment.NOW - 22 * 7;	// week 23
		settingsFragment.pregnancy_finished = calendarFragment.NOW + 200;
		// 90 less the typical 6.0 gained by week 23 gives a start of 84; the norm is 87.9 to 90.
		settingsFragment.weight = 90;
		feelingFragment.weight = 90;

		String message = recommendations();
		assertFalse(message, message.contains(activity.getString(R.string.less_norm)));
	}

	@Test
	public void pregnancyCorrectionWritesTheDefaultsOfTheDaysWeek() {
		openHealthPage();
		settingsFragment.pregnancy = calendarFragment.NOW - 20 * 7;
		// Three weeks after the start falls in week 4. pregnancy_correction must return true for
		// that day.
		int week4 = settingsFragment.pregnancy + 3 * 7;

		assertTrue(healthFragment.pregnancy_correction(activity, week4));

		// The defaults are read back from the row written for that day, not from today's row.
		sqlDatabase db = new sqlDatabase(activity, "today", null, 1);
		Entry entry = db.findEntry("date", ConceptioDeMente.getCorrectDate(week4));
		db.close();
		// Breast sensitivity, pelvic pain, nausea and curdled discharge.
		assertEquals("000000011000011010000000032", entry.getCodeHealth());
		// Feeling position 11 of 28.
		assertEquals(1 << (27 - 11), entry.getCodeFeeling());
	}
}
