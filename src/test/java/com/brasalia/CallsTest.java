/*
 * Robolectric tests for the static entry points that other code calls: the testing scenarios and
 * day listing, database export to and import from the external "BrasaLia" folder, archive
 * deletion, and the per-day reminder text. Days are written through saveDay, which drives
 * healthFragment's static fields and saveToday, and are read back through
 * ConceptioDeMente.datesFromFile or an sqlDatabase opened on the same file name. The export,
 * import and delete tests run with ShadowDeviceData, so that a path built from
 * Environment.getDataDirectory reaches the app's real data folder. Archive paths come from
 * archive, which must match where exportDB writes.
 */
package com.brasalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The calls the code offers to other code: testing, sqlDatabase export/import, the reminder store. */
public class CallsTest extends AppTest {

	/**
	 * One application context is used for every write and read, so each test's saved days and its
	 * assertions see the same databases.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	/** A device's /data beside the app's data folder, which it holds as data/com.brasalia. */
	@Implements(Environment.class)
	public static class ShadowDeviceData extends ShadowEnvironment {
		/**
		 * Builds a "device-data" folder beside the app's data folder and links "data/com.brasalia"
		 * inside it to the real data folder. Code that joins getDataDirectory with that package
		 * path then lands on the app's actual files.
		 */
		@Implementation
		protected static File getDataDirectory() {
			File appData = RuntimeEnvironment.getApplication().getDataDir();
			File data = new File(appData.getParentFile(), "device-data");
			File app = new File(data, "data/com.brasalia");
			try {
				// The link is made only once per run; a second createSymbolicLink on an existing
				// path would fail.
				if (!app.exists()) {
					// The parent "device-data/data" must exist before the link can be created
					// inside it.
					app.getParentFile().mkdirs();
					Files.createSymbolicLink(app.toPath(), appData.toPath());
				}
			} catch (Exception e) {
				// The overridden method declares no checked exception, so a failed link creation
				// is rethrown unchecked and fails the test.
				throw new RuntimeException(e);
			}
			return data;
		}

		/** As on a device, the public folder "/BrasaLia/" lies in the external storage. */
		@Implementation
		protected static File getExternalStoragePublicDirectory(String type) {
			// The folder is resolved under the shadow's external storage root, so archive paths
			// and the code's own paths agree.
			return new File(getExternalStorageDirectory(), type);
		}
	}

	/**
	 * For example, "today" gives <external storage>/BrasaLia/today.arh.
	 */
	private File archive(String name) {
		return new File(Environment.getExternalStorageDirectory(), "BrasaLia/" + name + ".arh");
	}

	/**
	 * The fields are set before saveToday, which stores them. As getDataLists shows, a
	 * menstruation of 2 later reads as medium flow.
	 */
	private void saveDay(int date, int menstruation, int ovulation) {
		healthFragment.menstruation = menstruation;
		healthFragment.ovulation = ovulation;
		healthFragment.saveToday(context, date);
	}

