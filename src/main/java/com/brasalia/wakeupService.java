/*
 * Schedules the daily reminder. Each start sends wakefulReceiver an immediate broadcast. It then
 * reads the hour and minute from the "settings" file into settingsFragment, with 9 and 30 as
 * defaults, and sets a daily RTC_WAKEUP alarm that broadcasts to the same receiver at that time.
 */
package com.brasalia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Calendar;

public class wakeupService extends Service {
    public wakeupService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a sticky restart can deliver, schedules nothing and asks not to be
        // restarted.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, wakefulReceiver.class);
        sendBroadcast(i);
        // Request code 0 with flags 0 yields the same PendingIntent on every start, so the alarm
        // set below replaces any earlier one instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        try {
            // Without the file, the hour and minute keep whatever values settingsFragment already
            // holds.
            if (ConceptioDeMente.isExistFile(getApplicationContext(), "settings")) {
                String sett = ConceptioDeMente.openFile(getApplicationContext(), "settings", null);

                // For "hur//8\nmnt//15\n", strHour becomes "8" and sett is cut to "mnt//15\n" for
                // the minute step.
                if (-1 != sett.indexOf("hur//")) {
                    sett = sett.substring(sett.indexOf("hur//"));
                }

                // The hour counts only if a newline follows its tag; otherwise it falls back to 9,
                // as for an unparsable number.
                if ((-1 != sett.indexOf("hur//")) && (-1 != sett.indexOf("\n")) && 	(sett.indexOf("hur//") < sett.indexOf("\n"))) {
			    	/* Read hour */
                    String strHour = sett.substring(sett.indexOf("hur//") + "hur//".length(), sett.indexOf("\n"));
                    try {
                        settingsFragment.hour = Integer.parseInt(strHour);
                    } catch (NumberFormatException e) {
                        settingsFragment.hour = 9;
                    }
                    sett = sett.substring(sett.indexOf("\n") + 1);
                } else {
                    settingsFragment.hour = 9;
                } // Read hour

                if (-1 != sett.indexOf("mnt//")) {
                    sett = sett.substring(sett.indexOf("mnt//"));
                }

                // The minute follows the same rule, with 30 as its fallback.
                if ((-1 != sett.indexOf("mnt//")) && (-1 != sett.indexOf("\n")) && (sett.indexOf("mnt//") < sett.indexOf("\n"))) {
			    	/* Read minute */
                    String strMinute = sett.substring(sett.indexOf("mnt//") + "mnt//".length(), sett.indexOf("\n"));

                    try {
                        settingsFragment.minute = Integer.parseInt(strMinute);
                    } catch (NumberFormatException e) {
                        settingsFragment.minute = 30;
                    }
                    sett = sett.substring(sett.indexOf("\n") + 1);
                } else {
                    settingsFragment.minute = 30;
                }// Read minute
            }
        } catch (IOException e) {
            e.printStackTrace();
            settingsFragment.hour = 9;
            settingsFragment.minute = 30;
        }

        cal.set(Calendar.HOUR_OF_DAY, settingsFragment.hour);
        cal.set(Calendar.MINUTE, settingsFragment.minute);
        // A time already past today first fires tomorrow; the broadcast above covered today.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) cal.add(Calendar.DAY_OF_MONTH, 1);
        // The alarm is inexact, so the system may shift each daily delivery.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        return START_STICKY;
    }
}
