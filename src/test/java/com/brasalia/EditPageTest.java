/*
 * Drives the Edit page through TabsPager under Robolectric and checks what ticking boxes and
 * saving notes leaves for a day picked on the Calendar page. It reads the result back from the
 * 'today' database, the reminder list and the views. Each test sets the profile and starts the
 * app, taps a day other than today in the Calendar cells, switches to the Edit tab, then works
 * through the notes field and the editor dialog that the field opens. Every UI step is followed by
 * idling the main looper, so posted work has run before the next step or assertion.
 */
package com.brasalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;

public class EditPageTest extends AppTest {

	/**
	 * Set by startWithProfile and used by storedDay as the database context, so startWithProfile
	 * must run first in each test.
	 */
	private TabsPager activity;

	/** A diary without reminders, so a day's notes are only those the user writes. */
	private void startWithProfile() {
		// These static settings are written before startApp, so the app starts with them already
		// set.
		settingsFragment.motherBD = ConceptioDeMente.getDate("1/1/1990");
		settingsFragment.bModeRemind = false;
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1 in the day/month/year text; 10 is taken off
		// the day number getDate gives, which places the last menstruation ten days before today.
		settingsFragment.lastMenstruation = ConceptioDeMente.getDate(today.get(Calendar.DAY_OF_MONTH) + "/"
				+ (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR)) - 10;
		activity = startApp();
	}

	/** The Calendar page's cell of the shown month's day. */
	private static TextView dayCell(int dayOfMonth) {
		// The tab switch is run on the looper before the calendar view is read.
		TabsPager.calendarTab.select();
		ShadowLooper.idleMainLooper();
		View calendar = TabsPager.getExistFragment("calendarFragment").getView();
		// Cell ids run on from R.id.txt1, and the loop skips leading cells until it reaches the
		// one reading 1. If the 1st sits in the fourth cell, first becomes 3 and day 5 maps to
		// txt1 + 3 + 4.
		int first = 0;
		while (!"1".equals(((TextView) calendar.findViewById(R.id.txt1 + first)).getText().toString().trim()))
			first++;
		return (TextView) calendar.findViewById(R.id.txt1 + first + dayOfMonth - 1);
	}

	/** Taps the day on the Calendar page; returns the date picked. */
	private static int pickDay(int dayOfMonth) {
		dayCell(dayOfMonth).performClick();
		ShadowLooper.idleMainLooper();
		// The date the Calendar fragment holds after the tap, which callers keep for looking the
		// day up later.
		return calendarFragment.currentDate;
	}

	/** A day of this month other than today. */
	private static int otherDay(int n) {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Keeps n while it is before today, else moves on by one. With today the 3rd, otherDay(1),
		// (2), (3) give 1, 2 and 4, so the three calls used here always give three distinct days,
		// none of them today.
		return today > n ? n : n + 1;
	}

	private void showEditPage() {
		TabsPager.editTab.select();
		ShadowLooper.idleMainLooper();
	}

	private EditText notesField() {
		return (EditText) TabsPager.getExistFragment("editFragment").getView().findViewById(R.id.etNotes);
	}