	@Test
	public void getTestWritesTheScenarioDays() {
		// NOW is pinned to today so that the scenario's first day is exactly 60 days back.
		calendarFragment.NOW = ReminderTest.today();
		int start = calendarFragment.NOW - 60;

		testing.getTest(context, testing.test_post_ovulation);

		// Two 30-day cycles: 4 bleeding days, 5 around mid-cycle and 7 before the next one.
		int[] dates = ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY);
		// 32 dates = 2 cycles × (4 + 5 + 7) days, the first one on start.
		assertEquals(32, dates.length);
		assertEquals(start, dates[0]);
		// Opens the same file the scenario wrote, at version 1. It is closed once the three
		// entries are fetched, before their values are checked.
		sqlDatabase db = new sqlDatabase(context, ConceptioDeMente.FILE_TODAY, null, 1);
		Entry first = db.findEntry("date", ConceptioDeMente.getCorrectDate(start));
		// Day 14 of the second cycle (start + 30 + 14) is its ovulation peak; day 21 lies in the
		// premenstrual stretch.
		Entry peak = db.findEntry("date", ConceptioDeMente.getCorrectDate(start + 30 + 14));
		Entry premenstrual = db.findEntry("date", ConceptioDeMente.getCorrectDate(start + 30 + 21));
		db.close();
		assertEquals(1, first.getMnsIntensity());
		assertEquals(37.2f, first.getTemperature(), 0.001f);
		assertEquals(100, peak.getOvlIntensity());
		assertEquals(0, premenstrual.getMnsIntensity());
		assertEquals(63f, premenstrual.getWeight(), 0.001f);
	}

	@Test
	public void getDataListsTheStoredDaysInExView() {
		int today = ReminderTest.today();
		// With no stored days, getData starts no activity.
		testing.getData(context);
		assertNull(shadowOf(context).getNextStartedActivity());

		// Menstruation 2 is shown as the medium-flow text, and a zero value is shown as "cancel".
		// A non-zero ovulation value such as 90 is shown as its number.
		saveDay(today - 2, 2, 0);
		saveDay(today - 1, 0, 90);
		testing.getData(context);

		Intent shown = shadowOf(context).getNextStartedActivity();
		assertEquals(exView.class.getName(), shown.getComponent().getClassName());
		assertTrue(shown.getBooleanExtra("button", false));
		String menstruation = context.getString(R.string.menstruation) + " ";
		String ovulation = context.getString(R.string.m_cycle) + " ";
		// The text is "day by day", a blank line, then for each day in ascending date order: the
		// date, the menstruation line and the cycle line.
		assertEquals("day by day\n"
				+ "\n" + ConceptioDeMente.getCorrectDate(today - 2)
				+ "\n" + menstruation + context.getString(R.string.medium_flow) + "\n" + ovulation + "cancel"
				+ "\n" + ConceptioDeMente.getCorrectDate(today - 1)
				+ "\n" + menstruation + "cancel" + "\n" + ovulation + "90",
				shown.getStringExtra("text"));
	}

	@Test
	@Config(shadows = ShadowDeviceData.class)
	public void exportDBCopiesTheDatabaseIntoANewBrasaLiaFolder() throws Exception {
		saveDay(ReminderTest.today(), 3, 0);
		// The folder is absent before the export, so exportDB has to create it itself.
		assertFalse(archive("today").getParentFile().exists());

		assertTrue(sqlDatabase.exportDB(context, "today"));

		// The archive must be a byte-for-byte copy of the database file named "today".
		assertArrayEquals(Files.readAllBytes(context.getDatabasePath("today").toPath()), Files.readAllBytes(archive("today").toPath()));
	}

	@Test
	@Config(shadows = ShadowDeviceData.class)
	public void importDBRestoresTheDatabaseFromItsArchive() throws Exception {
		int today = ReminderTest.today();
		// The archive is taken while only today-1 is stored. The later save of today is what
		// import must discard.
		saveDay(today - 1, 3, 0);
		// The folder must exist first, because Files.copy does not create parent directories.
		archive("today").getParentFile().mkdirs();
		Files.copy(context.getDatabasePath("today").toPath(), archive("today").toPath());
		saveDay(today, 1, 0);

		assertTrue(sqlDatabase.importDB(context, "today"));

		// Only today-1 remains, so import replaced the file rather than merging into it.
		assertArrayEquals(new int[] {today - 1}, ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY));
	}

	@Test
	@Config(shadows = ShadowDeviceData.class)
	public void deleteExternalFileGoesOnWhenTheArchiveCannotBeDeleted() {
		// An archive that File.delete refuses: a folder with a file in it.
		new File(archive("today"), "part").mkdirs();

		// The call still reports success, and the archive is left in place.
		assertTrue(ConceptioDeMente.deleteExternalFile(context, "today", "arh"));
		assertTrue(archive("today").exists());
	}

	@Test
	public void addToConceptioCalendarMergesTheDaysReminders() {
		int date = ReminderTest.today();
		// The second text is joined to the first with "\n" + strStartOfRemind, in the order they
		// were added.
		ConceptioDeMente.addToConceptioCalendar(context, "Pill", date);
		ConceptioDeMente.addToConceptioCalendar(context, "Doctor", date);
		// A text already stored is not added twice.
		ConceptioDeMente.addToConceptioCalendar(context, "Doctor", date);
		assertEquals("Pill\n" + calendarFragment.strStartOfRemind + "Doctor", ConceptioDeMente.getRemind(context, date).getRemind());

		// A text holding the stored one takes its place.
		ConceptioDeMente.addToConceptioCalendar(context, "Pill\n" + calendarFragment.strStartOfRemind + "Doctor\nWalk", date);
		// The longer text replaces the stored one as a whole, rather than being appended to it.
		assertEquals("Pill\n" + calendarFragment.strStartOfRemind + "Doctor\nWalk", ConceptioDeMente.getRemind(context, date).getRemind());
	}

	@Test
	public void getAllRemindsSplitsTheDaysText() {
		int date = ReminderTest.today();
		String mark = "\n" + calendarFragment.strStartOfRemind;
		// The day's text is split on "\n" + strStartOfRemind. The repeated "Pill" appears once, at
		// its first position.
		ConceptioDeMente.saveToConceptioCalendar(context, "Pill" + mark + "Doctor" + mark + "Pill", date);

		assertEquals(Arrays.asList("Pill", "Doctor"), ConceptioDeMente.getAllReminds(context, date));
		// A day with no stored text gives null, not an empty list.
		assertNull(ConceptioDeMente.getAllReminds(context, date + 1));
	}

	@Test
	public void saveToConceptioCalendarReplacesTheDaysText() {
		int date = ReminderTest.today();
		ConceptioDeMente.addToConceptioCalendar(context, "Pill", date);

		// saveToConceptioCalendar overwrites the day's whole text instead of merging with it.
		ConceptioDeMente.saveToConceptioCalendar(context, "Doctor", date);

		assertEquals(Arrays.asList("Doctor"), ConceptioDeMente.getAllReminds(context, date));
	}
}
