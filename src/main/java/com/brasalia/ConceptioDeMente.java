/*
 * Shared helpers for an Android app: a day-number calendar in which 1/1/1901 is day 1, with
 * converters between "d/m/yyyy" strings and those numbers, and access to app-private files and a
 * public "BrasaLia" folder. Reminders are stored through sqlRemindBase under a date-string key: a
 * day number is turned into that key by getCorrectDate before every lookup or write. Several
 * reminders for one date are joined into one record by addToConceptioCalendar and split back apart
 * by getAllReminds. Static fields such as needDate, reper, modeGraphics, quoPopup,
 * textColorRegular and girl_color are shared by every caller, while the other palette colors
 * belong to each instance. Numeric helpers cover a scaled normal density, exponential smoothing of
 * per-day gender probabilities and locale-independent rounding.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * This class contains constants, ways to work with date...
 */
public class ConceptioDeMente {
	final int requestCode = 0;
	/**
	 * The values 1 to 4 are the choices held in modeGraphics; iMode_nothing (0) means that no
	 * graphic is chosen.
	 */
	static final int iMode_biorhythm=1; // biorithm
	static final int iMode_ovulation=2; // graphic of ovulation
	static final int iMode_Weight=3; // graphic of weight
	static final int iMode_Temperature=4; // graphic of temperature
	/**
	 * monthLong (30) is a unit for the period constants below. Real month lengths come from
	 * getNumberOfDaysInMonth, which gives 28 to 31.
	 */
	static final int monthLong = 30;
	static final int yearLong = 365;
	static final int leapYearLong = 366;
	/**
	 * getDate adds whole years starting at startYear+1, so day 1 is 1/1/1901 and startYear itself
	 * is never counted.
	 */
	static final int startYear = 1900;
	/**
	 * All periods are day counts: periodMain and period are 90, periodBio is 60, periodLong is
	 * 300, and periodBloodRenewal and motherSeasonLong are 1080.
	 */
	static final int periodMain = 3*monthLong;
	static final int period = periodMain;
	static final int periodBio = 2*monthLong;
	static final int periodLong = 10*monthLong;
	static final int periodBloodRenewal = 36*monthLong;
	/**
	 * The age limits are day counts, 26280 and 4380, each reduced by settingsFragment.motherCD.
	 * That value is read when this class is initialized.
	 */
	static final int maxMotherAge = 72*yearLong - settingsFragment.motherCD;
	static final int minMotherAge = 12*yearLong - settingsFragment.motherCD;
	static final int timeToSleep = 2*1000;
	static final int motherSeasonLong = 36*monthLong;

	/**
	 * Not final. Its value at class initialization seeds modeGraphics, so later changes to it do
	 * not change modeGraphics.
	 */
	static int iMode_nothing=0;

	/**
	 * These gender codes are the same 1 and 2 that smoothExp reads from, and writes into, row 2 of
	 * its arrays.
	 */
	static final int girl=2;
	static final int boy=1;

	/**
	 * Static and mutable, starting at one year (365 days); any change is seen by every caller.
	 */
	static int maxTimeLong = yearLong;
	static int needDate = 0; // this date will used for opening calendarFragment
	static int reper = 0; // this date will used for remind

	static int modeGraphics=iMode_nothing; // mode for understanding
	// of what showing in the second screen

    final static String FILENAME = "smth";
    /**
     * Used as the database name, with FILE_TODAY_VERSION, when datesFromFile opens sqlDatabase.
     */
    final static String FILE_TODAY = "today";
	final static int FILE_TODAY_VERSION = 1;
    /**
     * Every sqlRemindBase opened in this class uses this name with FILE_REMIND_VERSION, so all
     * reminder methods share one database.
     */
    final static String FILE_REMIND = "remind";
    /**
     * Read as plain text, line by line, by getValueFromSettingsByMasque.
     */
    final static String FILE_SETTINGS = "settings";
	final static int FILE_REMIND_VERSION = 1;
	/**
	 * Static, so one popup reference and one mode flag are shared across all instances.
	 */
	protected static PopupWindow quoPopup;
	protected static boolean bModeContextPopup = false;

	// 0. if palette not set.. default
	int palette = 0;
	// 01. YELLOW PALETTE
	int deepBackground = R.color.myColorYellowDirty;
	/**
	 * The fields from deepBackground to colorButtonGradient hold color resource ids in the same
	 * order as each palettes row. textColorRegular and girl_color are static, so a palette set on
	 * any instance changes them for all instances.
	 */
	int background = R.color.myColorYellow;
	static int textColorRegular = R.color.myColorBrownLight;
	int textColorTitle = R.color.myColorBrown;
	int boy_color = R.color.myColorBlue;
	static int girl_color = R.color.myColorRed;
	int colorButton = R.color.myColorGreen;
	int colorButtonGradient = R.color.myColorGreenLight;

