/*
 * Serves as the click listener for date EditTexts such as the mother's birthday and
 * last-menstruation fields. A click disables the field and opens a Holo-light DatePickerDialog.
 * The dialog is seeded from the field's text or from settingsFragment dates, and its range runs
 * from 1 January of minYear to settingsFragment.currentDate or the end of maxYear. onDateSet
 * validates the pick. An accepted date is written to the field as "d/m/yyyy", pushed to
 * settingsFragment and unlocks tab paging. The edited field, date parts, context and year bounds
 * are static, so every instance shares them.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class QuiDatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	/**
	 * The constructor and onClick overwrite these statics, so the most recent constructor's
	 * context and the most recently clicked field apply to all instances.
	 */
	private static EditText mainEditText = null;	
	/**
	 * Numeric form of the current date from ConceptioDeMente.getDate; setDateFromEditText copies
	 * the date parts only when this is positive.
	 */
	int date = 0;
	private static int year = 0;
	private static int month = 0;
	private static int day = 0;
	private static Context datePickerContext = null;
	private static int maxYear = 2200;
	private static int minYear = 1901;
	private DatePickerDialog dpd = null;
	

	
	@Override
	@SuppressLint("InflateParams")
	public void onClick(View v){
		dialogs.clearHint(v);
		// This must run before the dialog is built, because the DatePickerDialog constructor takes
		// year, month and day as its initial selection.
		setDateFromEditText(v);
		// The field stays disabled until onDateSet or the cancel listener enables it again. Any
		// dialog still showing from an earlier click is dismissed first.
		mainEditText.setEnabled(false);
		if ((null != dpd) && dpd.isShowing()){
			dpd.dismiss();
			dpd = null;
		}
		
		dpd =  new DatePickerDialog(datePickerContext, AlertDialog.THEME_HOLO_LIGHT, this, year, month, day);
		int colorId = R.color.myColorYellowDirty;
		dpd.getDatePicker().setBackgroundResource(colorId);
		dpd.getDatePicker().setCalendarViewShown(false);
		// For every field except last menstruation, the picker's first touchable child is clicked
		// programmatically as soon as the dialog is built.
		if (R.id.etLastMenstruation != mainEditText.getId()){
				dpd.getDatePicker().getTouchables().get(0).performClick();
		}
		TextView tvTitle = new TextView(datePickerContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvTitle.setLayoutParams(params);
		tvTitle.setPadding(10, 10, 10, 10);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);
		tvTitle.setText(getTitle());
		tvTitle.setBackgroundResource(R.color.myColorBlueBlue);
		dpd.setCustomTitle(tvTitle);
		String strDateFinish = null;
		// The upper bound is the day of settingsFragment.currentDate when that is positive;
		// otherwise it is the last day of December of maxYear, built as a string and split back
		// into parts below.
		if (0 < settingsFragment.currentDate) 
			strDateFinish = ConceptioDeMente.getCorrectDate(settingsFragment.currentDate);
		else
			strDateFinish = "31/12/" + maxYear;
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, hence the -1 on the parsed month.
		calendar.set(ConceptioDeMente.getYear(strDateFinish), ConceptioDeMente.getMonth(strDateFinish) - 1, 
																	ConceptioDeMente.getDay(strDateFinish));
		// An IllegalArgumentException from either bound setter is swallowed, so the dialog still
		// opens.
		try{
			dpd.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS );
			dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis());
		}	
		catch (IllegalArgumentException e) {}
		// The same Calendar is reused for the lower bound. set(year, month, day) keeps the time of
		// day from getInstance, so both bounds carry the current clock time.
		String strDateStart = "1/1/" + minYear;
		calendar.set(ConceptioDeMente.getYear(strDateStart), ConceptioDeMente.getMonth(strDateStart) - 1, 
				ConceptioDeMente.getDay(strDateStart));
		try{
			dpd.getDatePicker().setMinDate(calendar.getTimeInMillis());
		}	
		catch (IllegalArgumentException e) {}
		dpd.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog){
				// On cancel, the field's existing text is parsed again and settingsFragment
				// recomputes. If no mother's birthday is stored while that field is being edited,
				// tab paging is disabled and the swipe direction set to NONE. The field is
				// re-enabled either way.
				dpd.dismiss();
				setDateFromEditText(mainEditText);
				settingsFragment.setDates(datePickerContext, mainEditText);
				settingsFragment.reset(datePickerContext);
				if ((0 >= settingsFragment.motherBD) && 
						(R.id.etMotherBirthDay == mainEditText.getId())){
					TabsPager.tabsViewPager.setPagingEnabled(false);
					TabsPager.tabsViewPager.direction = immovingViewPager.SwipeDirection.NONE;	
				}
				 mainEditText.setEnabled(true);
			}
		});			
		dpd.show();
		 // These calls follow show() because the dialog's buttons are created only when it is
		 // first shown.
		 dpd.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(colorId);
		 dpd.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(colorId);
	}

	
	//=============== Don't change!!! ================
	private void setDateFromEditText(View view){
			mainEditText = (EditText)view;
		date = 0;
		String strDate = mainEditText.getText().toString();
		String strDefault = "1/1/1990";
		if (null == strDate || strDate.length() <= 0){
			switch (mainEditText.getId()){
			case R.id.etMotherBirthDay:	if (0 < settingsFragment.motherBD)
									strDate = ConceptioDeMente.getCorrectDate(settingsFragment.motherBD);
								else
									strDate = strDefault;
								break;
			case R.id.etLastMenstruation:	if ((0 < settingsFragment.lastMenstruation) && (0 < settingsFragment.currentDate))
										strDate = ConceptioDeMente.getCorrectDate(settingsFragment.currentDate);
									else
										strDate = ConceptioDeMente.getCorrectDate(settingsFragment.currentDate);
								break;
			default:							strDate = ConceptioDeMente.getCorrectDate(settingsFragment.currentDate);
								break;
			}
		}	
		date = ConceptioDeMente.getDate(strDate);
		if (0 < date) {
			day = ConceptioDeMente.getDay(strDate);
			month = ConceptioDeMente.getMonth(strDate) - 1;
			year = ConceptioDeMente.getYear(strDate);
		}
	}

	//-----------------------------------------
	private String getTitle(){
		String strTitle = null;
		if (mainEditText != null) {
			if (R.id.etMotherBirthDay == mainEditText.getId())
				strTitle = datePickerContext.getString(R.string.motherBirthDay);
			else if (R.id.etLastMenstruation == mainEditText.getId())
				strTitle = datePickerContext.getString(R.string.lastMenstruation);
		}
		return strTitle;
	}
	//-----------------------------------------
	@Override
	public void onDateSet(DatePicker view, int anYear, int aMonth, int aDay) {
		String strError = null;
		// The field picked here: opening the next picker below points mainEditText at that one.
		EditText pickedEditText = mainEditText;
		day = aDay;
		month = aMonth;
		year = anYear;
		String strDate = day + "/" + (month + 1) + "/" + year;
		int value = ConceptioDeMente.getDate(strDate); 
		date = value;
		// A last-menstruation date after calendarFragment.NOW is refused. The error is set on the
		// field and shown as a toast over it, and the field's text is left unchanged.
		if (settingsFragment.etLastMenstruation == mainEditText){
			if (calendarFragment.NOW < value)
				strError = datePickerContext.getString(R.string.notForFuture);
		}
		if (null == strError) {
			String strDoubt = null;
			// For the birthday field, a pick where currentDate minus the chosen value is below
			// ConceptioDeMente.minMotherAge is not stored. The message appends minMotherAge
			// divided by yearLong, rounded.
			if (	(settingsFragment.etMotherBirthDay == mainEditText) &&
					(ConceptioDeMente.minMotherAge > (settingsFragment.currentDate - value)))
				strDoubt = datePickerContext.getString(R.string.minAge) + " " +
																Math.round(ConceptioDeMente.minMotherAge / ConceptioDeMente.yearLong);					 
			if (null != strDoubt){
				TabsPager.messageAbout(datePickerContext, null, (null == strDoubt)? null:new SpannableStringBuilder(strDoubt), null);
				mainEditText.setError(strDoubt);
			} else {	
				mainEditText.setError(null);
				mainEditText.setText(strDate);
				settingsFragment.setDates(datePickerContext, mainEditText);
				settingsFragment.reset(datePickerContext);
				// The last-menstruation click happens only on the first run, after a birthday is
				// accepted, when no last menstruation is stored yet.
				if (TabsPager.bFirstTime && (R.id.etMotherBirthDay == mainEditText.getId())
						&& (0 >= settingsFragment.lastMenstruation) && (null != settingsFragment.etLastMenstruation))
					settingsFragment.etLastMenstruation.performClick();
				// Paging is unlocked only on an accepted date; both error paths leave it as it
				// was.
				TabsPager.tabsViewPager.setPagingEnabled(true);
				TabsPager.tabsViewPager.direction = immovingViewPager.SwipeDirection.BOTH;
			}
		} else {
			mainEditText.setError(strError);
			try{
				new MyToast(datePickerContext, strError, Toast.LENGTH_LONG).MakeToast(mainEditText);
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
		} 	
		 pickedEditText.setEnabled(true);
	}
	//-------------------------------------------
	public QuiDatePicker(Context context) {
		// Each construction replaces the shared context. When NOW is positive, maxYear becomes its
		// year, which caps the fallback upper bound in onClick.
		datePickerContext = context;
		if (0 < calendarFragment.NOW)
			maxYear = ConceptioDeMente.getYear(calendarFragment.NOW);
	}
}
