/*
 * Fills the app's stored day records with synthetic cycle data for manual testing and shows what
 * was stored. getTest picks one scenario by its type code. For each generated day it loads the
 * shared static fields of calendarFragment, healthFragment and feelingFragment, then calls
 * healthFragment.saveToday, so every field must be set before each save. getData reads back the
 * dates kept under the "today" file name and opens exView with a text summary of their
 * menstruation and cycle values. increaseDataBase writes the fixed sample text in strFromFile
 * under that same file name.
 */
package com.brasalia;

import android.content.Context;
import android.content.Intent;

/**
 * Has only static members, so no instance is needed; every method works through the shared static
 * fields and methods of other classes rather than its own state.
 */
public class testing {

    /**
     * Scenario codes that getTest compares against its type argument. They are not final, so
     * reassigning one at runtime changes which branch a number selects; if two ever held the same
     * value, the earlier branch in getTest's if-else chain would win.
     */
    public static int test_pmg_increasing = 1;
    public static int test_pmg_tendance_increasing = 2;
    public static int test_not_ovulation = 3;
    public static int test_post_ovulation = 4;
    public static int test_menopause = 5;
    /**
     * Selects the only scenario that also writes pregnancy settings, in addition to generating
     * cycles.
     */
    public static int test_normal = 6;

    /**
     * Template copied into healthFragment.code at the start of every generated day, so positions
     * set for one day never carry into the next. setCodeToPosition's result is assigned to
     * healthFragment.code, and Java strings are immutable, so this template itself is never
     * altered.
     */
    private static String code = "000000000000000000000000000";
    /**
     * Template for feelingFragment.feeling, reset the same way on every generated day; no branch
     * changes feeling after that reset.
     */
    private static String feeling = "0000000000000000000000000000";

