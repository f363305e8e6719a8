/*
 * Robolectric tests that work the settings page through its date and time pickers, checkboxes,
 * radio group and save button, then check what the app keeps. The persistence tests change
 * settings, call restart to clear the static state while keeping the files, and check that the
 * fragments' static fields and the widgets show the saved values again. Other tests set static
 * fields such as settingsFragment.motherBD before startApp to choose the start state. pickDate
 * only acts on a picker that is already open, and idle runs the work posted to the main looper, so
 * clicks are followed by idle before anything is asserted.
 */
package com.brasalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Calendar;

public class SettingsTest extends AppTest {

	@Test
	public void profileSavedOnTheSettingsPageIsBackAfterARestart() throws Exception {
		TabsPager activity = startApp();
		// Thirty times 365 days, which is a little under thirty calendar years because leap days
		// are not counted.
		Calendar birth = daysAgo(30 * 365);
		Calendar menstruation = daysAgo(20);
		// Half a period after the last menstruation: with a period of 28 this is 14 days after it,
		// which is six days ago.
		int midCycle = dayNumber(menstruation) + settingsFragment.menstrualPeriod / 2;
		healthFragment.changeTodayDataByMasque(activity, midCycle, "wgt", 55f); // a diary row there
		pickDate(birth);        // the birth-date picker opens by itself on a first run,
		pickDate(menstruation); // then the last-menstruation picker
		// The birth-day field is checked once both first-run pickers are confirmed.
		assertTrue(settingsView(R.id.etMotherBirthDay).isEnabled());
		((SeekBar) settingsView(R.id.seekBarWeight)).setProgress(42); // 72 kg
		// Saves the settings; the idle that follows lets the posted work finish before the
		// probability is read.
		settingsFragment.floatButton.performClick();
		idle();
		assertEquals(90, healthFragment.getOvulationProbability(activity, midCycle));
		// Goes back to page 0, where the first run shows Settings, before switching pounds on and
		// sound and the health diary off.
		TabsPager.tabsViewPager.setCurrentItem(0);
		idle();
		settingsView(R.id.lb).performClick();
		settingsView(R.id.sound).performClick();
		settingsView(R.id.health_diary).performClick();
		idle();

		restart();

		// After a restart the first run is over, so the pager swipes both ways again.
		assertFalse(TabsPager.bFirstTime);
		assertEquals(immovingViewPager.SwipeDirection.BOTH, TabsPager.tabsViewPager.direction);
		assertEquals(dayNumber(birth), settingsFragment.motherBD);
		// motherCD is derived from the birth day number plus ConceptioDeMente.minMotherAge.
		assertEquals(ConceptioDeMente.minMotherAge + dayNumber(birth), settingsFragment.motherCD);
		assertEquals(dayNumber(menstruation), settingsFragment.lastMenstruation);
		assertEquals(ConceptioDeMente.getCorrectDate(dayNumber(birth)), settingsFragment.etMotherBirthDay.getText().toString());
		assertEquals(72f, feelingFragment.weight, 0f);
		assertEquals(R.id.lb, ((RadioGroup) settingsView(R.id.rgWeight)).getCheckedRadioButtonId());
		assertFalse(settingsFragment.bSound);
		assertFalse(((CheckBox) settingsView(R.id.sound)).isChecked());
		// Vibration was never clicked, so its checkbox is still ticked.
		assertTrue(((CheckBox) settingsView(R.id.vibration)).isChecked());
		assertFalse(((CheckBox) settingsView(R.id.health_diary)).isChecked());
		// With the health diary off, the feeling and health tabs come back disabled.
		assertFalse(TabsPager.feelingTab.getCustomView().isEnabled());
		assertFalse(TabsPager.healthTab.getCustomView().isEnabled());
	}