	/**
	 * Field initializers run in declaration order, so this array takes the yellow values declared
	 * above. For the two static fields it takes whatever value they hold when the instance is
	 * built.
	 */
	int[] colors = {deepBackground, background, textColorRegular, textColorTitle, boy_color, girl_color, colorButton, colorButtonGradient};
	// 02. VIOLET PALETTE (midnight violet)
	// 03. PASTEL PALETTE
	// 04. GREY SILVESTRIS
	int[][] palettes = {
			{R.color.myColorYellowDirty, R.color.myColorYellow, R.color.myColorBrownLight, R.color.myColorBrown, R.color.myColorBlue, R.color.myColorRed, R.color.myColorGreen, R.color.myColorGreenLight},
			{R.color.violet_plus, R.color.violet_light, R.color.myColorVioletDark, R.color.myColorMagentaDark, R.color.myColorBlueDark, R.color.myColorRedDark, R.color.myColorVioletDark, R.color.myColorViolet},
			{R.color.pastel_blue, R.color.pastel_green, R.color.myColorVioletDark, R.color.myColorGreenDark, R.color.myColorBlueBlue, R.color.myColorMagenta, R.color.pastel_red, R.color.pastel_magenta},
			{R.color.silvestris_grey, R.color.silvestris_light_grey, R.color.silvestris_deep_blue, R.color.purple_grey, R.color.myColorBlueLight, R.color.myColorMagenta, R.color.silvestris_deep_blue, R.color.silvestris_grey_blue}

	};

	public ConceptioDeMente() {}

	/**
	 * number must be 0 to 3, the rows of palettes; any other value throws
	 * ArrayIndexOutOfBoundsException. colors then refers to the palettes row itself, not to a
	 * copy, and each named field is reloaded from its slot.
	 */
	void setPalette(int number) {
		palette = number;
		colors = palettes[palette];
		deepBackground = colors[0];
		background = colors[1];
		textColorRegular = colors[2];
		textColorTitle = colors[3];
		boy_color = colors[4];
		girl_color = colors[5];
		colorButton = colors[6];
		colorButtonGradient = colors[7];
	}

    /**
     * Compares month with the localized month names from string resources and returns "1" to "12".
     * Text that matches no name is returned unchanged, and month must not be null because equals
     * is called on it.
     */
    String convertMonth(Context importContext, String month){
    	if (month.equals(importContext.getString(R.string.jan))) month = "1";
    	else 
    	if (month.equals(importContext.getString(R.string.feb))) month = "2";
    	else 
		if (month.equals(importContext.getString(R.string.marth))) month = "3"; 
    	else 
    	if (month.equals(importContext.getString(R.string.apr))) month = "4";
    	else 
    	if (month.equals(importContext.getString(R.string.may))) month = "5";
    	else 
    	if (month.equals(importContext.getString(R.string.jun))) month = "6";
    	else 
    	if (month.equals(importContext.getString(R.string.jul))) month = "7";
    	else 
    	if (month.equals(importContext.getString(R.string.aug))) month = "8";
    	else
    	if (month.equals(importContext.getString(R.string.sept))) month = "9";
    	else 
    	if (month.equals(importContext.getString(R.string.oct))) month = "10";
    	else 
    	if (month.equals(importContext.getString(R.string.nov))) month = "11";
    	else 
    	if (month.equals(importContext.getString(R.string.dec))) month = "12";
    	return month;
	}


    // function for dynamic graphics for all tools
    // with 2 dates - start & end. Number always can be out of [start-end] !!!
 static boolean IsDateInPeriod(int startDate, boolean bStartDayMustInclude, int end, boolean bStopDayMustInclude, int number){
	 // Strictly inside the period, or equal to an endpoint whose flag is set. For example, with
	 // start 10 and end 20, the number 10 counts only when bStartDayMustInclude is true. If start
	 // is after end, only the endpoint matches can succeed.
	 boolean bExist = (startDate<number) && (end>number);
	 // check end dates
	 bExist = bExist || (bStartDayMustInclude && (number==startDate));
	 bExist = bExist || (bStopDayMustInclude && (number==end));
	 return bExist;
	 }

// return date#number
static int getDate(String userDate){
	// Sums the days of every year from 1901 to year-1, then the months of year before month, then
	// day. For example, 5/3/1902 gives 365 + 31 + 28 + 5 = 429 when 1902 is not marked as leap.
	int date=0;
	int year=0;
	int month=0;
	int day=0;
	year = getYear(userDate);
	month = getMonth(userDate);
	day = getDay(userDate);
	// If the year part is 0 (unparsed), this loop never runs and the result counts only months and
	// days.
	for (int number=startYear+1; number<year; number++){
		if (alertKeyboard.isLeapYear(""+number))
			date +=leapYearLong;
		else
			date +=yearLong;
	}
	for (int number=1; number<month; number++){
		date +=getNumberOfDaysInMonth(year, number);
	}
	return date+day;
}
// #number data
static int getDate(Context importContext, EditText et, String strFromExl){
    // The month and day are checked only when an EditText is given. With et null, a malformed
    // string still goes on to getDate(String).
    int date=0;
    int month=0;
    int day=0;

    month = getMonth(strFromExl);
    day = getDay(strFromExl);

    // Returns 0 after showing the error on the field, so callers can treat 0 as a rejected date.
    if ((et!=null) && ((0==month) || (0==day))){
		// activate error message
        et.setError(importContext.getString(R.string.errorDate));
		return 0;
		}

    date = getDate(strFromExl);
    return date;
}
// #number year data
@SuppressLint("ClickableViewAccessibility")
static int getYear(String userDate){
	// Needs at least two '/' characters and takes the text after the last one. "1/2" gives 0,
	// "1/2/" gives 0, and "1/2/x" gives the default.
	int year=0;
	// get number of year from string as day/month/year
	if (-1 != userDate.indexOf('/') && (userDate.indexOf('/') != userDate.lastIndexOf('/'))){ // year is exist
		String strYear = userDate.substring(userDate.lastIndexOf('/')+1);
		if (strYear.length()>0){
			// Used only when the year text is present but not a valid integer.
			year = 2016; /// default year
			try {year = Integer.parseInt(strYear);}
			catch (NumberFormatException e) {}
		}
	}
	return year;
}