    /**
     * Generates past records that end near calendarFragment.NOW, using integer day values, for the
     * scenario named by type. A type that matches no constant writes nothing but still clears
     * ovulation and sex. Each branch walks whole cycles with three windows in each: bleeding days
     * from the cycle start for menstrualDuration days, an ovulation window around the cycle
     * midpoint, and a premenstrual window over the last quarter of menstrualPeriod. Days outside
     * these windows get no record.
     */
    public static void getTest(Context context, int type){
        // No loop sets sex, nor ovulation before the first window, so both start at 0, not at
        // a value left from earlier use.
        healthFragment.ovulation = 0;
        healthFragment.sex = 0;

        if(test_pmg_tendance_increasing == type){
            // Goes back four periods, so the cycles follow menstrualPeriod rather than a fixed 30
            // days.
            int start = calendarFragment.NOW - 4*settingsFragment.menstrualPeriod;

            // With menstrualPeriod 28, start is NOW-112. The condition cur + period < NOW admits
            // cur = NOW-112, NOW-84 and NOW-56 but not NOW-28, so three full cycles are written
            // and none reaches past NOW.
            for(int cur = start; cur + settingsFragment.menstrualPeriod < calendarFragment.NOW; cur += settingsFragment.menstrualPeriod){
                for(int menstruation = cur; menstruation < cur + settingsFragment.menstrualDuration; menstruation ++){
                    calendarFragment.currentDate = menstruation;
                    healthFragment.code = code;
                    feelingFragment.feeling = feeling;
                    healthFragment.menstruation = menstruation - cur + 1;
                    // The bleeding-day index is 1 on the cycle start and is capped at 4, so a
                    // menstrualDuration of 6 yields 1, 2, 3, 4, 4, 4.
                    healthFragment.menstruation = Math.min(healthFragment.menstruation, 4);
                    // Each bleeding day sets position 2 to "1" and position 18 to "2" in the
                    // freshly reset code. Each call's return value replaces healthFragment.code,
                    // so the second call builds on the first.
                    healthFragment.code = healthFragment.setCodeToPosition(context, 2, "1", healthFragment.code);
                    healthFragment.code = healthFragment.setCodeToPosition(context, 18, "2", healthFragment.code);
                    // Temperature and weight fall by 0.1 per day from the cycle start; offset 3
                    // gives 36.9 and 61.7 as floats.
                    feelingFragment.temperature = (float) (37.2 - 0.1*(menstruation - cur));
                    feelingFragment.weight = (float) (62 - 0.1*(menstruation - cur));

                    healthFragment.saveToday(context, menstruation);
                }

                // The window is the midpoint plus or minus menstrualPeriod/14, using integer
                // division. With period 28 that covers offsets 12 to 16 inclusive, five days.
                int ovulation_start = cur + settingsFragment.menstrualPeriod/2 - settingsFragment.menstrualPeriod/14;
                int ovulation_end = cur + settingsFragment.menstrualPeriod/2 + settingsFragment.menstrualPeriod/14;
                for(int p_ovulation = ovulation_start; p_ovulation <= ovulation_end; p_ovulation ++){
                    calendarFragment.currentDate = p_ovulation;
                    healthFragment.code = code;
                    healthFragment.menstruation = 0;
                    // Only the exact midpoint (offset 14 for period 28) is marked 100; the rest
                    // get 0. The last day written here is 0 whenever menstrualPeriod/14 is at
                    // least 1. That value carries into the premenstrual days, which do not set
                    // ovulation.
                    healthFragment.ovulation = (p_ovulation == cur + settingsFragment.menstrualPeriod/2 ? 100 : 0);
                    feelingFragment.feeling = feeling;
                    // Here temperature and weight rise with the offset: offset 12 gives 37.8 and
                    // 61.2, and offset 16 gives 38.2 and 61.6.
                    feelingFragment.temperature = (float) (36.6 + 0.1*(p_ovulation - cur));
                    feelingFragment.weight = (float) (60 + 0.1*(p_ovulation - cur));

                    healthFragment.saveToday(context, p_ovulation);
                }

                // Covers the last quarter of the period by integer division, with the end
                // excluded. Period 28 gives offsets 21 to 27, seven days ending just before the
                // next cycle start.
                int pmg_start = cur + settingsFragment.menstrualPeriod - settingsFragment.menstrualPeriod/4;
                int pmg_end = cur + settingsFragment.menstrualPeriod;
                for(int p_pmg = pmg_start; p_pmg < pmg_end; p_pmg ++){
                    calendarFragment.currentDate = p_pmg;
                    healthFragment.code = code;
                    healthFragment.menstruation = 0;
                    feelingFragment.feeling = feeling;

                    // headaches
                    {
                        // Severity grows with distance from start in 30-day steps and is capped at
                        // 4. With period 28 the premenstrual days of the three cycles are 21-27,
                        // 49-55 and 77-83 days after start, giving levels 1, 2 and 3, so the
                        // symptom trend rises from cycle to cycle.
                        int value = Math.min((p_pmg - start)/30 + 1, 4);
                        // The position is an offset from healthFragment.headaches. The edema and
                        // gastrointestinal blocks below use their own fields with offsets 6 and 3,
                        // each writing into the same code string in turn.
                        healthFragment.code = healthFragment.setCodeToPosition(context, healthFragment.headaches + 1, "" + (value), healthFragment.code);
                    }

                    // edema
                    {
                        int value = Math.min((p_pmg - start)/30 + 1, 4);
                        healthFragment.code = healthFragment.setCodeToPosition(context, healthFragment.edema + 6,  "" + (value), healthFragment.code);
                    }

                    // gastrointestinal
                    {
                        int value = Math.min((p_pmg - start)/30 + 1, 4);
                        healthFragment.code = healthFragment.setCodeToPosition(context, healthFragment.gastro + 3,  "" + (value), healthFragment.code);
                    }
                    // Premenstrual temperature and weight fall with the offset; offset 21 gives
                    // 34.9 and 57.9.
                    feelingFragment.temperature = (float) (37 - 0.1*(p_pmg - cur));
                    feelingFragment.weight = (float) ( 60 - 0.1*(p_pmg - cur));

                    healthFragment.saveToday(context, p_pmg);
                }
            }


        }else if(test_pmg_increasing == type){
            // Uses fixed 30-day spacing: cur takes NOW-120, NOW-90, NOW-60 and NOW-30, four
            // cycles, while the inner windows still follow menstrualPeriod. With period 28,
            // offsets 28 and 29 of each cycle get no record. With a period above 30, the last
            // windows reach NOW or later, since no inner loop is clipped at NOW.
            int start = calendarFragment.NOW - 120;

            for(int cur = start; cur < calendarFragment.NOW; cur += 30){
                for(int menstruation = cur; menstruation < cur + settingsFragment.menstrualDuration; menstruation ++){
                    calendarFragment.currentDate = menstruation;
                    healthFragment.code = code;
                    feelingFragment.feeling = feeling;
                    healthFragment.menstruation = menstruation - cur + 1;
                    healthFragment.menstruation = Math.min(healthFragment.menstruation, 4);
                    healthFragment.code = healthFragment.setCodeToPosition(context, 2, "1", healthFragment.code);
                    healthFragment.code = healthFragment.setCodeToPosition(context, 18, "2", healthFragment.code);
                    feelingFragment.temperature = (float) (37.2 - 0.1*(menstruation - cur));
                    feelingFragment.weight = (float) (62 - 0.1*(menstruation - cur));

                    healthFragment.saveToday(context, menstruation);
                }

                int ovulation_start = cur + settingsFragment.menstrualPeriod/2 - settingsFragment.menstrualPeriod/14;
                int ovulation_end = cur + settingsFragment.menstrualPeriod/2 + settingsFragment.menstrualPeriod/14;
                for(int p_ovulation = ovulation_start; p_ovulation <= ovulation_end; p_ovulation ++){
                    calendarFragment.currentDate = p_ovulation;
                    healthFragment.code = code;
                    healthFragment.menstruation = 0;
                    healthFragment.ovulation = (p_ovulation == cur + settingsFragment.menstrualPeriod/2 ? 100 : 0);
                    feelingFragment.feeling = feeling;
                    feelingFragment.temperature = (float) (36.6 + 0.1*(p_ovulation - cur));
                    feelingFragment.weight = (float) (60 + 0.1*(p_ovulation - cur));

                    healthFragment.saveToday(context, p_ovulation);
                }

                int pmg_start = cur + settingsFragment.menstrualPeriod - settingsFragment.menstrualPeriod/4;
                int pmg_end = cur + settingsFragment.menstrualPeriod;
                for(int p_pmg = pmg_start; p_pmg < pmg_end; p_pmg ++){
                    calendarFragment.currentDate = p_pmg;
                    healthFragment.code = code;
                    healthFragment.menstruation = 0;
                    feelingFragment.feeling = feeling;

                    // edema
                    {
                        // Unlike the trending scenario, symptom levels here are constants (edema
                        // 4, headaches 3, gastrointestinal 4). Every premenstrual day of every
                        // cycle therefore gets the same levels.
                        int value = 4;
                        healthFragment.code = healthFragment.setCodeToPosition(context, healthFragment.edema + 6,  "" + (value), healthFragment.code);
                    }

                    // headaches
                    {
                        int value = 3;
                        healthFragment.code = healthFragment.setCodeToPosition(context, healthFragment.headaches + 1, "" + (value), healthFragment.code);
                    }

                    // gastrointestinal
                    {
                        int value = 4;
                        healthFragment.code = healthFragment.setCodeToPosition(context, healthFragment.gastro + 3,  "" + (value), healthFragment.code);
                    }
                    feelingFragment.temperature = (float) (37 - 0.1*(p_pmg - cur));
                    feelingFragment.weight = (float) ( 60 - 0.1*(p_pmg - cur));

                    healthFragment.saveToday(context, p_pmg);
                }
            }

        }else if(test_not_ovulation == type) {
            // Two cycles, at NOW-60 and NOW-30, spaced 30 days apart.
            int start = calendarFragment.NOW - 60;

            for (int cur = start; cur < calendarFragment.NOW; cur += 30) {
                // Bleeding days here keep the reset code with no positions set, unlike the two
                // premenstrual scenarios.
                for (int menstruation = cur; menstruation < cur + settingsFragment.menstrualDuration; menstruation++) {
                    calendarFragment.currentDate = menstruation;
                    healthFragment.code = code;
                    feelingFragment.feeling = feeling;
                    healthFragment.menstruation = menstruation - cur + 1;
                    healthFragment.menstruation = Math.min(healthFragment.menstruation, 4);
                    feelingFragment.temperature = (float) (37.2 - 0.1 * (menstruation - cur));
                    feelingFragment.weight = (float) (62 - 0.1 * (menstruation - cur));

                    healthFragment.saveToday(context, menstruation);
                }

                int ovulation_start = cur + settingsFragment.menstrualPeriod / 2 - settingsFragment.menstrualPeriod / 14;
                int ovulation_end = cur + settingsFragment.menstrualPeriod / 2 + settingsFragment.menstrualPeriod / 14;
                for (int p_ovulation = ovulation_start; p_ovulation <= ovulation_end; p_ovulation++) {
                    healthFragment.code = code;
                    healthFragment.menstruation = 0;
                    feelingFragment.feeling = feeling;
                    // Ovulation is forced to 0 on every day of the window, and temperature and
                    // weight stay flat at 36.6 and 60. No day in this scenario carries an
                    // ovulation mark or a midpoint temperature change.
                    healthFragment.ovulation = 0;
                    // Setting currentDate after the other fields works because only saveToday
                    // needs them all, and it comes last.
                    calendarFragment.currentDate = p_ovulation;
                    feelingFragment.temperature = (float) (36.6);
                    feelingFragment.weight = (float) (60);

                    healthFragment.saveToday(context, p_ovulation);
                }

                int pmg_start = cur + settingsFragment.menstrualPeriod - settingsFragment.menstrualPeriod/4;
                int pmg_end = cur + settingsFragment.menstrualPeriod;
                for(int p_pmg = pmg_start; p_pmg < pmg_end; p_pmg ++){
                    calendarFragment.currentDate = p_pmg;
                    healthFragment.code = code;
                    healthFragment.menstruation = 0;
                    feelingFragment.feeling = feeling;

                    // Premenstrual days carry only the falling temperature and weight; the code
                    // stays at the template with no symptom positions.
                    feelingFragment.temperature = (float) (37 - 0.1*(p_pmg - cur));
                    feelingFragment.weight = (float) ( 60 - 0.1*(p_pmg - cur));

                    healthFragment.saveToday(context, p_pmg);
                }
            }

        }else if(test_post_ovulation == type) {
            // Same two 30-day-spaced cycles as the no-ovulation scenario, except that the midpoint
            // day is marked 100.
            int start = calendarFragment.NOW - 60;

            for (int cur = start; cur < calendarFragment.NOW; cur += 30) {
                for (int menstruation = cur; menstruation < cur + settingsFragment.menstrualDuration; menstruation++) {
                    calendarFragment.currentDate = menstruation;
                    healthFragment.code = code;
                    feelingFragment.feeling = feeling;
                    healthFragment.menstruation = menstruation - cur + 1;
                    healthFragment.menstruation = Math.min(healthFragment.menstruation, 4);
                    feelingFragment.temperature = (float) (37.2 - 0.1 * (menstruation - cur));
                    feelingFragment.weight = (float) (62 - 0.1 * (menstruation - cur));

                    healthFragment.saveToday(context, menstruation);
                }

                int ovulation_start = cur + settingsFragment.menstrualPeriod / 2 - settingsFragment.menstrualPeriod / 14;
                int ovulation_end = cur + settingsFragment.menstrualPeriod / 2 + settingsFragment.menstrualPeriod / 14;
                for (int p_ovulation = ovulation_start; p_ovulation <= ovulation_end; p_ovulation++) {
                    calendarFragment.currentDate = p_ovulation;
                    healthFragment.code = code;
                    healthFragment.menstruation = 0;
                    healthFragment.ovulation = (p_ovulation == cur + settingsFragment.menstrualPeriod / 2 ? 100 : 0);
                    feelingFragment.feeling = feeling;
                    // Values stay flat at 36.6 and 60 across the ovulation window, then flat at
                    // 37.2 and 63 across the premenstrual days below. This gives one step up in
                    // temperature and weight after the marked midpoint.
                    feelingFragment.temperature = (float) (36.6);
                    feelingFragment.weight = (float) (60);

                    healthFragment.saveToday(context, p_ovulation);
                }

                int pmg_start = cur + settingsFragment.menstrualPeriod - settingsFragment.menstrualPeriod/4;
                int pmg_end = cur + settingsFragment.menstrualPeriod;
                for(int p_pmg = pmg_start; p_pmg < pmg_end; p_pmg ++){
                    calendarFragment.currentDate = p_pmg;
                    healthFragment.code = code;
                    healthFragment.menstruation = 0;
                    feelingFragment.feeling = feeling;

                    feelingFragment.temperature = (float) (37.2);
                    feelingFragment.weight = (float) (63);

                    healthFragment.saveToday(context, p_pmg);
                }
            }

        }else if(test_normal == type) {
            // cur runs NOW-180, NOW-150 and NOW-120; NOW-90 fails cur < NOW-90, so cycle records
            // stop before the pregnancy range that starts at NOW-90. With a period above 30, the
            // last premenstrual window can still reach NOW-90 or later.
            int start = calendarFragment.NOW - 180;

            for (int cur = start; cur < calendarFragment.NOW - 90; cur += 30) {
                // Cycle content matches the post-ovulation scenario: bleeding days without code
                // positions, a marked midpoint with flat values, and flat 37.2 and 63 premenstrual
                // days.
                for (int menstruation = cur; menstruation < cur + settingsFragment.menstrualDuration; menstruation++) {
                    calendarFragment.currentDate = menstruation;
                    healthFragment.code = code;
                    feelingFragment.feeling = feeling;
                    healthFragment.menstruation = menstruation - cur + 1;
                    healthFragment.menstruation = Math.min(healthFragment.menstruation, 4);
                    feelingFragment.temperature = (float) (37.2 - 0.1 * (menstruation - cur));
                    feelingFragment.weight = (float) (62 - 0.1 * (menstruation - cur));

                    healthFragment.saveToday(context, menstruation);
                }

                int ovulation_start = cur + settingsFragment.menstrualPeriod / 2 - settingsFragment.menstrualPeriod / 14;
                int ovulation_end = cur + settingsFragment.menstrualPeriod / 2 + settingsFragment.menstrualPeriod / 14;
                for (int p_ovulation = ovulation_start; p_ovulation <= ovulation_end; p_ovulation++) {
                    calendarFragment.currentDate = p_ovulation;
                    healthFragment.code = code;
                    healthFragment.menstruation = 0;
                    healthFragment.ovulation = (p_ovulation == cur + settingsFragment.menstrualPeriod / 2 ? 100 : 0);
                    feelingFragment.feeling = feeling;
                    feelingFragment.temperature = (float) (36.6);
                    feelingFragment.weight = (float) (60);

                    healthFragment.saveToday(context, p_ovulation);
                }

                int pmg_start = cur + settingsFragment.menstrualPeriod - settingsFragment.menstrualPeriod / 4;
                int pmg_end = cur + settingsFragment.menstrualPeriod;
                for (int p_pmg = pmg_start; p_pmg < pmg_end; p_pmg++) {
                    calendarFragment.currentDate = p_pmg;
                    healthFragment.code = code;
                    healthFragment.menstruation = 0;
                    feelingFragment.feeling = feeling;

                    feelingFragment.temperature = (float) (37.2);
                    feelingFragment.weight = (float) (63);

                    healthFragment.saveToday(context, p_pmg);
                }
            }


            // Reuses start as the pregnancy start, 90 days before NOW.
            start = calendarFragment.NOW - 90;

            settingsFragment.pregnancy = start;
            // The finish is fixed at 42 weeks (294 days) after the start, so it lies 204 days
            // after NOW.
            settingsFragment.pregnancy_finished = settingsFragment.pregnancy + 42*7;
            // Settings are stored before the daily loop, so the pregnancy range is already saved
            // when each day is corrected.
            settingsFragment.saveSettings(context);

            // The bound is inclusive: 91 days from NOW-90 through NOW itself, each set as
            // currentDate before pregnancy_correction is called for that day.
            for (int cur = start; cur <= calendarFragment.NOW; cur++) {
                calendarFragment.currentDate = cur;
                healthFragment.pregnancy_correction(context, cur);
            }
        }
    }


