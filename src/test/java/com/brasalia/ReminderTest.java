/*
 * Tests the daily reminder end to end under Robolectric. The first test picks a time on the
 * Settings page and runs the service the picker starts. It checks the notification carrying
 * today's reminder text, the 500 ms vibration and the daily wake-up alarm at the next 7:15, then
 * fires that alarm to see the reminder posted again. The second test sends the receiver's
 * broadcast on a day whose text is blank and checks that TabsPager is started but nothing is
 * notified or vibrated.
 */
package com.brasalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

/** The daily reminder: Settings time -> wakeupService -> daily alarm -> wakefulReceiver notification. */
public class ReminderTest extends AppTest {

	/**
	 * The application context, and the notification and vibrator services whose shadows the
	 * assertions read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

	@Before
	public void runReceiverTasksAtOnce() {
		// wakefulReceiver looks the reminder up in an AsyncTask: its background part runs in place.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static int today() {
		Calendar now = Calendar.getInstance();
		return ConceptioDeMente.getDate(now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR));
	}

	@Test
	public void timeChosenOnSettingsSetsTheDailyAlarmAndNotifiesTodaysReminder() {
		settingsFragment.motherBD = ConceptioDeMente.getDate("1/1/1990");
		TabsPager activity = startApp();
		// Added after startApp and before the time is picked, so the reminder exists when the
		// service runs.
		ConceptioDeMente.addToConceptioCalendar(context, "Take the pill", today());

		// The user taps the time on the Settings page and picks 7:15.
		activity.findViewById(R.id.time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the picker only records the service start; the service is built from that
		// intent and run below.
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(wakeupService.class.getName(), service.getComponent().getClassName());
		// What the service reads is the settings file, not the fields the picker set.
		settingsFragment.hour = 0;
		settingsFragment.minute = 0;
		// Creates the service and delivers the intent with flags 0 and start id 1, as the system
		// would.
		Robolectric.buildService(wakeupService.class, service).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();

		Notification shown = shadowOf(notifications).getNotification(wakefulReceiver.NOTIFY_ID);
		assertEquals("Take the pill", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(500, shadowOf(vibrator).getMilliseconds());

		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// The next 7:15: today's, or tomorrow's once it has passed.
		long now = System.currentTimeMillis();
		// The trigger lies within the coming day, whichever side of 7:15 the current time falls
		// on.
		assertTrue(now < alarm.getTriggerAtMs() && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// When the alarm goes off, the reminder is posted again.
		notifications.cancelAll();
		shadowOf(alarms).fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		shown = shadowOf(notifications).getNotification(wakefulReceiver.NOTIFY_ID);
		assertEquals("Take the pill", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void noReminderTextTodayPostsNothing() {
		// Today's text is only whitespace, and tomorrow's Doctor reminder must not be shown today.
		ConceptioDeMente.saveToConceptioCalendar(context, " \n", today());
		ConceptioDeMente.addToConceptioCalendar(context, "Doctor", today() + 1);

		// The broadcast reaches the receiver directly, without any alarm being set.
		context.sendBroadcast(new Intent(context, wakefulReceiver.class));
		ShadowLooper.idleMainLooper();

		// The receiver ran: with no task of the app running, it brought TabsPager forward.
		assertEquals(TabsPager.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
	}
}