	/**
	 * Subtracts year lengths, starting with 1901, until the count reaches zero or below, then
	 * steps back one year. For example, 367 drops to 2 after 1901 and to -363 after 1902, which
	 * gives 1902. 365 gives 1901. Zero or below gives 1900.
	 */
	static int getYear(int number){
		int year = startYear+1;

		while (number>0){
			if (alertKeyboard.isLeapYear(""+year)) 
				number -= leapYearLong;
			else
				number -= yearLong;
			year++;
			}
		year--;
		if (alertKeyboard.isLeapYear(""+year)!=true) 
			number += yearLong;
		else 
			number += leapYearLong;

	return year;
	}
 static String Year(int numberFromExl){
		return getYear(numberFromExl)+"";
		}

 // get month number from userdate string as DD/MM/YYYY
	static int getMonth(String userDate){
	// Takes the text between the first and second '/'. Non-numeric text falls back to 1, and an
	// empty part or a value outside 1..12 gives 0.
	int month=0;
	// get number of month from string as day/month/year
	if (-1 != userDate.indexOf('/') && (userDate.indexOf('/') != userDate.lastIndexOf('/'))){ // month exist
		String strMonth = userDate.substring(userDate.indexOf('/')+1);
		strMonth = strMonth.substring(0, strMonth.indexOf('/'));
		if (strMonth.length()>0){
			month = 1;
			try {month = Integer.parseInt(strMonth);}
			catch (NumberFormatException e) {}
		}
		if ((month<=0) || (12<month)) month = 0;
		}

	return month;
	}
 // #number month
	static int getMonth(int number){
		// The same year reduction as getYear(int). After adding back the last year's length,
		// number is the day of the year, from 1 to 366.
		int month = 1;
		int year = startYear+1;

		while (number>0){
			if (alertKeyboard.isLeapYear(""+year)) 
				number -= leapYearLong;
			else 
				number -= yearLong;
			year++;
		}
		year--;
		if (alertKeyboard.isLeapYear(""+year)!=true) number += yearLong;
		else number += leapYearLong;

		// Walks months until the day of the year is used up, then steps back one month. For
		// example, day 64 of 1902 passes January (33 left) and February (5 left), then goes below
		// zero in March, which gives 3.
		while (number>0){
			number -= getNumberOfDaysInMonth(year, month);
			month++;
		}
		month--;
		number += getNumberOfDaysInMonth(year, month);
		// Reached when the month loop never runs, for inputs at or below zero. Month 0 is then
		// reported as December.
		if (month<=0) month = 12;
	return month;
		}
 static String Month(int number){
		return getMonth(number)+"";
		}

	static int getDaysInMonth(String userDate){
		int month = getMonth(userDate);
		int year = getYear(userDate);
		// Month 0 or any value other than 2, 4, 6, 9 or 11 falls to the last branch and gets 31
		// days.
		int days=30;
		if (2==month){// февраль
		if (alertKeyboard.isLeapYear(""+year)) days = 29;
		else days=28;
	}
		else 
		if ((4==month) || (6==month) || (9==month) || (11==month)) days = monthLong;
		else days = monthLong+1;  
	return days;
	}

	// get day number from string as DD/MM/YYYY
	static int getDay(String userDate){
		// Takes the text before the first '/'. Non-numeric text gives 1, and an empty part or a
		// value outside 1..31 gives 0.
		int day=0;
		// get number of day from string as day/month/year
		if (-1 != userDate.indexOf('/') && (userDate.indexOf('/') != userDate.lastIndexOf('/'))){ // day exist
			String strDay = userDate.substring(0, userDate.indexOf('/'));
			if (strDay.length()>0){
				day = 1;
				try {day = Integer.parseInt(strDay);}
				catch (NumberFormatException e) {}
			}
			if ((day<=0) || (31<day)) day = 0;
		}

    return day;
		}
	// #number day
	static int getDay(int number){
    // Repeats the year and month reduction of getMonth(int). After one month's length is added
    // back, number is the day within that month; for example, 429 gives 5.
    int day = 1;
    int month = 1;
    int year = startYear+1;

		while (number>0){
			if (alertKeyboard.isLeapYear(""+year)) 
				number -= leapYearLong;
			else 
				number -= yearLong;
			year++;
		}
		year--;
		if (alertKeyboard.isLeapYear(""+year)!=true) number += yearLong;
		else number += leapYearLong;

		while (number>0){
			number -= getNumberOfDaysInMonth(year, month);
			month++;
		}
		month--;
		number += getNumberOfDaysInMonth(year, month);
		// Guard for inputs at or below zero. It moves month 0 to December of the previous year, so
		// the day lookup below has a real month.
		if (month<=0){
			year--;
			month = 12;
			}
		day = number;
		// A day at or below zero means the previous month's last day.
		if (day<=0){
			month--;
			day = getNumberOfDaysInMonth(year, month);
		}
	
	return day;
	}
	static String Day(int numberFromExl){
		return getDay(numberFromExl)+"";
		}