    /**
     * Builds a plain-text list of every stored date with its menstruation and cycle values and
     * shows it in exView. When datesFromFile returns null or an empty array, no activity is
     * started.
     */
    public static void getData(Context context){
        Intent i = new Intent(context, exView.class);
        // The "button" extra is always true here; the "text" extra is added only when at least one
        // date exists.
        i.putExtra("button", true);

        int[] dates = ConceptioDeMente.datesFromFile(context, "today");
        if(dates != null && dates.length > 0) {

            String strText = "day by day\n";

            for(int date : dates) {

                // Each date starts a group: the formatted date, then a menstruation line only if
                // an "mns" value exists, then a cycle line only if an "ovl" value exists.
                strText += "\n" + ConceptioDeMente.getCorrectDate(date);

                Object object = healthFragment.getValueByMasque(context, date, "mns");
                if(object != null){
                    int value = 0;
                    try{
                        // Unboxing cast from Object: any value that is not an Integer throws, the
                        // exception is swallowed, and value stays 0, which prints as "cancel" just
                        // like a stored zero.
                        value = (int) object;
                    }catch(Exception e){}

                    // Picks the label by resource id arithmetic: value 1 uses R.string.light
                    // itself, value 2 the id one above it, and so on. The string ids following
                    // R.string.light must therefore stay consecutive in that order.
                    if(value > 0)
                        strText += "\n" + context.getString(R.string.menstruation) + " " + context.getString(R.string.light + (value - 1));
                    else
                        strText += "\n" + context.getString(R.string.menstruation) + " " + "cancel";
                }

                object = healthFragment.getValueByMasque(context, date, "ovl");
                if(object != null){
                    int value = 0;
                    try{
                        value = (int) object;
                    }catch(Exception e){}

                    // The cycle line prints the raw number; a stored 90 appears as the m_cycle
                    // label followed by 90.
                    if(value > 0)
                        strText += "\n" + context.getString(R.string.m_cycle) + " " + value;
                    else
                        strText += "\n" + context.getString(R.string.m_cycle) + " " + "cancel";
                }

            }

            i.putExtra("text", strText);
            // Reached only in the non-empty branch, after the full text has been built and
            // attached.
            context.startActivity(i);
        }

    }

