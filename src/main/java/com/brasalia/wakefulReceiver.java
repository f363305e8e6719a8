/*
 * Shows the current day's reminder when this receiver gets a broadcast. onReceive stores its
 * context in the static contextReceiver, calls goAsync, and runs Task off the main thread. Task
 * opens TabsPager if no task of this package is running, then looks up the reminder for today's
 * date. When the reminder's cleaned text is non-empty, Task vibrates and beeps according to the
 * settingsFragment flags and posts the text through putNotification. onPostExecute then finishes
 * the pending result.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class wakefulReceiver extends BroadcastReceiver {
    /**
     * Every notification posted here uses this one id, so each new reminder replaces the previous
     * one instead of stacking.
     */
    static int NOTIFY_ID = 101;
    /**
     * Task has no context of its own and reads this one, so onReceive must set it before Task
     * runs.
     */
    static Context contextReceiver = null;

    public wakefulReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        contextReceiver = context;
        // Keeps the broadcast alive after onReceive returns, until Task.onPostExecute finishes it.
        final PendingResult pendingResult = goAsync();
        new Task(pendingResult, intent).execute();
    }

    /**
     * Tapping the notification opens TabsPager in a fresh task, and auto-cancel removes the
     * notification after the tap.
     */
    @SuppressLint("NewApi")
    public static void putNotification(Context context, String strText, int idIcon) {
        StringBuilder message = new StringBuilder(strText);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(idIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentText(message)
                .setAutoCancel(true)
                .setTicker(context.getString(R.string.app_name));

        Intent resultIntent = new Intent(context, TabsPager.class);
        // NEW_TASK is required because the context need not be an activity.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }

    /**
     * Checks whether a task of this app is running
     */
    public static boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        // The match ignores case and returns on the first hit, so an empty list gives false.
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }

        return false;
    }

    private static class Task extends AsyncTask<String, String, String> {
        private final PendingResult pendingResult;

        private Task(final PendingResult pendingResult, final Intent intent) {
            this.pendingResult = pendingResult;
        }

        @Override
        protected String doInBackground(final String... strings) {

            // A CanceledException from the launch is swallowed, so the reminder check still runs.
            if (!isRunning(contextReceiver)) {
                Intent intentNew = new Intent(contextReceiver, TabsPager.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(contextReceiver, 0, intentNew, 0);
                Intent intentSend = new Intent();
                try {
                    pendingIntent.send(contextReceiver, 0, intentSend);
                } catch (PendingIntent.CanceledException e) {
                }
            }

            final Calendar toDay = Calendar.getInstance(TimeZone.getDefault());
            final int year = toDay.get(Calendar.YEAR);
            final int month = toDay.get(Calendar.MONTH);
            final int day = toDay.get(Calendar.DAY_OF_MONTH);
            toDay.set(year, month, day);
            // Calendar months are zero-based, so month index 2 is written as 3 in the
            // day/month/year string that getDate turns into the key for getRemind.
            String strDate = day + "/" + (month + 1) + "/" + year;
            int intDate = ConceptioDeMente.getDate(strDate);
            Remind rItem = ConceptioDeMente.getRemind(contextReceiver, intDate);
            String strTempRemind = rItem == null ? null : ConceptioDeMente.getClearString(rItem.getRemind());

            // A missing reminder gives null here, which skips vibration, sound and the
            // notification alike.
            boolean bNotify = strTempRemind != null && strTempRemind.length() > 0;
            if (bNotify) {
                if (settingsFragment.bVibration) {
                    Vibrator v = (Vibrator) contextReceiver.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);
                }
                if (settingsFragment.bSound) {
                    dialogs.Beep(contextReceiver);
                }
                putNotification(contextReceiver, strTempRemind, R.drawable.symptoms);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Releases the broadcast held by goAsync; this runs on the main thread after
            // doInBackground returns.
            pendingResult.finish();
        }
    }
}
