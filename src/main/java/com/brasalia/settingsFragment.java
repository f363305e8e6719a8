/*
 * Edits and stores the user's profile for the cycle calendar: birth date, last menstruation, cycle
 * duration and period, weight and unit, diary mode, and reminder settings. Every value lives in a
 * static field, so the static helpers and other fragments can read and change it without an
 * instance. The views that onCreateView binds are null-checked before use. onCreateView wires each
 * control to update its field and then call saveSettings or reset. reset calls
 * setVisibilityForFlyButton, which uses checkChangeSettings to compare the fields with the
 * "settings" file and shows a save button while they differ. That button's onSaveClickListener
 * saves the fields and may rewrite menstruation and ovulation marks through clearAllMenstrualInfo,
 * unconditionalScript or the recount dialog.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The fields are static, so a second instance or a recreated view shares and overwrites the same
 * state, and static methods act on whichever views the last onCreateView bound.
 */
@SuppressLint("NewApi")
public class settingsFragment extends Fragment  {
	
	// controlled fields
	static EditText etLastMenstruation;
	/**
	 * Bound by onCreateView; setData and checkCorrectData treat a null value here as "views not
	 * built yet".
	 */
	static EditText etMotherBirthDay;
	static TextView tvMenstrualDuration;
	static TextView tvPeriod;
	static TextView tvMenstruation;
	static LinearLayout layoutDuration;
	static LinearLayout layoutPeriod;
	static LinearLayout layoutMenstruation;
	
	/**
	 * Private because only the reminder toggle changes its visibility; it is hidden whenever
	 * bModeRemind is false.
	 */
	private static CheckBox checkBoxSound;
	private static CheckBox checkBoxVibr;
	static CheckBox checkBoxRemind;
	Activity activity;
	static CheckBox checkBoxDiary;
	private RadioGroup rgWeight = null;
	
	/**
	 * Diary and reminder flags default to true; saveSettings writes them only when false, so a
	 * missing key reads as on.
	 */
	static boolean bModeDiary = true;
	static boolean bModeRemind = true;
	private static TextView time;
	
	/**
	 * Reminder time from a 24-hour TimePickerDialog, so hour is 0–23 and minute is 0–59.
	 */
	static int hour = 0;
	static int minute = 0;
	/**
	 * Non-null only while setVisibilityForFlyButton has found unsaved changes; reset to null when
	 * it removes the button.
	 */
	static ImageButton floatButton = null;
	private static Button cntrlButton = null;
	
	/**
	 * Integer dates, where 0 means unknown. setDates sets motherCD to motherBD plus
	 * ConceptioDeMente.minMotherAge, and motherCD > 0 enables the last-menstruation field.
	 */
	static int motherBD = 0;  
	static int	motherCD = 0;  
	/**
	 * pregnancy holds a start date and pregnancy_finished an end date; saveSettings writes pfn
	 * only when pregnancy is non-zero and not -1.
	 */
	static int 	pregnancy = 0; 
	static int 	pregnancy_finished = 0; 
	/**
	 * 0 means no menopause date; reset hides the menstrual section once this date is on or before
	 * the calendar's current date.
	 */
	static int menopause = 0; 
	/**
	 * Kept between 30 and 150 by the seek bar mapping; saveSettings writes it as a float, for
	 * example "60.0".
	 */
	static float 	weight = 60f; 
	/**
	 * Created in onCreateView; reset, checkChangeSettings and the save dialog use them without
	 * null checks, so they assume the view was built.
	 */
	static NumberPicker npDuration = null; 
	static NumberPicker npPeriod = null; 
	
	/**
	 * First day of the latest cycle as an integer date, 0 if unknown; the other cycle fields use
	 * the same scale.
	 */
	static int lastMenstruation = 0; 
	/**
	 * Duration picker bounds; the listener ignores values outside 1–14.
	 */
	static int menstrualDuration = 4;
	static int menstrualPeriod = 28; 
	static int minQuantityMDays = 1; 
	static int maxQuantityMDays = 14; 

	/**
	 * Period picker bounds; onSaveClickListener also uses maxPeriod as the gap that signals
	 * menopause.
	 */
	static int minPeriod = 20; 
	static int maxPeriod = 50; 
	
	static boolean bSound = true;
	static boolean bVibration = true;
	
	/**
	 * Cycle values in effect before the latest edit. setDates fills prevMData, recount uses these
	 * values to undo or redraw old marks, and checkChangeSettings compares them with the pmd, pmp
	 * and plm keys.
	 */
	static int prevMData = 0; 
	static int prevMDuration = 0;
	static int prevMPeriod = 0; 

	/**
	 * Today's integer date, computed in onCreateView from the device calendar; 0 until then, which
	 * makes checkTimeLong do nothing.
	 */
	static int currentDate = 0; 
	/**
	 * Root view of the latest onCreateView; setVisibilityForFlyButton returns at once while this
	 * is null.
	 */
	static 	private View mainView = null; 

	private static TextView tvWoman = null; 
	/**
	 * Integer date when the settings file was last modified. The pickers are editable only when it
	 * equals currentDate; on other days they show their value as text.
	 */
	static int dateCreation = 0;
	