    /**
     * Sample content that increaseDataBase writes as the "today" file. Each record is a d/m/yyyy
     * date, two spaces, ** and the first key//value on the same line, then further key//value
     * lines (wgt, tmp, optional mns and ovl, hlh, optional fln), ending with a •• line. Records
     * are not sorted by date, and some hlh values contain spaces; the text is written as is.
     */
    public static String strFromFile = "24/8/2016  **wgt//58.0304\n" +
            "tmp//37.2\n" +
            "hlh//101101000000000000001010213\n" +
            "••\n" +
            "24/8/2017  **wgt//58.0304\n" +
            "tmp//37.2\n" +
            "hlh//101101000000000000001010213\n" +
            "••\n" +
            "26/9/2017  **wgt//57.632\n" +
            "tmp//37.76\n" +
            "hlh//101101000000000000001010213\n" +
            "••\n" +
            "28/10/2017  **wgt//59.03\n" +
            "tmp//37.8\n" +
            "hlh//101101000000000000001010213\n" +
            "••\n" +
            "30/11/2017  **wgt//58.732\n" +
            "tmp//36.7\n" +
            "hlh//102101000000000000001010213\n" +
            "••\n" +
            "1/12/2017  **wgt//58.328\n" +
            "tmp//36.6\n" +
            "mns//2\n" +
            "hlh//102102000000000000001010213\n" +
            "••\n" +
            "2/12/2017  **wgt//58.032\n" +
            "tmp//36.85\n" +
            "mns//3\n" +
            "hlh//102102000000000000001010213\n" +
            "••\n" +
            "3/12/2017  **wgt//57.855\n" +
            "tmp//37.30\n" +
            "mns//1\n" +
            "hlh//102101000000000000001010213\n" +
            "••\n" +
            "4/12/2017  **wgt//57.558\n" +
            "tmp//37.145\n" +
            "mns//1\n" +
            "hlh//102102000000000000001020212\n" +
            "fln//332\n" +
            "••\n" +
            "5/12/2017  **wgt//57.328\n" +
            "tmp//36.945\n" +
            "mns//2\n" +
            "hlh//103103000000000000001030213\n" +
            "fln//339999\n" +
            "••\n" +
            "6/12/2017  **wgt//57.328\n" +
            "tmp//36.945\n" +
            "mns//2\n" +
            "hlh//103103000000000000001030213\n" +
            "fln//339999\n" +
            "••\n" +
            "7/12/2017  **wgt//56.032\n" +
            "tmp//36.545\n" +
            "mns//3\n" +
            "hlh//103104000000000000001040214\n" +
            "fln//3320001\n" +
            "••\n" +
            "21/12/2017  **wgt//57.2\n" +
            "tmp//36.594\n" +
            "ovl//90\n" +
            "hlh//000000000000001000200000000\n" +
            "fln//2048\n" +
            "••\n" +
            "16/12/2017  **wgt//58.2\n" +
            "tmp//37.10\n" +
            "hlh//000000000000001000200000000\n" +
            "fln//322048\n" +
            "••\n" +
            "1/1/2018  **wgt//58.328\n" +
            "tmp//36.6\n" +
            "mns//2\n" +
            "hlh//102102000000000000001010213\n" +
            "••\n" +
            "2/1/2018  **wgt//58.032\n" +
            "tmp//36.85\n" +
            "mns//3\n" +
            "hlh//102102000000000000001010213\n" +
            "••\n" +
            "3/1/2018  **wgt//57.855\n" +
            "tmp//37.30\n" +
            "mns//1\n" +
            "hlh//101101000000000000001010213\n" +
            "••\n" +
            "17/1/2018  **wgt//57.2\n" +
            "tmp//36.594\n" +
            "ovl//90\n" +
            "hlh//000000000000001000200000000\n" +
            "fln//2048\n" +
            "••\n" +
            "28/2/2018  **wgt//57.6\n" +
            "tmp//36.9\n" +
            "hlh//000 1011 0000000 100040 00000 00\n" +
            "fln//332048\n" +
            "••\n" +
            "29/2/2018  **wgt//58.0304\n" +
            "tmp//37.2\n" +
            "mns//2\n" +
            "hlh//101102000000000000001010313\n" +
            "••\n" +
            "1/3/2018  **wgt//57.632\n" +
            "tmp//37.76\n" +
            "mns//3\n" +
            "hlh//101103000000000000001010313\n" +
            "••\n" +
            "2/3/2018  **wgt//59.03\n" +
            "tmp//37.8\n" +
            "mns//2\n" +
            "hlh//101104000000000000001010313\n" +
            "••\n" +
            "26/3/2018  **wgt//57.6\n" +
            "tmp//36.9\n" +
            "hlh//000 1011 0000000 100040 00000 00\n" +
            "fln//332048\n" +
            "••\n" +
            "27/3/2018  **wgt//58.0304\n" +
            "tmp//37.2\n" +
            "mns//2\n" +
            "hlh//101102000000000000001010313\n" +
            "••\n" +
            "28/3/2018  **wgt//57.632\n" +
            "tmp//37.76\n" +
            "mns//3\n" +
            "hlh//101103000000000000001010313\n" +
            "••\n" +
            "29/3/2018  **wgt//59.03\n" +
            "tmp//37.8\n" +
            "mns//2\n" +
            "hlh//101104000000000000001010313\n" +
            "••\n" +
            "30/3/2018  **wgt//58.732\n" +
            "tmp//36.7\n" +
            "mns//1\n" +
            "hlh//102103000000000000001010313\n" +
            "••\n" +
            "23/4/2018  **wgt//58.0304\n" +
            "tmp//36.7\n" +
            "hlh//101101000000000000001010213\n" +
            "••\n" +
            "24/4/2018  **wgt//58.0304\n" +
            "tmp//37.2\n" +
            "mns//2\n" +
            "hlh//101101000000000000001010213\n" +
            "••\n" +
            "25/4/2018  **wgt//57.632\n" +
            "tmp//37.76\n" +
            "mns//3\n" +
            "hlh//101102000000000000001010313\n" +
            "••\n" +
            "26/4/2018  **wgt//59.03\n" +
            "tmp//37.8\n" +
            "mns//2\n" +
            "hlh//101102000000000000001010413\n" +
            "••\n" +
            "1/5/2018  **wgt//58.732\n" +
            "tmp//36.7\n" +
            "mns//1\n" +
            "hlh//102101000000000000001010413\n" +
            "••\n" +
            "4/5/2018  **wgt//57.558\n" +
            "tmp//37.145\n" +
            "hlh//102102000000000000001020212\n" +
            "fln//332\n" +
            "••\n" +
            "12/5/2018  **wgt//57.328\n" +
            "tmp//36.945\n" +
            "hlh//103103000000000000001030213\n" +
            "fln//339999\n" +
            "••\n" +
            "13/5/2018  **wgt//56.032\n" +
            "tmp//36.545\n" +
            "hlh//103104000000000000001040214\n" +
            "fln//3320001\n" +
            "••\n" +
            "14/5/2018  **wgt//57.2\n" +
            "tmp//36.599998474121094\n" +
            "hlh//000000000000001000200000000\n" +
            "fln//2048\n" +
            "••\n" +
            "16/5/2018  **wgt//58.2\n" +
            "tmp//37.1094\n" +
            "hlh//000000000000001000200000000\n" +
            "fln//322048\n" +
            "••\n" +
            "20/5/2018  **wgt//56.032\n" +
            "tmp//36.545\n" +
            "hlh//103104000000000000001040214\n" +
            "fln//3320001\n" +
            "••\n" +
            "22/5/2018  **wgt//57.2\n" +
            "tmp//36.59\n" +
            "ovl//90\n" +
            "hlh//000000000000001000200000000\n" +
            "fln//2048\n" +
            "••\n" +
            "25/5/2018  **wgt//57.6\n" +
            "tmp//36.4\n" +
            "hlh//000000000000001000400000000\n" +
            "fln//332048\n" +
            "••\n" +
            "28/5/2018  **wgt//58.4\n" +
            "tmp//36.945\n" +
            "hlh//103103000000000000001030213\n" +
            "fln//339999\n" +
            "••\n" +
            "31/5/2018  **wgt//58.0304\n" +
            "tmp//37.2\n" +
            "mns//1\n" +
            "hlh//101101000000000000001010413\n" +
            "••\n" +
            "1/6/2018  **wgt//57.632\n" +
            "tmp//37.76\n" +
            "mns//2\n" +
            "hlh//101102000000000000001010413\n" +
            "••\n" +
            "4/6/2018  **wgt//58.0304\n" +
            "tmp//37.2\n" +
            "hlh//101101000000000000001010213\n" +
            "••\n" +
            "7/7/2018  **wgt//58.0304\n" +
            "tmp//37.0\n" +
            "hlh//101101000000000000001010213\n" +
            "••\n";

    /**
     * Stores strFromFile through ConceptioDeMente under the file name "today", the same name
     * getData reads dates from. Calling this before getData therefore gives it a fixed data set to
     * list.
     */
    public static void increaseDataBase(Context context){

        ConceptioDeMente.createAndSaveInNewFile(context, "today", strFromFile);
    }


}
