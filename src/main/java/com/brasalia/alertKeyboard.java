/*
 * Provides static helpers for a custom on-screen keyboard and date entry. editViewKeyboard builds
 * a cryptoKeyboard on a KeyboardView for an EditText, cases copies a list into an array, and
 * isLeapYear and getError check years and day counts. iMode and keyboard hold the last mode and
 * keyboard built, shared by all callers.
 */
package com.brasalia;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.Locale;

public class alertKeyboard {
	static int iDay = 0;
	static int iMonth = 1;
	static int iYear = 2;
	static int iDate = 4;
	static int iPrs = 5;
	static int iText = 6;
	static int iMode = -1;
	private static cryptoKeyboard keyboard = null;
//=============
	protected void finalize() throws Throwable {
		System.gc();//invoke garbage collector manually
	    super.finalize();
	}

/**
 * Text mode (iText) uses the full layout and the multi-line setup; every other mode uses the date
 * layout. A Russian default locale switches to the cyrillic layout. view must be an EditText, or
 * the casts throw ClassCastException.
 */
static cryptoKeyboard 	editViewKeyboard(Context context, View view, final KeyboardView kView, int mode) {
		iMode = mode;
		int idXml = R.xml.total_keyboard;
		if (alertKeyboard.iText != iMode)
			idXml = R.xml.date;
		keyboard = new cryptoKeyboard(context, kView, idXml);
		int inputType = ((EditText)view).getInputType();
		if (InputType.TYPE_TEXT_FLAG_MULTI_LINE == inputType || (alertKeyboard.iText == iMode))
			keyboard.prepareKeyboardToMultiLine();
		if ("ru".equals(Locale.getDefault().getLanguage()))
			keyboard.keyboardUpdate(R.xml.cyrillic, view);
		keyboard.registerEditText(-1, (EditText)view);
		return keyboard;
	}
	
	/**
	 * Returns null, not an empty array, for a null or empty list.
	 */
	static String[] cases(List<String> variants) {
		String[] strCases = null;
		if (null != variants && !variants.isEmpty()){
			strCases = new String[variants.size()];
			for (int i = 0; i < variants.size(); i++)
				strCases[i] = variants.get(i);
		}
		return strCases;
	}
	
	/**
	 * Two-digit years below 20 become 20xx, 20 to 99 become 19xx, and 100 to 199 map to 2000 to
	 * 2099. For example, "105" becomes 2005. Divisibility is tested by comparing each quotient
	 * with its integer part: 1900 fails the 400 test and is not leap, while "24" becomes 2024 and
	 * is leap. Unparsable text gives false.
	 */
	static boolean isLeapYear(String strYear) {
		boolean leap = false;
		if (strYear != null && strYear.length() > 0){
			double year = 0.0;
			try {
				year = Double.parseDouble(strYear);
				if (100 > year){
					if (20 > year)
						year = year + 2000;
					else
						year = year + 1900;
				} else if (200 > year)
					year = year - 100 + 2000;
				if (0 == year / 4 - (int)(year / 4))
					if (0 == year / 100 - (int)(year / 100))
						if (0 == year / 400 - (int)(year / 400)) 
							leap = true;
						else
							leap = false;
				else
					leap = true;
				else leap = false;
		
			} catch (Throwable e) {}
		}			
		return leap;
	}
	
	/**
	 * Returns null when count is a possible day of month: up to 29 for February in any year, 30
	 * for April, June, September and November, and 31 otherwise, including months above 12. A
	 * month of 0 or less, or a count over 31, returns the errorDate string.
	 */
	static String getError(Context context, int count, int month){
		String strError = context.getString(R.string.errorDate);
		if (0 < month && 31 >= count){
			if (2 == month) {
				if (29 >= count)
					strError = null;
			} else if ((4 == month) || (6 == month) 
									|| (9 == month) || (11 == month)){
				if (30 >= count)
					strError = null;
			} else if (31 >= count)
				strError = null;
		}
		return strError;
	}

}