	/** Taps the notes field: the notes editor opens. */
	private AlertDialog openNotesEditor() {
		notesField().performClick();
		ShadowLooper.idleMainLooper();
		// The editor is taken as Robolectric's latest alert dialog once the looper has run the
		// tap.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void save(AlertDialog editor) {
		// The neutral button is the editor's save action in these tests.
		editor.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the notes field and saves the text in the notes editor. */
	private void saveNote(String text) {
		AlertDialog editor = openNotesEditor();
		((EditText) editor.findViewById(1)).setText(text);
		save(editor);
	}

	private Entry storedDay(int date) {
		// A fresh handle on the 'today' database is opened for each lookup and closed before
		// returning. The row is keyed on the date in the form getCorrectDate gives.
		sqlDatabase db = new sqlDatabase(activity, "today", null, 1);
		Entry entry = db.findEntry("date", ConceptioDeMente.getCorrectDate(date));
		db.close();
		return entry;
	}

	@Test
	public void editPageMarksThePickedDayAndSavesItsNote() {
		startWithProfile();
		int date = pickDay(otherDay(1));
		showEditPage();

		// Both boxes are ticked before the note is saved. The row is then expected to hold a
		// positive menstruation intensity and the picked day as last-sex date.
		editFragment.cbMenstruation.performClick();
		editFragment.cbSex.performClick();
		saveNote("took a pill");

		Entry entry = storedDay(date);
		assertTrue(0 < entry.getMnsIntensity());
		assertEquals(ConceptioDeMente.getCorrectDate(date), entry.getLastSexDate());
		// The saved note is the day's only reminder in the list.
		assertEquals(Arrays.asList("took a pill"), ConceptioDeMente.getAllReminds(activity, date));
		assertEquals(View.VISIBLE, editFragment.ivHer.getVisibility());
		assertEquals("took a pill", notesField().getText().toString());
		// The day's cell is found again after the save, and its content description must name the
		// last-sex mark.
		assertTrue(dayCell(otherDay(1)).getContentDescription().toString().contains(activity.getString(R.string.last_sex)));
	}

	@Test
	public void untickingMenstruationClearsItAndAnEmptyNoteIsNotStored() {
		startWithProfile();
		int date = pickDay(otherDay(1));
		showEditPage();

		editFragment.cbMenstruation.performClick();
		// A second tap unticks the box, so the stored intensity is 0 again. The empty note that
		// follows leaves getAllReminds returning null rather than an empty list.
		editFragment.cbMenstruation.performClick();
		saveNote("");

		assertEquals(0, storedDay(date).getMnsIntensity());
		assertFalse(editFragment.cbMenstruation.isChecked());
		assertEquals(View.GONE, editFragment.ivHer.getVisibility());
		assertNull(ConceptioDeMente.getAllReminds(activity, date));
	}

	@Test
	public void aNoteLeftUnsavedIsReportedOnceAndNotStoredUnderTheNextDay() {
		startWithProfile();
		pickDay(otherDay(1));
		showEditPage();
		// Text left in the field, as after typing without saving.
		notesField().setText("typed, not saved");

		// Picking another day while text is still in the field raises the unsaved-changes message.
		// Its positive button discards the text, so the field is empty and nothing is stored under
		// the new day.
		int next = pickDay(otherDay(2));
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message.isShowing());
		assertEquals(activity.getString(R.string.changesAreExist),
				((TextView) message.findViewById(R.id.title)).getText().toString());
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("", notesField().getText().toString());
		assertNull(ConceptioDeMente.getAllReminds(activity, next));

		// A third pick must not raise a fresh message: the latest dialog is still the one already
		// answered.
		pickDay(otherDay(3));
		assertSame(message, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void keysTypedInTheEmptyNotesEditorAreSavedInTheOrderPressed() throws Exception {
		startWithProfile();
		int date = pickDay(otherDay(1));
		showEditPage();
		AlertDialog editor = openNotesEditor();
		// A tap on the editor's empty field shows the keyboard, as the user's does.
		editor.findViewById(1).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		// KeyboardView's getter for its action listener is protected, so reflection makes it
		// accessible and reads the listener set on the editor's keyboard view.
		Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		listener.setAccessible(true);
		KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) listener.invoke(editor.findViewById(R.id.keyboard));
		// Each char is sent as its own key code. The delete that follows drops the last one, so
		// qwerx becomes qwer.
		for (char key : "qwerx".toCharArray())
			keys.onKey(key, new int[] {key});
		keys.onKey(Keyboard.KEYCODE_DELETE, new int[] {Keyboard.KEYCODE_DELETE});
		save(editor);

		assertEquals(Arrays.asList("qwer"), ConceptioDeMente.getAllReminds(activity, date));
	}

	@Test
	public void notesEditedAndCancelledAreOfferedForSavingAgain() {
		startWithProfile();
		int date = pickDay(otherDay(1));
		showEditPage();
		AlertDialog editor = openNotesEditor();
		((EditText) editor.findViewById(1)).setText("draft");
		// Cancelling with text in the editor opens a second dialog, the prompt, which still holds
		// the draft. Saving it through the same neutral button stores the draft under the picked
		// day.
		editor.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(editor, prompt);
		assertTrue(((TextView) prompt.findViewById(R.id.title)).getText().toString().contains(activity.getString(R.string.changesAreExist)));
		assertEquals("draft", ((EditText) prompt.findViewById(1)).getText().toString());
		save(prompt);
		assertEquals(Arrays.asList("draft"), ConceptioDeMente.getAllReminds(activity, date));
	}
}