	/**
	 * correct date, not correct date&month, year&month month+1
	 * @param numberFromExl number of date
	 * @return correct date of numberFromExl
     */
	static String getCorrectDate(int numberFromExl) {
		// Rebuilds the date from the three day-number converters. It repairs a zero month or day
		// that out-of-range input can produce, and caps a day of 30 or 31 to the month's real
		// length. For example, 367 gives "2/1/1902".
		int year = getYear(numberFromExl);
		int month = getMonth(numberFromExl);
		int day = getDay(numberFromExl);
		if (month == 0) { // there is 0 month
			month = 12;
			year--;
		}
		if (day == 0) { // there is 0 day
			month--;
			day = 31;
		}
		if (month <= 0) { // there is 0 month
			year--;
			month += 12;
		}
		if (31 == day) {
			if (2 == month) {
				if (alertKeyboard.isLeapYear("" + year))
					day = 29;
				else day = 28;
			} else if ((4 == month) || (6 == month) || (9 == month) || (11 == month))
				day = 30;
		} else if (30 == day) {
			if (2 == month) {
				if (alertKeyboard.isLeapYear("" + year))
					day = 29;
				else day = 28;
			}
		}
		// The string has no zero padding and uses the same d/m/yyyy form that getDate(String)
		// parses, so it works as the reminder database key.
		return day + "/" + month + "/" + year;
		}

	static int getNumberOfDaysInMonth(int year, int month){
		// Months outside 1 to 12 fall through the switch and keep 31.
		int iNumberOfDays=31;
		switch (month){
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				iNumberOfDays=31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				iNumberOfDays=30;
				break;
			// February has 29 days only when alertKeyboard.isLeapYear accepts the year.
			case 2:
				if (alertKeyboard.isLeapYear(""+year))
					iNumberOfDays =29;
				else
					iNumberOfDays=28;
				break;
		}
		return iNumberOfDays;
		}

// return date number of last modification of file, -1 if file is empty
@SuppressLint("InlinedApi")
static int getLastModifiedDataForFile(Context importContext, String file){
	// -1 unless openFile returns content, so an empty or unreadable file reports -1 even when it
	// exists.
	int date = -1;
	String strFromFile = openFile(importContext, file, null);
	if ((null != strFromFile) && (strFromFile.length()>0)){

		File aFile = importContext.getFileStreamPath(file);
		
		long timestamp = aFile.lastModified();
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(timestamp);
		// Calendar.MONTH is zero-based, hence the +1; the date is taken in the device's default
		// time zone before being turned into a day number.
		String strDate = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (1 + calendar.get(Calendar.MONTH)) + "/" + calendar.get(Calendar.YEAR);
		date = getDate(strDate);
	}
	return date;
}