	/**
	 * Context of the container passed to onCreateView; listeners and static helpers reuse it after
	 * the view is built.
	 */
	private static Context settingsContext = null;
	
/* empty constructor */
	public settingsFragment() {}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {

	// With no container the view is returned unwired, so the static view fields keep whatever an
	// earlier call bound.
	mainView = inflater.inflate(R.layout.settings, container, false);
	if (null == container) return (mainView);
	settingsContext = container.getContext();
	// The activity comes from dialogs.unwrap, not from getActivity(), and is used later to set the
	// window's soft-input mode.
	activity = dialogs.unwrap(settingsContext);
	tvWoman = (TextView) mainView.findViewById(R.id.tvWoman);
	// get current date
    Calendar calendar = Calendar.getInstance( TimeZone.getDefault() );
    // Calendar.MONTH is zero-based, so the date string adds 1; March gives 2 + 1 = 3 in the
    // "day/month/year" text that getDate parses.
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    
    // create current calendar by current time zone
    calendar.set( year, month, day);
	// current date
    currentDate = ConceptioDeMente.getDate(settingsContext, null, "" + day + "/" + (month + 1) + "/" + year);

	try {
		// Old records are pruned before any view is filled; an IOException is only logged, and the
		// view is still built.
		checkTimeLong(settingsContext);
	} catch (IOException e2) {
		e2.printStackTrace();
	}

	etMotherBirthDay = (EditText) mainView.findViewById(R.id.etMotherBirthDay);
		
	// Both date fields open QuiDatePicker on click instead of typing, so the keyboard is hidden
	// for them.
	InputMethodManager imm = (InputMethodManager)settingsContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(etMotherBirthDay.getWindowToken(), 0);
	etMotherBirthDay.setOnClickListener(new QuiDatePicker(settingsContext));
	
	layoutMenstruation = (LinearLayout) mainView.findViewById(R.id.layoutMenstruation);
	etLastMenstruation = (EditText) mainView.findViewById(R.id.etLastMenstruation);
	imm = (InputMethodManager)settingsContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(etLastMenstruation.getWindowToken(), 0);
	etLastMenstruation.setOnClickListener(new QuiDatePicker(settingsContext));
	
	tvMenstruation = (TextView) mainView.findViewById(R.id.tvMenstruation);

	// Read before the pickers are configured, because their editability depends on whether the
	// file was modified today.
	dateCreation = ConceptioDeMente.getLastModifiedDataForFile(settingsContext, "settings");
	layoutDuration = (LinearLayout) mainView.findViewById(R.id.layoutDuration);
	tvMenstrualDuration = (TextView) mainView.findViewById(R.id.tvMenstrualDuration);
	
	npDuration = (NumberPicker) mainView.findViewById(R.id.numberPickerDuration);
	npDuration.setOnValueChangedListener(onValueChangedDurationListener);
	// Max and min are set before setValue, so the value is placed inside the 1–14 range. Saving is
	// disabled through the parent so that restored parent state does not overwrite the picker's
	// own saved value.
	npDuration.setMaxValue(maxQuantityMDays);
	npDuration.setMinValue(minQuantityMDays);
	npDuration.setValue(menstrualDuration);
	npDuration.setSaveFromParentEnabled(false);
	npDuration.setSaveEnabled(true);
	// On other days the picker is hidden and the label shows the stored value on a second line,
	// for example "duration\n4".
	if(dateCreation == currentDate) {
		npDuration.setVisibility(View.VISIBLE);
		npDuration.setEnabled(true);
		tvMenstrualDuration.setText(settingsContext.getString(R.string.duration));
	} else {
		npDuration.setVisibility(View.GONE);
		npDuration.setEnabled(false);
		tvMenstrualDuration.setText(settingsContext.getString(R.string.duration) + "\n" + menstrualDuration);
	}
	tvMenstrualDuration.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the label only re-enables the picker on the day of the last save; otherwise
			// it explains that the value is calculated.
			if(dateCreation == currentDate) npDuration.setEnabled(true); 
			else {
				npDuration.setEnabled(false); 
				TabsPager.messageAbout(settingsContext, null, new SpannableStringBuilder(settingsContext.getString(R.string.value_is_calculated)), null);
			}
		}
	});

	layoutPeriod = (LinearLayout) mainView.findViewById(R.id.layoutPeriod);
	tvPeriod = (TextView) mainView.findViewById(R.id.tvPeriod);
	npPeriod = (NumberPicker) mainView.findViewById(R.id.numberPickerPeriod);
	npPeriod.setOnValueChangedListener(onValueChangedPeriodListener);
	npPeriod.setMaxValue(maxPeriod);
	npPeriod.setMinValue(minPeriod);
	npPeriod.setValue(menstrualPeriod);
	npPeriod.setSaveFromParentEnabled(false);
	npPeriod.setSaveEnabled(true);
	// Disabled first; the branch below enables it again only when the settings file was modified
	// today.
	npPeriod.setEnabled(false);
	if(dateCreation == currentDate) {
		npPeriod.setVisibility(View.VISIBLE);
		npPeriod.setEnabled(true);
		tvPeriod.setText(settingsContext.getString(R.string.period));
	} else {
		npPeriod.setVisibility(View.GONE);
		npPeriod.setEnabled(false);
		tvPeriod.setText(settingsContext.getString(R.string.period) + "\n" + menstrualPeriod);
	}
	tvPeriod.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(dateCreation == currentDate) npPeriod.setEnabled(true); 
			else {
				npPeriod.setEnabled(false); 
				TabsPager.messageAbout(settingsContext, null, new SpannableStringBuilder(settingsContext.getString(R.string.value_is_calculated)), null);
			}
		}
	});


	TextView tvWeight = (TextView) mainView.findViewById(R.id.tvWeight);
	tvWeight.setText(getScriptWeight(settingsContext));
	
	SeekBar sb = (SeekBar)mainView.findViewById(R.id.seekBarWeight);

	// 120 steps map to 30–150; a weight of 60 gives progress 30, and progress 45 maps back to 75.
	sb.setMax(120);  // 30 - 150 kg
	sb.setProgress((int) weight - 30);
	// onProgressChanged updates weight and the label on every step, but the save button check and
	// the file write happen only in onStopTrackingTouch, once per drag.
	sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			tvWeight.setText(getScriptWeight(settingsContext));
			settingsFragment.setVisibilityForFlyButton(settingsContext, false);
			saveSettings(settingsContext);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			weight = (float)progress + 30f;
			tvWeight.setText(getScriptWeight(settingsContext));
		}
	});
	
   rgWeight = (RadioGroup) mainView.findViewById(R.id.rgWeight);
   // mode_weights 1 selects lb, 2 selects st, and any other value selects kg; the listener below
   // maps back the same way.
   rgWeight.check(1 == feelingFragment.mode_weights ? R.id.lb : (2 == feelingFragment.mode_weights ? R.id.st : R.id.kg));
   rgWeight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
		@Override
		public void onCheckedChanged(RadioGroup rg, int checkedItem) {
			switch(checkedItem) {
				case R.id.lb:
					feelingFragment.mode_weights = 1;
					break;
				case R.id.st:
					feelingFragment.mode_weights = 2;
					break;
				default:
					feelingFragment.mode_weights = 0;
					break;
			}

			tvWeight.setText(getScriptWeight(settingsContext));
			settingsFragment.setVisibilityForFlyButton(settingsContext, false);
			saveSettings(settingsContext);
		}
		});

	// The check state is set before the listener is attached, so restoring it does not rewrite the
	// file or touch the tabs.
	checkBoxDiary = (CheckBox) mainView.findViewById(R.id.health_diary);
	checkBoxDiary.setChecked(bModeDiary);
	checkBoxDiary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton checkedButton, boolean bChecked) {
			bModeDiary = bChecked;
			int index;
			if(!bModeDiary) {
				// The tabs for feelingFragment and healthFragment are disabled or enabled
				// together. Each index is checked against the pager's child count before
				// getChildAt, because indexForVisibleFragment can return an index with no child
				// yet, or a negative index.
				index = TabsPager.mTabsAdapter.indexForVisibleFragment("feelingFragment");
				if(0 <= index) if(TabsPager.tabsViewPager.getChildCount() > index) TabsPager.tabsViewPager.getChildAt(index).setEnabled(false);
				TabsPager.changeBackgroundDisabledTab(settingsContext, TabsPager.feelingTab);
				
				index = TabsPager.mTabsAdapter.indexForVisibleFragment("healthFragment");
				if(0 <= index) if(TabsPager.tabsViewPager.getChildCount() > index) TabsPager.tabsViewPager.getChildAt(index).setEnabled(false);
				TabsPager.changeBackgroundDisabledTab(settingsContext, TabsPager.healthTab);
			} else {
				index = TabsPager.mTabsAdapter.indexForVisibleFragment("feelingFragment");
				if(0 <= index) if(TabsPager.tabsViewPager.getChildCount() > index) TabsPager.tabsViewPager.getChildAt(index).setEnabled(true);
				TabsPager.changeBackgroundEnabledTab(settingsContext, TabsPager.feelingTab);

				index = TabsPager.mTabsAdapter.indexForVisibleFragment("healthFragment");
				if(0 <= index) if(TabsPager.tabsViewPager.getChildCount() > index) TabsPager.tabsViewPager.getChildAt(index).setEnabled(true);
				TabsPager.changeBackgroundEnabledTab(settingsContext, TabsPager.healthTab);

			}
			String strText = settingsContext.getString(R.string.health_diary) + " ";
			// Turning the diary back on resets the feeling and health fragments so they reload.
			// The chart is reset after saving, and only when its tab exists.
			if(bModeDiary) {
				checkBoxDiary.setText(strText + settingsContext.getString(R.string.keep));
				feelingFragment.reset(settingsContext);
				healthFragment.reset(settingsContext, null);
			} else {
				checkBoxDiary.setText(strText + settingsContext.getString(R.string.not_keep));
			}
	    	saveSettings(settingsContext);
			if(TabsPager.checkTabs(settingsContext, "chartFragment")) chartFragment.reset(settingsContext);
		}
	});
	
	checkBoxRemind = (CheckBox) mainView.findViewById(R.id.reminder_service);
	// Restored before the listener is attached. checkBoxSound, checkBoxVibr and time are bound
	// later in this method, which is safe because the listener only runs on a later user change.
	checkBoxRemind.setChecked(bModeRemind);
	checkBoxRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton checkedButton, boolean bChecked) {
			bModeRemind = bChecked;
			if(bModeRemind) {
				checkBoxRemind.setText(settingsContext.getString(R.string.reminder_service_enabled));
			} else {
				checkBoxRemind.setText(settingsContext.getString(R.string.reminder_service_disabled));
			}
			checkBoxSound.setVisibility((bModeRemind ? View.VISIBLE : View.GONE));
			checkBoxVibr.setVisibility((bModeRemind ? View.VISIBLE : View.GONE));
			time.setVisibility((bModeRemind ? View.VISIBLE : View.GONE));
			saveSettings(settingsContext);
		}
	});

	checkBoxSound = (CheckBox) mainView.findViewById(R.id.sound);
	checkBoxSound.setVisibility((bModeRemind ? View.VISIBLE : View.GONE));
	checkBoxSound.setChecked(bSound);
	checkBoxSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton checkedButton, boolean bChecked) {
			bSound = bChecked;
			// A beep or a 50 ms vibration previews the option only when it is switched on.
			if(bSound) 	dialogs.Beep(settingsContext);
			saveSettings(settingsContext);
	     }
	});

	checkBoxVibr = (CheckBox) mainView.findViewById(R.id.vibration);
	checkBoxVibr.setVisibility((bModeRemind ? View.VISIBLE : View.GONE));
	checkBoxVibr.setChecked(bVibration);
	checkBoxVibr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton checkedButton, boolean bChecked) {
			bVibration = bChecked;
			if(bVibration) {
				Vibrator mVibrator = (Vibrator) settingsContext.getSystemService(Context.VIBRATOR_SERVICE);
        		mVibrator.vibrate(50);	
			}
			saveSettings(settingsContext);
	     }
	});

	time = (TextView) mainView.findViewById(R.id.time);
	time.setVisibility((bModeRemind ? View.VISIBLE : View.GONE));
	// Minutes below 10 get a leading zero, so hour 9 and minute 5 read "9.05".
	time.setText(settingsContext.getString(R.string.time) + ": " + hour + "." + (10 > minute ? "0" : "") + minute);
	time.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			time.setText(settingsContext.getString(R.string.time) + ": " + hour + "." + (10 > minute ? "0" : "") + minute);
	        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( settingsContext, R.style.TimePickerDialogStyle);   
	        // The dialog starts at the stored time. After a new time is chosen, the time is saved
	        // and wakeupService is started; FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach
	        // the app's components even while the app is in the stopped state.
	        TimePickerDialog timeDialog = new TimePickerDialog(contextThemeWrapper,new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker v, int selectedHour, int selectedMinute) {
				hour = selectedHour; minute = selectedMinute;
				time.setText(settingsContext.getString(R.string.time) + ": " + hour + "." + (10 > minute ? "0" : "") + minute);
		    	saveSettings(settingsContext);
				Intent intent = new Intent( v.getContext(), wakeupService.class);
		    	intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				dialogs.unwrap(v.getContext()).startService(intent);
			}
			}, hour, minute,true);
			timeDialog.setIcon(R.drawable.ic_clock);
			timeDialog.show();
		}
	});
	// With no birth date yet, the date picker opens at once, because most other settings depend on
	// that date.
	if(motherBD <= 0) if(null != etMotherBirthDay) etMotherBirthDay.performClick();

	// Marks this instance as loaded so that setUserVisibleHint does not run reset a second time.
	isFragmentLoaded = true;
	settingsFragment.setVisibilityForFlyButton(settingsContext, false);
	
	activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
	// Fills the fields and decides section and button visibility only after every view above is
	// bound.
	reset(settingsContext);
	return mainView;
}

	@Override
	protected void finalize() throws Throwable {
		System.gc();
		super.finalize(); 
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Instance field, set only by onCreateView and setUserVisibleHint. It makes the visibility
	 * hint reset at most once, and only after a context is known.
	 */
	private boolean isFragmentLoaded = false;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    
	    if (isVisibleToUser && !isFragmentLoaded && settingsContext != null) {
	    	reset(settingsContext);
	    	isFragmentLoaded = true;
	    }
	}
	
	/**
	 * The menstrual section is shown when a birth date exists and menopause is unset or later than
	 * the calendar's current date. Duration and period also need a known last menstruation.
	 * Example: motherBD > 0, menopause 0, lastMenstruation 0 shows the date field but hides both
	 * pickers. The method finishes by re-checking unsaved changes for the save button.
	 */
	static void reset(Context context) {
		
		setData(context);

		if(null != tvWoman) tvWoman.setVisibility(View.VISIBLE);
		int visibilityForMenstrual;
	
		// Only layoutMenstruation is null-checked; the layouts, pickers and labels used below are
		// bound together with it in onCreateView, so they are assumed to be non-null here too.
		if(null != layoutMenstruation) {
			if(motherBD > 0 && (0 >= menopause || menopause > calendarFragment.currentDate))
				visibilityForMenstrual = View.VISIBLE; 
			else
				visibilityForMenstrual = View.GONE; 
			
			layoutMenstruation.setVisibility(visibilityForMenstrual);
			if(null != tvMenstruation) tvMenstruation.setVisibility(visibilityForMenstrual);
		
			// duration and period are shown only when the last menstruation is known
			if(View.VISIBLE == visibilityForMenstrual && 0 < lastMenstruation) visibilityForMenstrual = View.VISIBLE; else visibilityForMenstrual = View.GONE;
			layoutDuration.setVisibility(visibilityForMenstrual);
			layoutPeriod.setVisibility(visibilityForMenstrual);

			if(View.VISIBLE == visibilityForMenstrual) {
				// The pickers are editable on the first run or on the day the settings file was
				// last written; otherwise each label shows its value as text.
				if(TabsPager.bFirstTime || currentDate == dateCreation) 
				{
					npDuration.setVisibility(View.VISIBLE);
					npDuration.setEnabled(true);
					npPeriod.setVisibility(View.VISIBLE);
					npPeriod.setEnabled(true);
					tvMenstrualDuration.setText(context.getString(R.string.duration));
					tvPeriod.setText(context.getString(R.string.period));
				} else {
					npDuration.setVisibility(View.GONE);
					npDuration.setEnabled(false);
					npPeriod.setVisibility(View.GONE);
					npPeriod.setEnabled(false);
					tvMenstrualDuration.setText(context.getString(R.string.duration) + "\n" + menstrualDuration);
					tvPeriod.setText(context.getString(R.string.period) + "\n" + menstrualPeriod);
				}
			} else {
				npDuration.setVisibility(View.GONE);
				npPeriod.setVisibility(View.GONE);
			}
		}
	
		String strText;
		if(null != checkBoxDiary) {
			strText = context.getString(R.string.health_diary) + " ";
			if(bModeDiary) {
				checkBoxDiary.setText(strText + context.getString(R.string.keep));
			} else {
				checkBoxDiary.setText(strText + context.getString(R.string.not_keep));
			}
		}
		
		if(null != checkBoxRemind) {
			if(bModeRemind) {
				checkBoxRemind.setText(context.getString(R.string.reminder_service_enabled));
			} else {
				checkBoxRemind.setText(context.getString(R.string.reminder_service_disabled));
			}
		}


		settingsFragment.setVisibilityForFlyButton(context, false);
		
	}
	
	
	
	/**
	 * Changes take effect immediately but are not saved here. reset calls
	 * setVisibilityForFlyButton, which sees the difference from the file and shows the save
	 * button. The calendar is reloaded only when a birth date exists and the calendar fragment
	 * already exists.
	 */
	NumberPicker.OnValueChangeListener onValueChangedDurationListener = new NumberPicker.OnValueChangeListener()
	{
	
		@Override
		public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
			Context context = numberPicker.getContext();
			settingsFragment.menstrualDuration = numberPicker.getValue();
			if(minQuantityMDays <= settingsFragment.menstrualDuration && maxQuantityMDays >= settingsFragment.menstrualDuration) {
				if(0 < motherBD) {
					calendarFragment cFragment = (calendarFragment) TabsPager.getExistFragment("calendarFragment");
					if(null != cFragment) {
						try {
							calendarFragment.load(context);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				reset(context);
				return;
			} 
		}
	};

	/**
	 * Works like the duration listener, for the 20–50 range. Out-of-range values still change
	 * menstrualPeriod but trigger no reload or reset.
	 */
	NumberPicker.OnValueChangeListener onValueChangedPeriodListener = new NumberPicker.OnValueChangeListener()
	{
	
		@Override
		public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
			settingsFragment.menstrualPeriod = numberPicker.getValue();
			Context context = numberPicker.getContext();
			if(minPeriod <= settingsFragment.menstrualPeriod && maxPeriod >= settingsFragment.menstrualPeriod) {

				if(0 < motherBD) {
					calendarFragment cFragment = (calendarFragment) TabsPager.getExistFragment("calendarFragment");
					if(null != cFragment) {
						try {
							calendarFragment.load(context);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
				reset(context);
				return;
			} 
		}
	};
		
	
	/**
	 * Deletes "today" entries and reminders older than currentDate minus
	 * ConceptioDeMente.maxTimeLong. Both loops stop at the first date newer than the cutoff, so
	 * they rely on the date lists being in ascending order. Example: with currentDate 500 and
	 * maxTimeLong 100, "today" entries dated 400 or earlier are removed, but only reminders before
	 * 400.
	 */
	void checkTimeLong(Context context) throws IOException {
		if(0 < currentDate) {
			int[] dates = calendarFragment.dates;

			// The cached calendar dates are used only when they hold more than one value;
			// otherwise the list is read from the file.
			if(null == dates || !(1 < dates.length)) {
				dates = ConceptioDeMente.datesFromFile(context, "today");
			}
			if(null != dates && 0 < dates.length) {
				for(int i = 0;i < dates.length && (dates[i] <= currentDate - ConceptioDeMente.maxTimeLong); i++) {
					String strDate = ConceptioDeMente.getCorrectDate(dates[i]);
					// A database helper is opened and closed for each date deleted.
					sqlDatabase db = new sqlDatabase(context, "today", null, ConceptioDeMente.FILE_TODAY_VERSION);
					Entry entry = db.findEntry("date", strDate);
					if(null != entry) {
						db.deleteEntry(entry);
					}
					db.close();
				}
				
			}

			dates = ConceptioDeMente.datesFromFile(context, "remind");
			if(null != dates && 0 < dates.length) {
				for(int i = 0;i < dates.length && (dates[i] < currentDate - ConceptioDeMente.maxTimeLong); i++) {
					String strDate = ConceptioDeMente.getCorrectDate(dates[i]);
					sqlRemindBase remindBase = new sqlRemindBase(context, "remind", null, ConceptioDeMente.FILE_REMIND_VERSION);
					Remind remind = remindBase.findRemind("date", strDate);
					if(null != remind) {
						remindBase.deleteRemind(remind);
					}
					remindBase.close();
				}
				
			}
		
		}
	
	}

	String getScriptWeight(Context context) {
		// The weight is formatted by feelingFragment.getValue, which receives the stored weight
		// and the fragment's current unit mode.
		return context.getString(R.string.weight_question) + "\n" + feelingFragment.getValue(context, weight);
	}


	/**
	 * Builds a new button on each call with fixed id 1414 and tag "fab". The default listener has
	 * no changed view; setVisibilityForFlyButton replaces it when it knows which field changed.
	 */
	private static ImageButton getFloatButton(Context context) {
		int idFloatButton = 1414;
		ImageButton newFloatButton  = new ImageButton(context);
		newFloatButton.setBackgroundResource(R.drawable.action_button_oval);
		newFloatButton.setImageResource(R.drawable.ic_save);
		newFloatButton.setContentDescription(context.getString(R.string.done));
		newFloatButton.setOnClickListener(new onSaveClickListener(context, null));
		newFloatButton.setId(idFloatButton );
		newFloatButton.setTag("fab"); 

		return newFloatButton;
		
	}

	/**
	 * Returns true only when a birth date is set and either the views are not built or the
	 * birth-date field shows no error.
	 */
	static boolean checkCorrectData() {
		boolean result = false;
		if(0 < motherBD) if(null == etMotherBirthDay) result = true; else
		if(0 < motherBD && null == etMotherBirthDay.getError()) result = true;
	  
		return result;
	}
	/**
	 * Returns whole years by integer division by ConceptioDeMente.yearLong; a gap of 2.5 yearLong
	 * gives 2. An unknown birth date (0 or less) yields 25.
	 */
	static int getAgeInYears(int birthdate) {
		if(0 >= birthdate) return 25;
		return (currentDate - birthdate) / ConceptioDeMente.yearLong;
	}

	/**
	 * Fills the two date fields from the fields, or shows the hint when a value is 0. Only
	 * etMotherBirthDay is null-checked; etLastMenstruation is bound alongside it.
	 */
	static void setData(Context context) {
		if(null != etMotherBirthDay) {
			if(0 < motherBD) { 
				etMotherBirthDay.setText(ConceptioDeMente.getCorrectDate(motherBD));
				// When motherCD lies after today and a last menstruation is known, motherCD is
				// pulled back to that date, which keeps the last-menstruation field enabled.
				if(motherCD > currentDate && lastMenstruation > 0) motherCD = lastMenstruation;
			} else {
				etMotherBirthDay.setHint(context.getString(R.string.date_hint));
			}
			if(0 < lastMenstruation) { 
				etLastMenstruation.setText(ConceptioDeMente.getCorrectDate(lastMenstruation));
			} else  {
				etLastMenstruation.setHint(context.getString(R.string.date_hint));
			}
			etLastMenstruation.setEnabled(0 < motherCD);
		}	
	 }

	/**
	 * Collects cycle data into text and opens it in exView. Ovulation is estimated at cycle start
	 * plus half the period, for example 28 / 2 = 14 days after the start. The previous cycle falls
	 * back to menstrualPeriod when prevMPeriod is 0.
	 */
	void report(Context context, String s) {                       
		String text = s + "\n" + "prevMData = " + " " + ConceptioDeMente.getCorrectDate(prevMData);
		text += "\n" + " lastMenstruation =  " + ConceptioDeMente.getCorrectDate(lastMenstruation);
		text += "\n"; 
		if(0 < prevMData) {
			for(int i = prevMData; i < prevMData + prevMDuration; i++) {
				int intensity = healthFragment.getMenstruationIntensity(context, i);
				if(0 != intensity) text += "\t\n" + ConceptioDeMente.getCorrectDate(i) + " intensity = " + intensity; 
			}
			int period = prevMPeriod;
			if(0 >= period) period = menstrualPeriod;
			int dPrevO = prevMData + period / 2;
			int probability = healthFragment.getLastOvulationDate(context, dPrevO);
			if(0 < probability) {
				float prs = ovulationFragment.getOvulationPossibility(context, dPrevO);
				text += "\n" + " previous Ovulation = " + ConceptioDeMente.getCorrectDate(dPrevO) + " probability = " + prs;
			}
		}
		if(0 < lastMenstruation) {
			for(int i = lastMenstruation; i < lastMenstruation + menstrualDuration; i++) {
				int intensity = healthFragment.getMenstruationIntensity(context, i);
				if(0 != intensity) text += "\t\n" + ConceptioDeMente.getCorrectDate(i) + " intensity = " + intensity; 
			}
			int dO = lastMenstruation + menstrualPeriod / 2;
			int probability = healthFragment.getLastOvulationDate(context, dO);
			if(0 < probability) {
				float prs = ovulationFragment.getOvulationPossibility(context, dO);
				text += "\n" + " Ovulation = " + ConceptioDeMente.getCorrectDate(dO) + " probability = " + prs;
			}
		}
		text += "\n" + "  prevMPeriod =  " + prevMPeriod; 
		text += "\n" + " menstrualPeriod =  " + menstrualPeriod; 
		text += "\n" + ""; 
		text += "\n" + " prevMDuration =  " + prevMDuration; 
		text += "\n" + " menstrualDuration =  " + menstrualDuration; 

		Intent intent = new Intent(context, exView.class);
		intent.putExtra("button", true);
		intent.putExtra("text", text);
        context.startActivity(intent);
		
	}

	/**
	 * Parses the field's text: text with '/' goes through getDate, other non-empty text is read as
	 * an integer date, and text that fails to parse falls back to calendarFragment.NOW. Empty or
	 * non-EditText input leaves the date at 0, which clears the field it targets.
	 */
	static void setDates(Context context, View etDate) {
		if(null == etDate) return;
		int id;
		id = etDate.getId();
	 	String strDate = null;
	 	
	 	if(etDate instanceof EditText) {
	 		strDate = ((EditText)etDate).getText().toString();
	 	} 
	 	int date = 0;
	    
	 	if(strDate != null && -1 != strDate.indexOf('/')) {
	 		date = ConceptioDeMente.getDate(strDate);
	 	} else {
	 		if(strDate != null && strDate.length() > 0) {
	 			try {
	 				date = Integer.parseInt(strDate);
	 			} catch(NumberFormatException e) {
	 				date = calendarFragment.NOW;   
	 			}
	 		}
	 	}
	 	switch(id) {
	 	case R.id.etMotherBirthDay: 
	 		motherBD = date; motherCD = ConceptioDeMente.minMotherAge + date;
			etLastMenstruation.setEnabled(0 < motherCD);
	 		break;
	 	// The old last menstruation moves to prevMData before being replaced, which gives recount
	 	// and checkChangeSettings the earlier value to compare with.
	 	case R.id.etLastMenstruation: if(prevMData != lastMenstruation) prevMData = lastMenstruation;
	 								lastMenstruation = date; 
	 								settingsFragment.reset(context);
	 		break;
	 	default:
	 		break;
	 	}
	}
	
	/**
	 * Nothing is written until a birth date exists. Each line is "key//value". Zero values are
	 * left out, but for the reminder's hour and minute, and the booleans are written only when
	 * false, as 0, so a missing key means true.
	 */
	static void saveSettings(Context context) {
		if(0 < motherBD) {
			String strFile = "";
			if(0 < motherBD) {
				strFile += "mbd" + "//" + ConceptioDeMente.getCorrectDate(motherBD) + "\n";
			}
			
			if(0 < lastMenstruation) {
				strFile += "lm" + "//" + ConceptioDeMente.getCorrectDate(lastMenstruation) + "\n";
			}
	
			if(0 < menstrualDuration) {
				strFile += "md" + "//" + menstrualDuration + "\n";
			}
	
			if(0 < menstrualPeriod) {
				strFile += "mp" + "//" + menstrualPeriod + "\n";
			}
		
			if(0 < prevMData) {
				strFile += "plm" + "//" + ConceptioDeMente.getCorrectDate(prevMData) + "\n";
			}
	
			if(0 < prevMDuration) {
				strFile += "pmd" + "//" + prevMDuration + "\n";
			}
	
			if(0 < prevMPeriod) {
				strFile += "pmp" + "//" + prevMPeriod + "\n";
			}
			
			// Unit modes are written only when they fall in their known ranges, 0–2 for weight and
			// 0–1 for temperature.
			if(	0 <= feelingFragment.mode_weights &&
					2 >= feelingFragment.mode_weights) {
				strFile += "mwg" + "//" + feelingFragment.mode_weights + "\n";
			}
	
			if(	0 <= feelingFragment.mode_temperature &&
					1 >= feelingFragment.mode_temperature) {
				strFile += "mtm" + "//" + feelingFragment.mode_temperature + "\n";
			}
			
			if(0 != pregnancy) {
				strFile += "prg" + "//" + pregnancy + "\n";
				if(0 != pregnancy_finished && -1 != pregnancy) 
					strFile += "pfn" + "//" + pregnancy_finished + "\n";
		
			}

			if(0 != menopause) strFile += "mps" + "//" + menopause + "\n";
				
			if(0f < weight) {
				strFile += "wgt" + "//" + weight + "\n";
			}

			if(!bModeDiary) {
				strFile += "dir" + "//" + 0 + "\n";  // boolean
			}

			if(!bModeRemind) {
				strFile += "rmd" + "//" + 0 + "\n";  // boolean
			} else {
				if(!bSound) strFile += "snd" + "//" + 0 + "\n";  // boolean
				if(!bVibration) strFile += "vbr" + "//" + 0 + "\n";  // boolean
	
				// The sound, vibration and time keys are written only while the reminder is on.
				if(0 <= hour) {
					strFile += "hur" + "//" + hour + "\n"; 
				}
	
				if(0 <= minute) {
					strFile += "mnt" + "//" + minute + "\n";
				}
	
			}
			// The whole file is rewritten with the built text on each save.
			if(strFile.length() > 0) ConceptioDeMente.createAndSaveInNewFile(context, "settings", strFile);
		}
		// Runs even without a birth date: the calendar's current entry takes the new weight when
		// the calendar is showing today.
		if(null != calendarFragment.entryCurrent) if(calendarFragment.currentDate == currentDate) {
			calendarFragment.entryCurrent.setWeight(weight);
		}
	}
	

	/**
	 * Marks projected cycles from lastMenstruation up to NOW, stepping by menstrualPeriod. All
	 * three values must be positive, or a period of 0 would never advance the loop. Days without
	 * intensity get "mns" 1, and cycle start plus period/2 gets "ovl" 25 when it has no
	 * probability. Example: last 100, period 28, duration 4, NOW 160 marks days 100–103, 128–131
	 * and 156–159, with ovulation on 114 and 142; 170 is past NOW.
	 */
	static void unconditionalScript(Context context) {
		if(0 < lastMenstruation && 0 < menstrualPeriod && 0 < menstrualDuration) {
			
		    for(int i = lastMenstruation; i <= calendarFragment.NOW; i += menstrualPeriod) {
		    	for(int j = i; j <= calendarFragment.NOW && j < i + menstrualDuration; j++) {
					int intensity = healthFragment.getMenstruationIntensity(context, j);
		    		if(0 >= intensity)
						healthFragment.changeTodayDataByMasque(context, j, "mns", 1);
		    		healthFragment.menstruation = 1;
		    	}
		    	int dateOvulation = i + menstrualPeriod / 2;
		    	if(dateOvulation <= calendarFragment.NOW) {
					int probability = healthFragment.getOvulationProbability(context, dateOvulation);
		    		if(0 >= probability) { 
		    			try {
		    			healthFragment.changeTodayDataByMasque(context, dateOvulation, "ovl", 25);
		    			} catch(Exception e) {}
		    		}
		    	}
		    }
		    calendarFragment.dates = ConceptioDeMente.datesFromFile(context, "today");

		}
	}

	/**
	 * For each date from startDate to NOW, marks menstruation on [lastMenstruation,
	 * lastMenstruation + menstrualDuration) and ovulation 90 on the single day lastMenstruation +
	 * menstrualPeriod/2. It clears both marks on every other date in that range. Example: last
	 * 100, duration 4, period 28 marks days 100–103 and ovulation on day 114.
	 */
	static void clearAllMenstrualInfo(Context context, int startDate) {
		int intensity;
		int ovulation;
		int newIntensity;
		int newOvulation;
		sqlDatabase db = null;
		for(int i = startDate; i <= calendarFragment.NOW; i++) {
			if(ConceptioDeMente.IsDateInPeriod(lastMenstruation, true, lastMenstruation + menstrualDuration, false, i))
				intensity = 1;
			else intensity = 0;

			ovulation = healthFragment.getOvulationProbability(context, i);
			if(ConceptioDeMente.IsDateInPeriod(lastMenstruation + menstrualPeriod / 2, true, lastMenstruation + menstrualPeriod / 2 + 1, false, i)) {
				if(0 >= ovulation) ovulation = 90;
			} else if(0 < ovulation)  ovulation = 0;
			// if have new arrangement of dates
			if(null == db) db = new sqlDatabase(context, "today", null, ConceptioDeMente.FILE_TODAY_VERSION);
			Entry entryFromBase = db.findEntry("date", ConceptioDeMente.getCorrectDate(i));
			// Dates with no row are written through changeTodayDataByMasque. Existing rows are
			// copied, changed and passed to updateEntry with id -1.
			if(null == entryFromBase) {
				healthFragment.changeTodayDataByMasque(context, i, "mns", intensity);
				healthFragment.changeTodayDataByMasque(context, i, "ovl", ovulation);
			} else {
				Entry entry = entryFromBase.copyEntry();
				newIntensity = healthFragment.getMenstruationIntensity(context, i);
				if(ConceptioDeMente.IsDateInPeriod(lastMenstruation, true, lastMenstruation + menstrualDuration, false, i)) {
					if(0 >= newIntensity) newIntensity = 1;
				} else
					if(0 < newIntensity) newIntensity = 0;

				entry.setMnsIntensity(newIntensity);
				newOvulation = healthFragment.getOvulationProbability(context, i);
				if(ConceptioDeMente.IsDateInPeriod(lastMenstruation + menstrualPeriod / 2, true, lastMenstruation + menstrualPeriod / 2 + 1, false, i)) {
					if(0 >= newOvulation) newOvulation = 90;
				} else 
					if(0 < newOvulation)  newOvulation = 0;
				
				entry.setOvlIntensity(newOvulation);
				entry.setId(-1);
				db.updateEntry(entry);
			}
		}
		if(null != db)  db.close();
	}

	/**
	 * Returns false, with nothing shown, when there is no previous cycle, nothing changed, or the
	 * start moved by a full period or more. lastMenstruation is advanced to the latest cycle start
	 * not after NOW before the user confirms: with last 100, period 28, NOW 160 it becomes 156.
	 * Returns true only when a change summary exists and the dialog is shown.
	 */
	static boolean recount(Context context) {
		if(0 >= prevMData) return false;
		if(lastMenstruation == prevMData && menstrualPeriod == prevMPeriod && menstrualDuration == prevMDuration) return false;
		int delta = lastMenstruation - prevMData;
		if(0 > delta) delta *= -1;
		if(delta >= menstrualPeriod) return false;
		
		int [] dates = calendarFragment.dates;

		if(null == dates || !(1 < dates.length)) {
			dates = ConceptioDeMente.datesFromFile(context, "today");
		}
		if(null != dates && 0 < dates.length) {
		    int lm =  lastMenstruation;
		    while(lastMenstruation + menstrualPeriod <= calendarFragment.NOW) lastMenstruation += menstrualPeriod;
			String strMessage = context.getString(R.string.confitrm_changing);
			String strChanges = "";
			if(0 < prevMData && prevMData != lastMenstruation) { 
				if(lm != lastMenstruation)
				strChanges += context.getString(R.string.lastMenstruation) + " (" + context.getString(R.string.estimate) + ") " + ConceptioDeMente.getCorrectDate(lm) + " -> " + ConceptioDeMente.getCorrectDate(lastMenstruation) + "\n";
				strChanges += context.getString(R.string.proximate) + " " + context.getString(R.string.firstDay) + " " + ConceptioDeMente.getCorrectDate(prevMData) + " -> " + ConceptioDeMente.getCorrectDate(lastMenstruation);
				strChanges += "\n\t";
			}
			// Each line of the summary appears only when the matching previous value is set and
			// differs from the current one.
			if(0 < prevMPeriod && prevMPeriod != menstrualPeriod) {
				strChanges += context.getString(R.string.next_date) + " " + context.getString(R.string.firstDay) + " " + ConceptioDeMente.getCorrectDate(lastMenstruation + menstrualPeriod);
				strChanges += "\n\t";
			}
			if(0 < prevMDuration && prevMDuration != menstrualDuration) {
				// Uses the singular day word for 1, the day_s form for 2–4, and day_5_s for 5 or
				// more.
				strChanges += context.getString(R.string.duration_m_cycle) + " " + menstrualDuration + " " 
					+ ( 1 == menstrualDuration ? context.getString(R.string.day) : (5 >  menstrualDuration ? context.getString(R.string.day_s) : context.getString(R.string.day_5_s)));
			}
			if(0 < strChanges.length()) {
				strMessage += ":\n" + context.getString(R.string.menstruation) + "\n\t"; 
			
				strMessage += strChanges;
			
			AlertDialog.Builder builder = dialogs.dialogCrypto(context, null, new SpannableStringBuilder(strMessage), 
							dialogs.getDrawable(context, R.drawable.ic_blood));
			builder.setCancelable(false)
				.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		           // Cancel restores each previous value that is set and differs, refreshes the
		           // date fields only if something was rolled back, and reloads the calendar on
		           // large screens.
		           public void onClick(DialogInterface dialog, int id) {
		        	    dialog.cancel();
		        	    boolean rolledBack = false;
		        	    if(0 < prevMData) if(lastMenstruation != prevMData) {
		        	    	lastMenstruation = prevMData;
		        	    	rolledBack = true;
		        	    }
		        	    if(0 < prevMPeriod) if(prevMPeriod != menstrualPeriod) {
		        	    	menstrualPeriod = prevMPeriod;
		        	    	rolledBack = true;
		        	    }
		        	    if(0 < prevMDuration) if(prevMDuration != menstrualDuration) {
		        	    	menstrualDuration = prevMDuration;
		        	    	rolledBack = true;
		        	    	
		        	    }
		        	    if(rolledBack) settingsFragment.setData(context);

		        	    if(tabsAdapter.bModeLargeScreen) {
			        	    Fragment cFragment = TabsPager.getExistFragment("calendarFragment");
		        	    	if(null != cFragment) if(tabsAdapter.bModeLargeScreen) calendarFragment.reset(context);
		        	    }

		           }
		       })
				.setPositiveButton(context.getString(R.string.done), new DialogInterface.OnClickListener() {
					// Confirm walks the old cycles from prevMData using the old duration and
					// period when they are set. It clears menstruation on days that fall in none
					// of the current, next or previous new cycles. The day loop is inclusive, so
					// prevMData 100 with duration 4 covers days 100–104.
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						int duration = 0; int period = 0;
						if(0 < prevMDuration) duration = prevMDuration;
						else duration = menstrualDuration;
						if(0 < prevMPeriod) period = prevMPeriod;
						else period = menstrualPeriod;

			    		int dateOvulation;
						int probability;

						for(int i = prevMData; i <= calendarFragment.NOW; i += period) {
							
							for(int j = i; j <= calendarFragment.NOW && (j <= (i + duration)); j++) {
									if(!ConceptioDeMente.IsDateInPeriod(lastMenstruation, true, 
											lastMenstruation + menstrualDuration, false, j))
									 if( !ConceptioDeMente.IsDateInPeriod(lastMenstruation + menstrualPeriod, true, 
												lastMenstruation + menstrualPeriod + menstrualDuration, false, j)) 
									if( !ConceptioDeMente.IsDateInPeriod(lastMenstruation - menstrualPeriod, true, 
											lastMenstruation - menstrualPeriod + menstrualDuration, false, j)) 
										healthFragment.changeTodayDataByMasque(context, j, "mns", 0);
							}
					    	
					    	dateOvulation = i + period / 2;
					    	// Ovulation values strictly between 0 and 90 are cleared within ±2
					    	// days of each old ovulation day and of i - period/2, unless the day
					    	// lies in the new window [lastMenstruation + period/2 - 2,
					    	// lastMenstruation + period/2 + 2). Values of 90 are kept.
					    	for(int j = dateOvulation - 2;calendarFragment.NOW >= j && j <= i + period / 2 + 2; j++) {
								probability = healthFragment.getOvulationProbability(context, j);						
					    		if(0 < probability && 90 > probability)
					    			if(!ConceptioDeMente.IsDateInPeriod(lastMenstruation + period / 2 - 2, true, 
					    					lastMenstruation + period / 2 + 2, false, j)) {
					    				try {
					    					healthFragment.changeTodayDataByMasque(context, j, "ovl", -1);
					    				} catch(Exception e) {}
					    			}
					    	}
					    	int p = period / 2;
					    	for(int j = i - p - 2;calendarFragment.NOW >= j && j <= i - p + 2; j++) {
								probability = healthFragment.getOvulationProbability(context, j);
					    		if(0 < probability && 90 > probability)
					    			if(!ConceptioDeMente.IsDateInPeriod(lastMenstruation + period / 2 - 2, true, 
					    					lastMenstruation + period / 2 + 2, false, j))
					        				try {
					    					healthFragment.changeTodayDataByMasque(context, j, "ovl", -1);
					        				} catch(Exception e) {}
					    	}
						}
						// After clearing, the new cycles are redrawn and the calendar re-checks
						// its settings values.
						unconditionalScript(context);
						calendarFragment.checkSettingsValues(context, false, -1, -1);

				        if(tabsAdapter.bModeLargeScreen) {
			        	    Fragment cFragment = TabsPager.getExistFragment("calendarFragment");
		        	    	if(null != cFragment) calendarFragment.reset(context);
		        	    }

					}
			});
			AlertDialog alDialog = builder.create();
			alDialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			alDialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
			alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ); 
			Button buttonNegative;

			alDialog.show();
			// AlertDialog buttons exist only after show(), so styling comes after it.
			cntrlButton = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
 			cntrlButton.setBackgroundResource(R.drawable.action_button_oval);
			cntrlButton.setTextColor(context.getResources().getColor(R.color.myColorBlack));
			if(dialogs.isTablet(context)) cntrlButton.setTextSize(35f);
			buttonNegative = alDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
 			buttonNegative.setTextColor(context.getResources().getColor(R.color.myColorBlack));
			buttonNegative.setBackgroundResource(R.drawable.action_button_oval);
			if(dialogs.isTablet(context)) buttonNegative.setTextSize(35f);

			return true;

		}
		}
		return false;
	}

	/**
	 * The context must be an Activity, because it is cast directly. A non-empty error is shown in
	 * red after strInsert and a space; otherwise only strInsert, if any, is shown.
	 */
	@SuppressLint("InflateParams") static View setView(Context context, String error, String strInsert) {
		Activity activity = (Activity) context;
		View view = activity.getLayoutInflater().inflate(R.layout.alert_title, null);
		SpannableStringBuilder strSpan = new SpannableStringBuilder();
		if( null != error && 0 < error.length()) {
		    SpannableStringBuilder sBuilder = new SpannableStringBuilder(error);
		    sBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, error.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		    if( null != strInsert) strSpan.append(strInsert + " ");
		    strSpan.append(sBuilder);
		} else if( null != strInsert) strSpan.append(strInsert);
		((TextView)view.findViewById(R.id.title)).setText(strSpan);

		return view;
	}
	
	/**
	 * Returns -1 when nothing needs saving, or when no settings file exists and no birth date is
	 * set. Otherwise it returns the id of the view whose value differs from the file, or 0 for a
	 * pregnancy or menopause difference. Keys are checked in the order md, mp, plm, pmd, pmp, lm,
	 * mbd, prg, pfn, mps, and the first mismatch wins. A missing key counts as a change when the
	 * matching field is positive.
	 */
	private static int checkChangeSettings(Context context) {
		if(null == context) return -1;
		try {
		if(!ConceptioDeMente.isExistFile(context, "settings") && 0 >= motherBD) return -1;
		} catch(IOException e) {return -1;}
		
		Object valueFromFile;
		valueFromFile = ConceptioDeMente.getValueFromSettingsByMasque(context, "md");
		String strValueFromFile = null;
		int testValue = 0;
		// Settings values arrive as Objects and are cast to String before parsing; a failed cast
		// or parse counts as a change of that field.
		if(null != valueFromFile) {
			try {
				strValueFromFile = (String) valueFromFile;
				testValue = Integer.parseInt(strValueFromFile);
			} catch(Exception e) {return npDuration.getId();}
			if(menstrualDuration != testValue) return npDuration.getId();
		}
		valueFromFile = ConceptioDeMente.getValueFromSettingsByMasque(context, "mp");
		if(null != valueFromFile) {
			testValue = 0;
			try {
				strValueFromFile = (String) valueFromFile;
				testValue = Integer.parseInt(strValueFromFile);
			} catch(Exception e) {npPeriod.getId();}
			if(menstrualPeriod != testValue) return npPeriod.getId();
		}
		valueFromFile = ConceptioDeMente.getValueFromSettingsByMasque(context, "plm");
		if(null != valueFromFile) {
			try {
				strValueFromFile = (String) valueFromFile;
				testValue = ConceptioDeMente.getDate(strValueFromFile);
			} catch(Exception e) {return etLastMenstruation.getId();}
			if(prevMData != testValue) return etLastMenstruation.getId();
		} else if(0 < prevMData) return etLastMenstruation.getId();
		valueFromFile = ConceptioDeMente.getValueFromSettingsByMasque(context, "pmd");
		if(null != valueFromFile) {
			try {
				strValueFromFile = (String) valueFromFile;
				testValue = Integer.parseInt(strValueFromFile);
			} catch(Exception e) {return npDuration.getId();}
			if(prevMDuration != testValue) return npDuration.getId();
		} else if(0 < prevMDuration) return npDuration.getId();
		valueFromFile = ConceptioDeMente.getValueFromSettingsByMasque(context, "pmp");
		if(null != valueFromFile) {
			testValue = 0;
			try {
				strValueFromFile = (String) valueFromFile;
				testValue = Integer.parseInt(strValueFromFile);
			} catch(Exception e) {npPeriod.getId();}
			if(prevMPeriod != testValue) return npPeriod.getId();
		} else if(0 < prevMPeriod) return npPeriod.getId();
		valueFromFile = ConceptioDeMente.getValueFromSettingsByMasque(context, "lm");
		if(null != valueFromFile) {
			try {
				strValueFromFile = (String) valueFromFile;
				testValue = ConceptioDeMente.getDate(strValueFromFile);
			} catch(Exception e) {return etLastMenstruation.getId();}
			if(lastMenstruation != testValue) return etLastMenstruation.getId();
		} else if(0 < lastMenstruation) return etLastMenstruation.getId();
		valueFromFile = ConceptioDeMente.getValueFromSettingsByMasque(context, "mbd");
		if(null != valueFromFile) {
			try {
				strValueFromFile = (String) valueFromFile;
				testValue = ConceptioDeMente.getDate(strValueFromFile);
			} catch(Exception e) {return etMotherBirthDay.getId();}
			if(motherBD != testValue) return etMotherBirthDay.getId();
		} else if(0 < motherBD) return etMotherBirthDay.getId();
		
		valueFromFile = ConceptioDeMente.getValueFromSettingsByMasque(context, "prg");
		if(null != valueFromFile) {
			try {
				strValueFromFile = (String) valueFromFile;
				testValue = Integer.parseInt(strValueFromFile);
			} catch(Exception e) {return 0;}
			if(pregnancy != testValue) return 0;
		} else if(pregnancy > 0 && testValue > 0) return 0;
		valueFromFile = ConceptioDeMente.getValueFromSettingsByMasque(context, "pfn");
		if(null != valueFromFile) {
			try {
				strValueFromFile = (String) valueFromFile;
				testValue = Integer.parseInt(strValueFromFile);
			} catch(Exception e) {return 0;}
			if(pregnancy_finished != testValue) return 0;
		} else if(pregnancy_finished > 0 && testValue > 0) return 0;
		valueFromFile = ConceptioDeMente.getValueFromSettingsByMasque(context, "mps");
		if(null != valueFromFile) {
			try {
				strValueFromFile = (String) valueFromFile;
				testValue = Integer.parseInt(strValueFromFile);
			} catch(Exception e) {return 0;}
			if(menopause != testValue && testValue > 0) return 0;
		} else if(menopause > 0) return 0;
		return -1;
		}
	
	

	
	/**
	 * With hideWithoutDoubt set, or when checkChangeSettings finds no change, the button is
	 * removed and floatButton is cleared. Otherwise a new button replaces the old one in the
	 * changed view's parent, or the old button's parent, or R.id.woman. It is centered with
	 * RelativeLayout rules and shown only when a birth date exists and either a last menstruation
	 * is known or the age is 45 or more.
	 */
	static void setVisibilityForFlyButton(Context context, boolean hideWithoutDoubt) {
		if(null == mainView) return;
		int checkingId;
		if(hideWithoutDoubt) checkingId = -1;
		else 
			checkingId = checkChangeSettings(context);
		ViewGroup rl = null; 
		View vCur;
		if(null != floatButton) 
			vCur = mainView.findViewById(floatButton.getId());
		else vCur = null;
		if(null != vCur) {
			rl = (ViewGroup) vCur.getParent();
		}
		if(-1 == checkingId) {
			if(null != rl) {
				dialogs.clearHint(floatButton);
				rl.removeView(floatButton);
			}
	
			if(null != floatButton) {
				floatButton = null;
			}
	
		} else {
		// create view if needed
			if(null != floatButton && null != rl) {
				dialogs.clearHint(floatButton);
				rl.removeView(floatButton);
			}
			floatButton = getFloatButton(context);
			// A positive id names the changed view, so the listener gets that view and the button
			// is placed in its parent; for id 0 the earlier parent is kept.
			if(0 < checkingId) {
				floatButton.setOnClickListener(new onSaveClickListener(context, mainView.findViewById(checkingId)));
					vCur = mainView.findViewById(checkingId);
				
				if(null != vCur)
					rl = (ViewGroup) vCur.getParent();
			}

			if(null == rl) 
				rl = (ViewGroup) mainView.findViewById(R.id.woman);

			if(null != rl) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				floatButton.setLayoutParams(params);
				rl.addView(floatButton);
				int visibility = View.GONE;
				if(0 < motherBD && (0 < lastMenstruation || 45 <= settingsFragment.getAgeInYears(motherBD))) visibility = View.VISIBLE;
				floatButton.setVisibility(visibility);
			}
		}
	}
	    
	/**
	 * aChoice keeps the index chosen in the variance list. It lives on the listener instance, so
	 * reopening the dialog from the same button preselects the previous choice.
	 */
	static class onSaveClickListener implements View.OnClickListener {
		int aChoice = 0;
		Context context;
		private View changedView;
		
		public onSaveClickListener(Context context, View changedView) {
			this.context = context;
			this.changedView = changedView;
		}
		  
		@Override
		public void onClick(View v) {
			// Saves first, then removes the button, since the file now matches the fields; a
			// changed last menstruation also refreshes the view.
			saveSettings(context);
			setVisibilityForFlyButton(context, true);
			
			if(null != changedView) {
				if(R.id.etLastMenstruation == changedView.getId()) {
					settingsFragment.reset(context);
				}
			}

			if(0 < motherBD) {
				// A cycle is overdue when lastMenstruation + menstrualPeriod is before NOW. If the
				// year difference from birth is at least 45 and more than maxPeriod has passed,
				// menopause is set to the last menstruation (or today), saved, and the edit tab is
				// opened. Example: maxPeriod 50 and a gap of 60 set menopause.
				if(menstrualPeriod + lastMenstruation < calendarFragment.NOW) {
					if( ConceptioDeMente.getYear(calendarFragment.NOW) - ConceptioDeMente.getYear(motherBD) >= 45) {
						if(maxPeriod < calendarFragment.NOW - lastMenstruation) { // menopause
							menopause = (lastMenstruation > 0 ? lastMenstruation : settingsFragment.currentDate);
							saveSettings(context);
							if(TabsPager.checkTabs(context, "editFragment")) editFragment.reset(context, null);
							TabsPager.editTab.select();
							return;
						}
					}
					String strMessage = context.getString(R.string.variance);
					ArrayList<String> items = new ArrayList<String>();
					 items.add(context.getString(R.string.change_lastMenstruation));
					 items.add(context.getString(R.string.change_menstrualPeriod));
					 items.add(context.getString(R.string.without_changing));
					items.add(context.getString(R.string.pregnancy));
					AlertDialog.Builder builder = dialogs.singleChoice(context, alertKeyboard.cases(items), null,  strMessage, null);

					builder.setCancelable(false)
						.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Options 0 and 1 clear prevMData and the field being changed
								// before opening its editor. Option 2 redraws the projected cycles
								// unchanged. Option 3 sets pregnancy to lastMenstruation and
								// pregnancy_finished 294 date units later; none of these paths
								// calls saveSettings.
								switch(aChoice) {
								case 0:
									prevMData = 0;
									lastMenstruation = 0;             			
									etLastMenstruation.performClick();
									break;
								case 1:
									prevMData = 0;
									menstrualPeriod = 0;             			
									npPeriod.performClick();
				     				break;  // change_menstrualPeriod
								case 2: // without_changing
									unconditionalScript(context);
									if(TabsPager.checkTabs(context, "calendarFragment")) calendarFragment.reset(context);
									TabsPager.editTab.select();
				     				break;
							    case 3: // pregnancy
							     	pregnancy = lastMenstruation;             			
									pregnancy_finished = pregnancy + 294; 
							     	if(TabsPager.checkTabs(context, "calendarFragment")) calendarFragment.reset(context);             			
									TabsPager.editTab.select();
				     				break;
								default:
									break;
								}          	  
							}
						});
					AlertDialog alDialog = builder.create();					
					alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					alDialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
					alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ); 
					alDialog.show();
					Button buttonPositive = alDialog.getButton(DialogInterface.BUTTON_POSITIVE); 
					if(null != buttonPositive) {
						buttonPositive.setBackgroundResource(R.drawable.action_button_oval);
						buttonPositive.setTextColor(context.getResources().getColor(R.color.myColorBlack));
						if(dialogs.isTablet(context)) buttonPositive.setTextSize(35f);
						buttonPositive.requestFocus();
					}
					// Item clicks only record the index; the OK button acts on the last recorded
					// one.
					ListView list = alDialog.getListView();
					if(null != list) {
						list.setItemsCanFocus(false);
						list.setBackgroundResource(R.drawable.radiobutton_design);
						list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						list.setItemChecked(aChoice, true);
						list.requestFocus();
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int index, long id) {
								aChoice = index;
							}
						});
					}
				} else {
					// When no cycle is overdue, marks are rebuilt from the earlier of the previous
					// and current start dates, so days from a moved-back start are cleared too.
					// Example: prevMData 120 and lastMenstruation 110 rebuild from 110.
					if(0 < prevMData) clearAllMenstrualInfo(context, Math.min(prevMData, lastMenstruation));
					else clearAllMenstrualInfo(context, lastMenstruation);
					calendarFragment.dates = ConceptioDeMente.datesFromFile(context, "today");
					if(TabsPager.checkTabs(context, "calendarFragment")) calendarFragment.reset(context);
					if(!tabsAdapter.bModeLargeScreen) TabsPager.calendarTab.select();
				}
			}
		}
	
	}
}