	@Test
	public void reminderAtFiveMinutesPastMidnightIsShownAndScheduledAsSet() {
		// Gives the app a birth date before it starts, as after a finished first run.
		settingsFragment.motherBD = dayNumber(daysAgo(30 * 365));
		TabsPager activity = startApp();
		settingsView(R.id.time).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(0, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The label shows 0:05 as "0.05", with the minutes after a dot.
		assertTrue(((TextView) settingsView(R.id.time)).getText().toString().endsWith(": 0.05"));
		// Robolectric records the started service but does not run it, so the recorded intent is
		// passed to a service that is built and run by hand, and that service sets the alarm.
		Intent started = Shadows.shadowOf(activity).getNextStartedService();
		Robolectric.buildService(wakeupService.class, started).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Calendar alarm = Calendar.getInstance();
		// The alarm's trigger time is read back in the local calendar so that its hour and minute
		// can be compared.
		alarm.setTimeInMillis(Shadows.shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
		assertEquals(0, alarm.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, alarm.get(Calendar.MINUTE));
	}

	@Test
	public void reminderSwitchedOffStaysOffAfterARestart() throws Exception {
		settingsFragment.motherBD = dayNumber(daysAgo(30 * 365));
		startApp();
		settingsView(R.id.reminder_service).performClick();
		idle();

		restart();

		assertFalse(settingsFragment.bModeRemind);
		assertFalse(((CheckBox) settingsView(R.id.reminder_service)).isChecked());
	}

	@Test
	public void diarySaveDoesNotRewriteUnchangedUnits() {
		settingsFragment.motherBD = dayNumber(daysAgo(30 * 365));
		// Pounds are set before the start, so the units that saveToday finds already match the
		// stored settings.
		feelingFragment.mode_weights = feelingFragment.lb;
		TabsPager activity = startApp();
		settingsFragment.saveSettings(activity);
		File settings = activity.getFileStreamPath(ConceptioDeMente.FILE_SETTINGS);
		// Cuts the time down to whole seconds, because file times may be kept only to the second:
		// 1234567 ms becomes 1234000.
		long twoDaysAgo = daysAgo(2).getTimeInMillis() / 1000 * 1000;
		assertTrue(settings.setLastModified(twoDaysAgo));

		healthFragment.saveToday(activity, dayNumber(daysAgo(0)));

		// An unchanged time shows that saveToday did not write the settings file again.
		assertEquals(twoDaysAgo, settings.lastModified());
	}

	@Test
	public void startDeletesRemindersOlderThanAYearOnDaysWithoutADiaryRow() {
		Context context = RuntimeEnvironment.getApplication();
		int today = dayNumber(daysAgo(0));
		sqlDatabase diary = new sqlDatabase(context, ConceptioDeMente.FILE_TODAY, null, 1);
		diary.addEntry(new Entry(-1, ConceptioDeMente.getCorrectDate(today), 60f, 36.6f, 0, 0, null, "000000000000000000000000000", 0));
		diary.close();
		sqlRemindBase reminds = new sqlRemindBase(context, ConceptioDeMente.FILE_REMIND, null, 1);
		// The remind is dated 35 days before today minus maxTimeLong, on a day that has no diary
		// row, while the only diary row is on today.
		reminds.addRemind(new Remind(-1, ConceptioDeMente.getCorrectDate(today - ConceptioDeMente.maxTimeLong - 35), "Call", -1));
		reminds.close();
		settingsFragment.motherBD = dayNumber(daysAgo(30 * 365));

		startApp();

		// Null from datesFromFile means the start deleted the remind.
		assertNull(ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_REMIND));
	}

	@Test
	public void tooYoungBirthDateLeavesTheFirstRunLockedOnIt() {
		startApp();
		// A birth date five years ago is refused.
		pickDate(daysAgo(5 * 365));

		assertTrue(TabsPager.bFirstTime);
		// A refused date is not stored, so motherBD stays 0 and the pager stays locked.
		assertEquals(0, settingsFragment.motherBD);
		assertEquals(immovingViewPager.SwipeDirection.NONE, TabsPager.tabsViewPager.direction);
		// No last-menstruation picker was opened after the refused date.
		assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
	}

	/** A new start of the app: the static state is as at a process start, the files are kept. */
	private void restart() throws Exception {
		resetAppStatics();
		startApp();
	}

	private static void pickDate(Calendar date) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static View settingsView(int id) {
		// Every lookup goes through the view of the fragment that the pager returns for the name
		// settingsFragment.
		return TabsPager.getExistFragment("settingsFragment").getView().findViewById(id);
	}

	private static Calendar daysAgo(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return calendar;
	}

	private static int dayNumber(Calendar date) {
		// Builds the day/month/year text that getDate parses; the month is incremented because
		// Calendar months start at 0.
		return ConceptioDeMente.getDate(date.get(Calendar.DAY_OF_MONTH) + "/" + (1 + date.get(Calendar.MONTH)) + "/" + date.get(Calendar.YEAR));
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}
}