    // return content of file, or only the remind block starting with reper
    static String openFile(Context importContext, String fileName, String reper){
    	// string for opening file
    	String strFromFile = "";

    	// Any Throwable, such as a missing file, is printed and "" is returned, because
    	// strFromFile is assigned only after the whole read finishes. The reper parameter shadows
    	// the static field of the same name.
    	try {
          InputStream inputstream = importContext.openFileInput(fileName);
          if ((inputstream != null) ) {
            InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
            BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
            String strLine = "";
            StringBuffer sb = new StringBuffer();
            boolean bNext = false;
            while ((strLine = bufferedreader.readLine()) != null) {
              // readLine strips line breaks, so indexOf("\n"+reper) is always -1. Outside a block,
              // a line is therefore kept only when reper sits at position 0.
              if (null!=reper){
                  int i = strLine.indexOf(reper);
                  if (((-1==i) || (strLine.indexOf("\n"+reper)!=(i-1))) && (!bNext)) continue;
              }
			  if (null!=reper){
				  // When strEndRemind comes after reper, or the line has no reper, the block ends
				  // here and a line that holds reper is cut from reper through the end marker.
				  // Otherwise bNext keeps the following lines in the block.
				  int i = strLine.indexOf(calendarFragment.strEndRemind);
				  if ((-1!=i) && ((i>strLine.indexOf(reper)) || (-1==strLine.indexOf(reper)))) {
					  strLine = (-1 != strLine.indexOf(reper)) ? strLine.substring(strLine.indexOf(reper), i+ calendarFragment.strEndRemind.length()) : strLine;
					  bNext = false;
				  }
				  else bNext = true;
				  }
    		  sb.append(strLine+"\n");
    		  // With a reper, only the first complete block is returned. Without one, every line
    		  // is appended with a trailing "\n".
    		  if ((null!=reper)&&(!bNext)) break;
              }
    		inputstream.close();
    		strFromFile = sb.toString();   
          }
    	}
    	catch (Throwable t) {t.printStackTrace();}
return strFromFile;    	
    }

/**
 * Returns true only when the file exists and openFile returns non-empty text, so an existing empty
 * file counts as absent.
 */
static boolean isExistFile(Context importContext, String path) throws IOException {
    boolean b = false;
    File f = importContext.getFileStreamPath(path);
    if(f.exists()) {
        try
        {
            String s = openFile(importContext, path, null);
            if( null!= s && !s.isEmpty())
                b = true;
        }
        catch(Exception e) {b = false;}
    }

    return b;
}
    // to public folder file
    static void writeToPublicFile(String fileName, String strForUser, String extension){
        try {

        // The "BrasaLia" folder in the public external storage is created when missing. The file
        // is named fileName plus "." plus extension.
        File sdCard = Environment.getExternalStoragePublicDirectory("/BrasaLia/");
            if (!sdCard.exists())
                sdCard.mkdirs();
            File file = new File(sdCard, fileName + "."+extension);
            if(!file.exists())
                file.createNewFile();
            // A FileOutputStream opened without append truncates, so earlier content is replaced.
            // The bytes use the platform default charset.
            FileOutputStream f = new FileOutputStream(file);
            f.write(strForUser.getBytes());
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    // list paths of all public files ending with the pattern
    static List<String> readAllPublicFiles(String fileNamePattern){
        // Returns null, not an empty list, when the folder is missing or empty. A null pattern
        // keeps every file, and a given pattern is matched against the end of the full absolute
        // path.
        List<String> lFiles = null;
        File sdCard = Environment.getExternalStoragePublicDirectory("/BrasaLia/");
        if (sdCard.exists()){
            // read all files
            File[] listFile = sdCard.listFiles();
            if ((null!=listFile) && (listFile.length>0)){
                lFiles = new ArrayList<String>();
                for (int iFile=0;iFile<listFile.length;iFile++){
                    String file=listFile[iFile].getAbsolutePath();
    if ((null==fileNamePattern) || (file.endsWith(fileNamePattern))) lFiles.add(file);
                }
            }
        }
        return lFiles;
    }
    // delete public file with such name and extension
    static boolean deleteExternalFile(Context importContext, String fileName, String extension){
        // The match is on the exact name fileName.extension; a null fileName matches nothing. Only
        // the first match is deleted.
        boolean bOk = false;
        String strExt = "."+extension;
        File sdCard = Environment.getExternalStoragePublicDirectory("/BrasaLia/");
        if (sdCard.exists()){
            File[] listFile = sdCard.listFiles();
            if ((null!=listFile) && (listFile.length>0)){
                for (int iFile=0;iFile<listFile.length;iFile++){
                    String strFile = listFile[iFile].getName();
                    if (strFile.endsWith(strExt)){
                        if ((null!=fileName) && (strFile.equals(fileName+strExt))){
                            // bOk reports that a matching file was found, not whether deleteFile
                            // removed it.
                            bOk=true;
                            deleteFile(importContext, listFile[iFile].getAbsolutePath()); /// delete only file with such name
                            break;
            }
        }
    }
            }
        }
        return bOk;
}
    // delete public files with the extension except that needed
    static void clearAllFilesExcept(Context importContext, String fileNameNoDelete, String extension){
        // Deletes every file with the extension except fileNameNoDelete.extension. A null
        // fileNameNoDelete keeps none of them.
        String strExt = "."+extension;
        File sdCard = Environment.getExternalStoragePublicDirectory("/BrasaLia/");
        if (sdCard.exists()){

            File[] listFile = sdCard.listFiles();
            if ((null!=listFile) && (listFile.length>0)){

                for (int iFile=0;iFile<listFile.length;iFile++){
                    String strFile = listFile[iFile].getName();
                    if (strFile.endsWith(strExt)){
                        if ((null==fileNameNoDelete) || (!strFile.equals(fileNameNoDelete+strExt)))
                            deleteFile(importContext, listFile[iFile].getAbsolutePath());
                    }

                }
            }
        }
    }
    static void deleteFile(Context importContext, String fileName){
    	String strFromFile = openFile(importContext, fileName, null);
    	// openFile returns "" rather than null, so deletion is always attempted. When delete
    	// fails, the file at that path is emptied instead.
    	if (strFromFile!=null){
    		// The name is used as a path as given; the public-folder callers pass absolute paths.
    		File aFile = new File(fileName);
    		if (!aFile.delete()) try {new FileOutputStream(aFile).close();} catch (IOException e) {}
    	}
    }
    // must create file and save str in context.FILE
    static boolean createAndSaveInNewFile(Context importContext, String file, String str){
    	boolean bOk=false;
        FileOutputStream fos;
        try {
          // MODE_PRIVATE replaces any earlier content of the app-private file. An IOException
          // leaves bOk false.
          fos = importContext.openFileOutput(file, Context.MODE_PRIVATE);
          fos.write(str.getBytes());
          fos.close();
          bOk = true;
          } catch (IOException e) {};
	return bOk;
    }
// get created date of file
    static int getDateOfFileCreation(Context importContext, String fileName){
        // get
        File file = importContext.getFileStreamPath(fileName);
        // -1 is returned only when getFileStreamPath gives null. Otherwise the file's modification
        // date is converted, as in getLastModifiedDataForFile.
        int iRes=-1;
        if (file==null)  iRes=-1;
        else {
            // get created date of this file
            long timestamp = file.lastModified();
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.setTimeInMillis(timestamp);
            int iYear = calendar.get(Calendar.YEAR);
            int iMonth = calendar.get(Calendar.MONTH);
            int iDate = calendar.get(Calendar.DAY_OF_MONTH);
            String strDate = iDate + "/" + (iMonth+1) + "/" + iYear;
            iRes = ConceptioDeMente.getDate(strDate);
        }
        return iRes;
    }
// get value from certain masque(str/str/)..   mask//MDC//\n
    static Object getValueFromSettingsByMasque(Context importContext, String strMaskName){
        // Settings lines have the form name//value. The name is matched anywhere in the text, not
        // only at the start of a line.
        Object obj = null;
        String strFile = openFile(importContext, FILE_SETTINGS, null);
        if ((null!=strFile)&&(strFile.length()>0)&&(-1!=strFile.lastIndexOf(strMaskName+"//"))){
            int iReper = strFile.lastIndexOf(strMaskName+"//");
            while ((iReper>=0)&&('\n'!=strFile.charAt(iReper)))
                iReper--;
            // Cuts after the first occurrence of name//, even though the presence check above used
            // the last one.
            strFile = strFile.substring(strFile.indexOf(strMaskName+"//")+(strMaskName+"//").length());
            // Returns the text up to the next line break as a String; for "mask//MDC//" that is
            // "MDC//". Without a following "\n", the result stays null.
            if (-1 != strFile.indexOf("\n"))
                obj = strFile.substring(0, strFile.indexOf("\n"));
        }
        return obj;
    }
    static Remind getRemind(Context importContext, int number){
        // The day number becomes the d/m/yyyy key under which reminders are stored. An
        // SQLiteException from the lookup gives null, and the base is closed in either case.
        String strDate = getCorrectDate(number);
        sqlRemindBase remindBase=new sqlRemindBase(importContext, FILE_REMIND, null, FILE_REMIND_VERSION);
        //get remind
        Remind remind = null;
        try {
            remind = remindBase.findRemind("date", strDate);
        } catch (SQLiteException e){}
        remindBase.close();
        return remind;
    }
    // check content 2 per exist, trimming to it
    static boolean checkRemindDataBase(Context importContext, int iDate, String strReminder){
        // A null strReminder counts as present. Otherwise both texts are compared after
        // getClearString trims them.
        boolean bExist = true;
        if (strReminder != null){
            Remind remind = getRemind(importContext, iDate);
            String stringData1 = (null==remind) ? null : getClearString(remind.getRemind());
            String stringData2 = getClearString(strReminder);
            // Fails when no record exists, when the stored text is empty, or when the trimmed
            // texts differ.
            if ((null==stringData1) || (!(remind.getRemind().toString().length()>0))||(!stringData1.equals(stringData2))) bExist = false;

        }
        return bExist;
    }
    // get all separate reminds of the date, null if there is no remind
    static List<String> getAllReminds(Context importContext, int iDate){
        // Returns null when the date has no record, and a list, possibly empty, when one exists.
        // Unlike getRemind, this lookup does not catch SQLiteException.
        List<String> lstReminds = new ArrayList<String>();
        String strDate = getCorrectDate(iDate);
        sqlRemindBase remindBase=new sqlRemindBase(importContext, FILE_REMIND, null, FILE_REMIND_VERSION);
        //get remind
        Remind remind = remindBase.findRemind("date", strDate);
        remindBase.close();
        if (null != remind){
            String strRemind = remind.getRemind();
            String strOneRemind;
            // Splits on a line break followed by strStartOfRemind, the separator that
            // addToConceptioCalendar writes. For example, A, separator, B, separator, A gives [A,
            // B].
            while (-1 != strRemind.indexOf("\n"+calendarFragment.strStartOfRemind)){
                strOneRemind = strRemind.substring(0, strRemind.indexOf("\n"+calendarFragment.strStartOfRemind));
                strRemind = strRemind.substring(strRemind.indexOf("\n"+ calendarFragment.strStartOfRemind)+1+calendarFragment.strStartOfRemind.length());
                // Empty pieces and repeats are skipped, so each reminder text appears once.
                if ((null==strOneRemind) || (0==strOneRemind.length()) || (lstReminds.contains(strOneRemind))) continue;
                lstReminds.add(strOneRemind);
            }
            if ((null!=strRemind) && (strRemind.length()>0) && (!lstReminds.contains(strRemind)))
                lstReminds.add(strRemind);
            return lstReminds;
        }
        return null;
    }
    /**
     *  save in new remind to database
     */
    static boolean saveToConceptioCalendar(Context importContext, String strReminder, int iDate){
        // Overwrites the record for the date with strReminder alone, unlike
        // addToConceptioCalendar, which merges. It returns true whenever strReminder is not null.
        boolean bAdd = false;
        if (strReminder != null){
            String strDate = getCorrectDate(iDate);
            if (strDate != null){
                sqlRemindBase remindBase=new sqlRemindBase(importContext, FILE_REMIND, null, FILE_REMIND_VERSION);
                // The id comes from sqlRemindBase.getIdFromReminder on the reminder text.
                long lId = sqlRemindBase.getIdFromReminder(strReminder);
                Remind remind = new Remind(-1, strDate, strReminder, lId);
                remindBase.updateRemind(remind);
                remindBase.close();
                bAdd = true;
            }
        }
        return bAdd;
    }
    // save remind
    static boolean addToConceptioCalendar(Context importContext, String strReminder, int iDate){
        // Merges the new text into any stored record for the date. Adding the same reminder twice
        // leaves the record unchanged.
        boolean bAdd = false;
        if (strReminder != null){
            String strDate = getCorrectDate(iDate);
            if (strDate != null){
                sqlRemindBase remindBase=new sqlRemindBase(importContext, FILE_REMIND, null, FILE_REMIND_VERSION);
                String strToSave = strReminder;
                Remind remindOld = remindBase.findRemind("date", strDate);
                // If the old text already contains the new one, the old text is kept. If the new
                // text contains the old one, the new text replaces it. Otherwise the two are
                // joined with the separator that getAllReminds splits on.
                if ((remindOld!=null) && (remindOld.getRemind().length()>0)){
                    String strOld = remindOld.getRemind();
                    if (!strOld.contains(strReminder)){
                        strToSave = strReminder.contains(strOld) ? strReminder : strOld+"\n"+calendarFragment.strStartOfRemind+strReminder;
                    }
                    else strToSave = strOld;
                }
                Remind remind = new Remind(-1, strDate, strToSave, sqlRemindBase.getIdFromReminder(strToSave));
                remindBase.updateRemind(remind);
                remindBase.close();
                bAdd = true;
            }
        }
        return bAdd;
    }

    /**
     * get dates for mark in readings calendar
     */
    static int[] datesFromFile(Context importContext, String fileName){
        // Only FILE_TODAY and FILE_REMIND are read; any other name gives null. Each value in the
        // "date" column must be a d/m/yyyy String.
        int[] iDates = null;
        List<Object> lstValues = null;
        if (FILE_TODAY.equals(fileName)){
            sqlDatabase db = new sqlDatabase(importContext, fileName, null, FILE_TODAY_VERSION);
            lstValues = db.getValuesFromColumn("date");
            db.close();
        }
        else
        if (FILE_REMIND.equals(fileName)){
            sqlRemindBase remindBase=new sqlRemindBase(importContext, fileName, null, FILE_REMIND_VERSION);
            lstValues = remindBase.getValuesFromColumn("date");
            remindBase.close();
        }

        // An empty column also gives null rather than an empty array.
        if ((null!=lstValues) && (lstValues.size()>0)){
            iDates = new int[lstValues.size()];
            for (int iDate=0;iDate<lstValues.size();iDate++)
                iDates[iDate] = getDate((String) lstValues.get(iDate));
        }
        // The day numbers are sorted ascending, so callers get dates in calendar order.
        if (null!=iDates) Arrays.sort(iDates);
        return iDates;
    }
    /* getClearString(String stringToClear)
    * 	- clear from ' ' symbols, clear from new string \n symbols.
    * 	- used for reminders
    *
    * */
    static String getClearString(String stringToClear){
        // Each pass strips one character type from one end: leading spaces, then leading line
        // breaks, then the same at the tail. So "\n A" becomes " A", and a space left after the
        // line breaks stays.
        if (null!=stringToClear && stringToClear.length()>0){
            while (stringToClear.length()>0 && ' ' == stringToClear.charAt(0))
                stringToClear = stringToClear.substring(1);
            while (stringToClear.length()>0 && '\n' == stringToClear.charAt(0))
                stringToClear = stringToClear.substring(1);
            while (stringToClear.length()>0 && ' ' == stringToClear.charAt(stringToClear.length()-1))
                stringToClear = stringToClear.substring(0, stringToClear.length()-1);
            while (stringToClear.length()>0 && '\n' == stringToClear.charAt(stringToClear.length()-1))
                stringToClear = stringToClear.substring(0, stringToClear.length()-1);
        }
        return stringToClear;
    }
    /**
     * Normal density with the given mean and variance, scaled by 100; variance must be positive.
     * With x = mean and variance = 1 the result is 100/sqrt(2*pi), about 39.9.
     */
    static float Gauss(float x, float variance, float mean){
        float density = 0;
        // For example, with mean 0, variance 1 and x = 1, the exponent is -0.5, and the result is
        // about 39.9 × 0.607 ≈ 24.2.
        double smth = Math.pow((x-mean),2);
        double eFrom = (-1)*((smth)/(2*variance));
        smth = Math.pow(2.71828, eFrom);
        double res = (1/(Math.sqrt(variance)*Math.sqrt(2*Math.PI)))*smth;
        density = (float) (res*100);
        return density;
    }

    /* [0][] = day
    * [1][] = exponentially smoothed probability of the selected gender
    * [2][] = gender (boy/girl)
    *
    */
    static float[][] smoothExp(float[][] dia, int iGender){
        // building dia boy & dia girl !!!
        float expData = 0.3f;
        // dia needs at least three rows of equal length. Row 0 holds days, row 1 a probability in
        // percent, and row 2 the gender code the probability refers to.
        float[][] diaBoy = new float[3][dia[0].length];
        float[][] diaGirl=new float[3][dia[0].length];
        for (int i=0; i<diaBoy[0].length;i++){
            diaBoy[0][i] = diaGirl[0][i] = dia[0][i];
            diaBoy[2][i] = 1;
            diaGirl[2][i] = 2;
            // Both views are built for each day. The other gender gets the complement 100 - p, so
            // 70 for a boy becomes 30 for a girl.
            if (1==dia[2][i]){// boy probability
                diaBoy[1][i] = dia[1][i];
                diaGirl[1][i] = 100 - dia[1][i];
            }
            else
            if (2==dia[2][i]){// girl probability
                diaBoy[1][i] = 100 - dia[1][i];
                diaGirl[1][i] = dia[1][i];
            }
            else{
                // A code other than 1 or 2 gives both genders 50.
                diaBoy[1][i] = diaGirl[1][i] = 50; // gender is not defined
            }
        }

        float[][] smoothed = new float[3][dia[0].length];

        // The girl view is chosen only for iGender == girl; any other value gets the boy view.
        diaGirl = (iGender == girl) ? diaGirl : diaBoy; // select array that needed

        // building smoothed dia array

        for (int i=0; i<diaGirl[0].length;i++){
            smoothed[0][i] = diaGirl[0][i];
            smoothed[2][i] = diaGirl[2][i];

            if (i==0){ // before was not data
                smoothed[1][i] = diaGirl[1][i];
            }
            else { // next data
                // Smoothing factor 0.3, and each result is cut to a whole number. For inputs 100,
                // 0, 100 this gives 100, 70, then (int)(30 + 49) = 79.
                smoothed[1][i] = (int) (expData * diaGirl[1][i] + (1f - expData) * smoothed[1][i - 1]);
            }

        }
        return smoothed;
    }

    static String rounding(float number) {
        // One decimal with DecimalFormat's default HALF_EVEN rounding, so 2.25f gives "2.2". Whole
        // values have no decimal part, so 3.0f gives "3".
        DecimalFormat dFormat = new DecimalFormat("#.#");
        String strResult = dFormat.format(number);
        int index = strResult.indexOf('.');
        if (-1 == index) index = strResult.indexOf(',');
        // Only the first separator is replaced, which turns a locale decimal comma into '.', for
        // example "2,2" into "2.2".
        if (-1 != index) strResult = strResult.substring(0, index)+"."+strResult.substring(index+1);
        return strResult;
    }

    static String roundDecimals(double number, int comma){
        if (0.0 == number) return "0"; // to avoid 0.00 and restore 0.0 -> 0
        // comma is the number of decimals; for 2 the pattern is "#.##". A comma of zero or less
        // leaves "#.", which is turned into "#" to round to a whole number.
        String strFormat = "#.";
        for (int iN=1; iN<=comma; iN++) strFormat+="#";
        strFormat = strFormat.endsWith(".") ? "#" : strFormat;
        DecimalFormat  decimalFormat = new DecimalFormat(strFormat);
        try{
            // Double.valueOf turns the formatted text back into a double, so whole results come
            // back with ".0": 2.996 with comma 2 gives "3.0". A decimal comma from the locale is
            // turned into a dot first, so the rounding does not depend on the locale.
            return ""+ Double.valueOf(decimalFormat.format(number).replace(',', '.'));
        }
        catch (NumberFormatException e){
        }
        // The fallback cuts the plain string form after comma digits instead of rounding, so 2.996
        // with 2 gives "2.99".
        String strNumber=""+number;
        if ((-1!=strNumber.indexOf('.')) && (strNumber.length()>(strNumber.indexOf('.')+comma+1)))
            strNumber = strNumber.substring(0, strNumber.indexOf('.') + comma+1);
        if (strNumber.endsWith(".")) strNumber = strNumber.substring(0, strNumber.length()-1);
        return strNumber;
    }


    static float rounding(double number, int comma){
        // Parses roundDecimals's text back to a float, so 2.996 with 2 gives 3.0f. If the text
        // cannot be parsed, the plain cast of the input is returned.
        String strNumber = roundDecimals(number, comma);
        float numResult;
        try{numResult = (float) Double.parseDouble(strNumber);}
        catch (NumberFormatException e){
            numResult = (float) number;
        }
        return numResult;
    }

}
