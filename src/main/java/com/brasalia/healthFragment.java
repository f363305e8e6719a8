/*
 * Records one day's symptoms as a string of digits and derives health advice from it, together
 * with stored cycle, pregnancy, weight and temperature data. The UI handlers and the static
 * helpers share one static state: the code string, the bleeding type, menstruation, ovulation and
 * sex date, and the bound views. Labels open popups whose seek bars or radio buttons write digits
 * into code. Save stores the day through saveToday and redraws with reset, and readTodayFile loads
 * a day back, first writing week-based defaults for an empty pregnancy day. getAnalytics merges
 * the checks into the text that the floating button shows.
 */
package com.brasalia;

import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * All fields are static, so every instance and every static helper share one set of views and one
 * day's data. onCreateView must have bound the views before popups or reset can touch them, and
 * helpers that examine another day swap code in and then restore it.
 */
public class healthFragment extends Fragment {
	/**
	 * Root of the last inflated layout. reset and setVisibilityForFloatButton look up the hint
	 * layout and rlHealth through it, and the button logic returns at once while it is null.
	 */
	private static View mainView = null;
	private static TextView tvDateTitle = null;
	
	private static CheckBox cbHeadaches = null;
	private static  TextView tvHeadaches = null;
	private static CheckBox cbDermatology = null;
	private static  TextView tvDermatology = null;
	private static CheckBox cbEdema = null;
	private static  TextView tvEdema = null;
	private static CheckBox cbGastroenteric_discomfort = null;	//	желудочно-кишечный дискомфорт
	private static  TextView tvGastro = null;
	private static CheckBox cbCardiopneumatic_vascular = null;	//	кардиопульмонарно-васкулярные
	private static  TextView tvCardio = null;
	private static CheckBox cbSpotting_bleeding = null;
	private static  TextView tvBleeding = null;

	/**
	 * Context of the container taken in onCreateView. The label handlers build their seek bars and
	 * text views with it, and setUserVisibleHint only runs reset once it is set.
	 */
	private static Context healthContext = null;
	
	/**
	 * The six main labels, filled by reset. Popups disable them while open and re-enable them on
	 * Save or Close, and getBoxesMenu returns without doing anything while this is still null.
	 */
	private static TextView[] views = null;
	/**
	 * Checkbox of the group whose popup is open. getActivePartOfCode and onSaveClick map it back
	 * to the group's flag slot, so it must be set before a popup writes any digit.
	 */
	private static CheckBox currentBox = null;
	/**
	 * The open radio popup and the open boxes popup. Opening a new one first removes the previous
	 * one of the same kind from relativeLayout, so at most one of each is attached.
	 */
	private static View radioView = null;
	private static View boxesView = null;
	private static RelativeLayout relativeLayout = null; 
	/**
	 * Id given to the first seek bar of a boxes popup; the following bars get idCB+1, idCB+2 and
	 * so on. getPositionInCode subtracts it again, so the first bar maps to the group flag plus
	 * one.
	 */
	static int idCB = 1011;
	/**
	 * Id of the first bleeding radio button. The bleeding type equals the checked id minus idRB
	 * plus one, so the first button is type 1 and the sixth is type 6.
	 */
	private static int idRB = 10;
	/**
	 * Intensity levels, written as single digits into code and used as seek bar progress, with
	 * very_rich as the bar maximum. canceled and miscarriage are the two negative values kept
	 * beside them.
	 */
	static final int nothing = 0;
	static final int weak = 1;
	static final int mid = 2;
	static final int rich = 3;
	static final int very_rich = 4;
	static final int canceled = -1;
	static final int miscarriage = -2;

	/**
	 * Keys that name one field of a day's stored entry. getValueByMasque and
	 * changeTodayDataByMasque select the field by comparing with these keys through equals.
	 */
	static final String masqWeight = "wgt";
	static final String masqTemperature = "tmp";
	static final String masqMenstruation = "mns";
	static final String masqOvulation = "ovl";
	static final String masqSex = "sex";
	static final String masqCode = "hlh";
	static final String masqFeeling = "fln";
	static final String masqMenopause = "mps";
	static final String masqPregnancy = "prg";
	static final String masqPregnancy_finished = "pfn";
	/**
	 * Settings keys for the temperature and weight display modes. saveToday reads them to decide
	 * whether the settings have to be saved again.
	 */
	static final String masqTemperatureMode = "mtm";
	static final String masqWeightMode = "mwg";

	/**
	 * The seven keys that getValueByMasque maps to an entry field; any other key returns null
	 * there.
	 */
	static final String[] allMasques = {masqWeight, masqTemperature, masqMenstruation, 
		masqOvulation, masqSex, masqCode, masqFeeling};
	
	/**
	 * One digit per slot, 27 slots in all. Each group starts with a flag slot ('1' present, '0'
	 * absent), followed by one level slot per sub-symptom: headaches 0 then 1–2, dermatology 3
	 * then 4–6, edema 7 then 8–13, gastro 14 then 15–19, cardio 20 then 21–24. Slot 25 holds the
	 * bleeding type (0–6) and slot 26 its intensity.
	 */
	static String code = "000000000000000000000000000";
	/**
	 * Group starts are chained: each is the previous start plus one flag slot and that group's
	 * sub-symptom count, giving 0, 3, 7, 14, 20 and 25. A sub-symptom's slot is its group start
	 * plus its index plus one.
	 */
	static int headaches = nothing;	//	головные боли	2
//		migraines	Мигрень
//		dizziness	головокружение
	static int dermatology = headaches+3;	//	дерматологические симптомы	3
//		itchiness	зуд
//		irritation	раздражение
//		rashes	высыпания
	static int edema = dermatology+4;	//	отеки	6
//	breast sensitivity	чувствительность молочных желез
//	bloating	вздутие живота
//	night sweats	ночное потоотделение
//	body aches	ноющие боли в теле
//	hot flashes	приливы
//	pelvic pain	тазовая боль
	static int gastro = edema+7;	//	желудочно-кишечный дискомфорт	5
//		constipation	запор
//		queasiness	тошнота
//		abdominal cramps	спазмы внутренних органов
//		dyspepsia	расстройство пищеварения
//		gas	повышенное газообразование
	static int cardio = gastro+6;	//	кардиопульмонарно-васкулярные	4
//		heart pain	боли в сердце
//		unstable blood pressure	нестабильное артериальное давление
//		heavy breathing	тяжелое дыхание
//		fingers stupor	онемение пальцев
	static int spotting_bleeding = cardio+5;	//	кровотечение	1
//		bleeding_watery = 1	кровянистые выделения
//		bleeding_egg_white = 2	выделения типа белка сырого яйца
//		bleeding_cottage_cheese = 3	творожистые выделения
//		bleeding_green	зеленые, пенистые, пузырчатые выделения
//		bleeding_with_blood	выделения с кровью
//		bleeding_foul_smelling	выделения с неприятным запахом
	static private int bleeding_watery = 1;
	/**
	 * Bleeding types in radio order: type 1 is the first button and type 2 the second. analytics
	 * compares the loaded bleeding value against these two.
	 */
	static private int bleeding_egg_white = 2;
	/**
	 * Bleeding type of the loaded day. readTodayFile copies it from slot 25 and the radio group
	 * sets it; 0 means no bleeding.
	 */
	static int bleeding = 0;
	/**
	 * Menstruation intensity, ovulation value and last sex day number of the loaded day.
	 * readTodayFile sets them and saveToday stores them, and setVisibilityForFloatButton compares
	 * them with the database to detect unsaved edits.
	 */
	static int menstruation = 0;
	static int ovulation = 0;
	static int sex = 0;
	/**
	 * Negative markers that getDiagram writes into row 2 of its result to tag a menstruation or an
	 * ovulation day; pmg_day is declared beside them.
	 */
	static int menstr_day = -1;
	static int pmg_day = -2;
	static int ovul_day = -3;
	
	/**
	 * Click handler of the floating button. It saves the feelings and the day first, so that
	 * getAnalytics reads the stored state. It then shows the advice, or health_ok when there is
	 * none, and hides the button.
	 */
	private static class onSaveClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			feelingFragment.save(v.getContext());
			try {
				// A BadTokenException from the toast is only printed, so a failed toast does not
				// stop the save that follows.
				new MyToast(v.getContext(), v.getContentDescription().toString()).MakeToast(v);
			} catch (WindowManager.BadTokenException e) {e.printStackTrace();}
			saveToday(v.getContext(), calendarFragment.currentDate);
			// getAnalytics returns null when neither reasons nor advice were produced; that case
			// is shown as health_ok.
			SpannableStringBuilder span = getAnalytics(v.getContext());

			if(span == null)
				span = new SpannableStringBuilder(v.getContext().getString(R.string.health_ok));
			TabsPager.messageAbout(v.getContext(), null, span, dialogs.getDrawable(v.getContext(), R.drawable.symptoms));
			healthFragment.floatButton.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Inflates the layout and binds the six label and checkbox pairs, then runs reset, but only
	 * when a container is given. Without a container the static view fields keep whatever the
	 * previous call stored.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, 
			  				 ViewGroup container, 
			  				 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.health, container, false);
		healthFragment.mainView = view;
		if(container != null){
	         // A currentDate of zero or less means that no day has been chosen yet, so the date
	         // from the settings is used.
	         if(calendarFragment.currentDate <= 0)
	        	 calendarFragment.currentDate = settingsFragment.currentDate;
	         relativeLayout = (RelativeLayout) view.findViewById(R.id.RL);
	         healthContext = container.getContext();
	         
	         tvDateTitle = (TextView) view.findViewById(R.id.date_title);
			
		     cbHeadaches = (CheckBox) view.findViewById(R.id.headaches);	//	головные боли	2
		     tvHeadaches = (TextView) view.findViewById(R.id.tvHeadaches);	//	головные боли
		     // A label click highlights the label, marks its group as current and opens a popup
		     // with one new seek bar per sub-symptom. getBoxesMenu sets each bar's progress from
		     // code. Array order fixes the slot: bar i writes slot group start + i + 1.
		     tvHeadaches.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					dialogs.clearHint(mainView.findViewById(R.id.headaches_layout));
					currentBox = cbHeadaches;
					normalizeAllTV();
					v.setBackgroundColor(healthContext.getResources().getColor(R.color.myColorYellowLight));
					SeekBar[] bars = new SeekBar[2];
					TextView[] tvs = new TextView[2];
					bars[0] = new SeekBar(healthContext);
						tvs[0] = new TextView(healthContext);
						tvs[0].setText(healthContext.getString(R.string.migraines));
					bars[1] = new SeekBar(healthContext);
						tvs[1] = new TextView(healthContext);
						tvs[1].setText(healthContext.getString(R.string.dizziness));
					// The group layout is passed along so that its content description becomes the
					// popup title and its CheckBox child can be updated on Close.
					getBoxesMenu(healthContext, bars, tvs, (ViewGroup) view.findViewById(R.id.headaches_layout));
				}
		    	 
		     });
		     // reset shows a checkbox only while it is checked, so a click here normally unchecks
		     // it. Every slot of the group, flag included, is then set to '0', each write is also
		     // saved, and the box hides again. For headaches this covers slots 0 to 2.
		     cbHeadaches.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(!cbHeadaches.isChecked()){
						for(int i = headaches;  i < dermatology; i++)
							code = setCodeToPosition(healthContext, i, "0", code);
						v.setVisibility(View.GONE);
						tvHeadaches.setTypeface(null, Typeface.ITALIC);
					} else
						tvHeadaches.setTypeface(null, Typeface.BOLD);
				}

		     });
			
		     cbDermatology = (CheckBox) view.findViewById(R.id.dermatology);	//	дерматологические симптомы	3
		     tvDermatology = (TextView) view.findViewById(R.id.tvDermatology);	//	дерматологические симптомы
		     tvDermatology.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Every label clears the hint on the headaches layout, because that is the
					// view on which reset placed it.
					dialogs.clearHint(mainView.findViewById(R.id.headaches_layout));
					currentBox = cbDermatology;
					normalizeAllTV();
					v.setBackgroundColor(healthContext.getResources().getColor(R.color.myColorYellowLight));
					TextView[] tvs = new TextView[3];
						tvs[0] = new TextView(healthContext);
						tvs[0].setText(healthContext.getString(R.string.itchiness));
						tvs[1] = new TextView(healthContext);
						tvs[1].setText(healthContext.getString(R.string.irritation));
						tvs[2] = new TextView(healthContext);
						tvs[2].setText(healthContext.getString(R.string.rashes));
					SeekBar[] bars = new SeekBar[]{new SeekBar(healthContext), new SeekBar(healthContext), new SeekBar(healthContext)};
					getBoxesMenu(healthContext, bars, tvs, (LinearLayout) view.findViewById(R.id.derma_layout));
				}
		     	 
		     });
		     cbDermatology.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!cbDermatology.isChecked()){
						// Dermatology clears slots 3 to 6: its flag and three levels.
						for(int i = dermatology;  i < edema; i++)
							code = setCodeToPosition(healthContext, i, "0", code);
						v.setVisibility(View.GONE);
						tvDermatology.setTypeface(null, Typeface.ITALIC);
					} else
						tvDermatology.setTypeface(null, Typeface.BOLD);
				}
		     });
		     
		     cbEdema = (CheckBox) view.findViewById(R.id.edema);	//	отеки	6
		     tvEdema = (TextView) view.findViewById(R.id.tvEdema);	//	отеки
		     tvEdema.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialogs.clearHint(mainView.findViewById(R.id.headaches_layout));
					normalizeAllTV();
					v.setBackgroundColor(healthContext.getResources().getColor(R.color.myColorYellowLight));
					currentBox = cbEdema;
					LinearLayout layout = (LinearLayout) view.findViewById(R.id.edema_layout);
					TextView[] tvs = new TextView[6];
					SeekBar[] bars = new SeekBar[tvs.length];
					// idRes is reset on each pass, so an index without a case leaves that text
					// empty instead of repeating the previous string.
					int idRes = -1;
					for(int i = 0; i < bars.length; i++){
						bars[i] = new SeekBar(healthContext);
							tvs[i] = new TextView(healthContext);
							idRes = -1;
								switch(i){
								case 0: idRes = R.string.breast_sensitivity;break;
								case 1: idRes = R.string.bloating;break;
								case 2: idRes = R.string.night_sweats;break;
								case 3: idRes = R.string.body_aches;break;
								case 4: idRes = R.string.hot_flashes;break;
								case 5: idRes = R.string.pelvic_pain;break;
								}
							if(-1 != idRes)
								tvs[i].setText(healthContext.getString(idRes));
					}
					getBoxesMenu(healthContext, bars, tvs, layout);
				}
		     	 
		     });
		     cbEdema.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!cbEdema.isChecked()){
						// Edema clears slots 7 to 13: its flag and six levels.
						for(int i = edema;  i < gastro; i++)
							code = setCodeToPosition(healthContext, i, "0", code);
						v.setVisibility(View.GONE);
						tvEdema.setTypeface(null, Typeface.ITALIC);
					} else
						tvEdema.setTypeface(null, Typeface.BOLD);
				}
		     });
		     
		     cbGastroenteric_discomfort = (CheckBox) view.findViewById(R.id.gastroenteric_discomfort);	//	желудочно-кишечный дискомфорт	5
		     tvGastro = (TextView) view.findViewById(R.id.tvGastro);	//	желудочно-кишечный дискомфорт
		     tvGastro.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					dialogs.clearHint(mainView.findViewById(R.id.headaches_layout));
					normalizeAllTV();
					v.setBackgroundColor(healthContext.getResources().getColor(R.color.myColorYellowLight));
					currentBox = cbGastroenteric_discomfort;
					LinearLayout layout = (LinearLayout) view.findViewById(R.id.gastro_layout);
					TextView[] tvs = new TextView[5];
					SeekBar[] bars = new SeekBar[tvs.length];
					int idRes = -1;
					for(int i = 0; i < bars.length; i++){
						tvs[i] = new TextView(healthContext);
						bars[i] = new SeekBar(healthContext);
						idRes = -1;
						switch(i){
						case 0: idRes = R.string.constipation;break;
						case 1: idRes = R.string.queasiness;break;
						case 2: idRes = R.string.abdominal_cramps;break;
						case 3: idRes = R.string.dyspepsia;break;
						case 4: idRes = R.string.gas;break;
						}
					if(-1 != idRes)
						tvs[i].setText(healthContext.getString(idRes));
					}
					getBoxesMenu(healthContext, bars, tvs, layout);
				}
		     	 
		     });
		     cbGastroenteric_discomfort.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!cbGastroenteric_discomfort.isChecked()){
						// Gastro clears slots 14 to 19.
						for(int i = gastro;  i < cardio; i++)
							code = setCodeToPosition(healthContext, i, "0", code);
						v.setVisibility(View.GONE);
						tvGastro.setTypeface(null, Typeface.ITALIC);
					} else
						tvGastro.setTypeface(null, Typeface.BOLD);
				}
		     });
		     
		     cbCardiopneumatic_vascular = (CheckBox) view.findViewById(R.id.cardiopneumatic_vascular);	//	кардиопульмонарно-васкулярные	4
		     tvCardio = (TextView) view.findViewById(R.id.tvCardio);	//	кардиопульмонарно
		     tvCardio.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					dialogs.clearHint(mainView.findViewById(R.id.headaches_layout));
					normalizeAllTV();
					v.setBackgroundColor(healthContext.getResources().getColor(R.color.myColorYellowLight));
					currentBox = cbCardiopneumatic_vascular;
					LinearLayout layout = (LinearLayout) view.findViewById(R.id.cardio_layout);
					TextView[] tvs = new TextView[4];
					SeekBar[] bars = new SeekBar[tvs.length];
					int idRes = -1;
					for(int i = 0; i < bars.length; i++){
						tvs[i] = new TextView(healthContext);
						bars[i] = new SeekBar(healthContext);
						idRes = -1;
						switch(i){
						case 0: idRes = R.string.heart_pain;break;
						case 1: idRes = R.string.unstable_blood_pressure;break;
						case 2: idRes = R.string.heavy_breathing;break;
						case 3: idRes = R.string.fingers_stupor;break;
						}
					if(-1 != idRes)
						tvs[i].setText(healthContext.getString(idRes));
					}
					getBoxesMenu(healthContext, bars, tvs, layout);
				}
		     	 
		     });
		     cbCardiopneumatic_vascular.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!cbCardiopneumatic_vascular.isChecked()){
						// Cardio clears slots 20 to 24.
						for(int i = cardio;  i < spotting_bleeding; i++)
							code = setCodeToPosition(healthContext, i, "0", code);
						v.setVisibility(View.GONE);
						tvCardio.setTypeface(null, Typeface.ITALIC);
					} else
						tvCardio.setTypeface(null, Typeface.BOLD);
				}
		     });
		     
		     cbSpotting_bleeding = (CheckBox) view.findViewById(R.id.spotting_bleeding);	//	кровотечение	1
		     tvBleeding = (TextView) view.findViewById(R.id.tvBleeding);	//	кровотечение
		     tvBleeding.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					dialogs.clearHint(mainView.findViewById(R.id.headaches_layout));
					normalizeAllTV();
					v.setBackgroundColor(healthContext.getResources().getColor(R.color.myColorYellowLight));
					currentBox = cbSpotting_bleeding;
					LinearLayout layout = (LinearLayout) view.findViewById(R.id.bleeding_layout);
					// Bleeding uses radio buttons for the type plus one shared seek bar for the
					// intensity, handled by getRadioMenu. Button i becomes type i+1.
					RadioButton[] rButtons = new RadioButton[6];
					int idRes = -1;
					for(int i = 0; i < rButtons.length; i++){
						rButtons[i] = new RadioButton(healthContext);
						idRes = -1;
						switch(i){
						case 0: idRes = R.string.watery;break;
						case 1: idRes = R.string.egg_white;break;
						case 2: idRes = R.string.cottage_cheese;break;
						case 3: idRes = R.string.green;break;
						case 4: idRes = R.string.with_blood;break;
						case 5: idRes = R.string.foul_smelling;break;
						}
					if(-1 != idRes)
						rButtons[i].setText(healthContext.getString(idRes));
					}
					getRadioMenu(healthContext, rButtons, layout);
				}
		     	 
		     });
		     cbSpotting_bleeding.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!cbSpotting_bleeding.isChecked()){
						// Bleeding clears from slot 25 to the end of code, that is both the type
						// and the intensity.
						for(int i = spotting_bleeding;  i < code.length(); i++)
							code = setCodeToPosition(healthContext, i, "0", code);	//	чтобы отменить все внёсённые изменения в форме
						v.setVisibility(View.GONE);
						tvBleeding.setTypeface(null, Typeface.ITALIC);
					} else
						tvBleeding.setTypeface(null, Typeface.BOLD);
				}
		     });
		     
			// reset fills the checkboxes from code and builds views, which getBoxesMenu needs
			// before any popup can open.
			reset(healthContext, null);
			isFragmentLoaded = true;
			
		}
		return view;
	}
	/**
	 * Per instance, unlike the static state. The first time the page becomes visible after a
	 * context exists, reset runs once unless onCreateView already ran it.
	 */
	private boolean isFragmentLoaded = false;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
			if(!isFragmentLoaded && healthContext != null){
				reset(healthContext, null);
				isFragmentLoaded = true;
			}
	}

	@Override
	protected void finalize() throws Throwable {
		System.gc();
		super.finalize();
	}

	/**
	 * Redraws from the static state. With vSpecial null it updates the date title, each checkbox
	 * and label from its flag slot, the floating button and views. With vSpecial set it only
	 * redraws the title, and only when vSpecial is tvDateTitle. A null title returns before
	 * anything else is redrawn.
	 */
	@SuppressLint("NewApi")
	static void reset(Context context, View vSpecial){
		if(context != null){
	         if(tvDateTitle != null && (vSpecial == null || tvDateTitle == vSpecial)){
	        	 String strTitle = calendarFragment.getDateTitle(context);
	        	 if(strTitle == null)
	        		 return;
		         tvDateTitle.setText(strTitle);
	         }
	         if(vSpecial == null){
	    	     if(tvRecommendations != null)
	    	    	 ((ViewGroup) floatButton.getParent()).removeView(tvRecommendations);
			     if(cbHeadaches != null){
					 int idSymptom = headaches;
				     // A group counts as present when its flag slot is '1'. A checked box gets a
				     // bold label and stays visible and enabled; an unchecked box is hidden and
				     // disabled, and its label turns italic.
				     cbHeadaches.setChecked('1' == code.charAt(idSymptom));
				     tvHeadaches.setTypeface(null, '1' == code.charAt(idSymptom) ? Typeface.BOLD : Typeface.ITALIC);
				     cbHeadaches.setVisibility(cbHeadaches.isChecked() ? View.VISIBLE : View.GONE);
				     cbHeadaches.setEnabled(cbHeadaches.isChecked());
			     }
			     if(cbDermatology != null){
					 int idSymptom = dermatology;
				     cbDermatology.setChecked('1' == code.charAt(idSymptom));
				     tvDermatology.setTypeface(null, '1' == code.charAt(idSymptom) ? Typeface.BOLD : Typeface.ITALIC);
				     cbDermatology.setVisibility(cbDermatology.isChecked() ? View.VISIBLE : View.GONE);
				     cbDermatology.setEnabled(cbDermatology.isChecked());
			     }
			     if(cbEdema != null){
					 int idSymptom = edema;
				     cbEdema.setChecked('1' == code.charAt(idSymptom));
				     tvEdema.setTypeface(null, '1' == code.charAt(idSymptom) ? Typeface.BOLD : Typeface.ITALIC);
				     cbEdema.setVisibility(cbEdema.isChecked() ? View.VISIBLE : View.GONE);
				     cbEdema.setEnabled(cbEdema.isChecked());
			     }
			     if(cbGastroenteric_discomfort != null){
					 int idSymptom = gastro;
				     cbGastroenteric_discomfort.setChecked('1' == code.charAt(idSymptom));
				     tvGastro.setTypeface(null, '1' == code.charAt(idSymptom) ? Typeface.BOLD : Typeface.ITALIC);
				     cbGastroenteric_discomfort.setVisibility(cbGastroenteric_discomfort.isChecked() ? View.VISIBLE : View.GONE);
				     cbGastroenteric_discomfort.setEnabled(cbGastroenteric_discomfort.isChecked());
			     }
			     if(cbCardiopneumatic_vascular != null){
					 int idSymptom = cardio;
				     cbCardiopneumatic_vascular.setChecked('1' == code.charAt(idSymptom));
				     tvCardio.setTypeface(null, '1' == code.charAt(idSymptom) ? Typeface.BOLD : Typeface.ITALIC);
				     cbCardiopneumatic_vascular.setVisibility(cbCardiopneumatic_vascular.isChecked() ? View.VISIBLE : View.GONE);
				     cbCardiopneumatic_vascular.setEnabled(cbCardiopneumatic_vascular.isChecked());
			     }
			     if(cbSpotting_bleeding != null){
					 int idSymptom = spotting_bleeding;
				     // The bleeding flag slot holds the type number 1–6 rather than '1', so any
				     // digit other than '0' marks it as present.
				     cbSpotting_bleeding.setChecked('0' != code.charAt(idSymptom));
				     tvBleeding.setTypeface(null, '0' != code.charAt(idSymptom) ? Typeface.BOLD : Typeface.ITALIC);
				     cbSpotting_bleeding.setVisibility(cbSpotting_bleeding.isChecked() ? View.VISIBLE : View.GONE);
				     cbSpotting_bleeding.setEnabled(cbSpotting_bleeding.isChecked());
			     }
	         }
		     if(vSpecial == null){
		    	 setVisibilityForFloatButton(context);
		    	 if(tvHeadaches != null){
		    		 // views is rebuilt only once the labels exist, and the hint is then shown on
		    		 // the headaches layout.
		    		 views = new TextView[]{tvHeadaches, tvDermatology, tvEdema, tvGastro, tvCardio, tvBleeding};
		    		 dialogs.activeHint(context, mainView.findViewById(R.id.headaches_layout));
		    	 }
		     }
		}
	}
	
	/**
	 * Re-creates the floating button below cardViewHealth and decides whether it shows. Any
	 * difference between the in-memory menstruation, ovulation or sex date and the values stored
	 * for currentDate shows it at once. Otherwise, unless TabsPager.bFirstTime is set, it hides
	 * when weight, temperature, code and feelings all match storage and getAnalytics has nothing
	 * to say. A hidden button is removed from the layout.
	 */
	private static void setVisibilityForFloatButton(Context context){
		if(mainView == null)
			return;
		 RelativeLayout RL = (RelativeLayout) mainView.findViewById(R.id.rlHealth);
		 // The old button is removed first, so repeated calls never stack buttons.
		 if(floatButton != null)
			 RL.removeView(floatButton);
    	 RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
    	            RelativeLayout.LayoutParams.WRAP_CONTENT,
    	            RelativeLayout.LayoutParams.WRAP_CONTENT);
    	 rllp.addRule(RelativeLayout.BELOW, R.id.cardViewHealth);
    	 rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	 floatButton = getFloatButton(context);
    	 floatButton.setLayoutParams(rllp);
	     RL.addView(floatButton);
	     Object obj = getValueByMasque(context, calendarFragment.currentDate, masqMenstruation);
	     // A positive in-memory menstruation with no stored value means an unsaved edit. Example:
	     // stored 2 and in-memory 3 fail the equality check below and show the button.
	     if(menstruation > 0 && obj == null){
	    	 dialogs.setVisibilityFor(floatButton, View.VISIBLE);
	     } else {
	    	 int intens = 0;
	    	 if(obj != null){
	    		 try{
	    			 // A stored value that is not an Integer leaves intens at 0.
	    			 intens = (Integer) obj;
	    		 }catch(Exception e){}
	    	 }
	    	 if(intens != menstruation){
	    		 dialogs.setVisibilityFor(floatButton, View.VISIBLE);
	    	 } else {
	    		 obj = getValueByMasque(context, calendarFragment.currentDate, masqOvulation);
	    		 if(obj == null && ovulation > 0){
	    			 dialogs.setVisibilityFor(floatButton, View.VISIBLE);
	    		 } else {
			    	 if(obj != null){
			    		 intens = 0;
			    		 try{
			    			 intens = (Integer) obj;
			    		 }catch(Exception e){}
			    	 }
	    			 if(intens != ovulation){
	    				 dialogs.setVisibilityFor(floatButton, View.VISIBLE);
	    			 } else {
	    				// The sex-date check runs only before menopause, that is while
	    				// settingsFragment.menopause is unset or later than currentDate. The
	    				// returns keep the button visible and skip the final comparison.
	    				if(settingsFragment.menopause <= 0 || settingsFragment.menopause > calendarFragment.currentDate){
	    		    		 obj = getValueByMasque(context, calendarFragment.currentDate, masqSex);
	    		    		 if(obj == null && sex > 0){
	    	    				 dialogs.setVisibilityFor(floatButton, View.VISIBLE);
	    	    				 return;
	    		    		 }
	    		    		 int date = 0;
	    		    		 if(obj != null){
	    		    			 try{
	    		    				 // The stored sex date is text; getDate turns it back into the
	    		    				 // day number held in sex. It stays 0 when parsing throws.
	    		    				 date = ConceptioDeMente.getDate((String) obj);
	    		    			 }catch(Exception e){}
	    		    		 }
	    		    		 if(date != sex){
			    				 dialogs.setVisibilityFor(floatButton, View.VISIBLE);
			    				 return;
	    		    		 }
	    				}
	    				// When TabsPager.bFirstTime is set this comparison is skipped, and the new
	    				// button keeps the default visibility of a new View.
	    				if(!TabsPager.bFirstTime){
	    					SpannableStringBuilder span = getAnalytics(context);
	    					// Feelings are compared as binary strings without leading zeros on
	    					// both sides, because the stored side comes from
	    					// Integer.toBinaryString of the stored number.
	    					boolean bNothingChanged = feelingFragment.weightCur == feelingFragment.weight 
	    							&& feelingFragment.temperatureCur == feelingFragment.temperature
	    							&& code.equals(getCodeForDate(context, calendarFragment.currentDate, masqCode)) 
	    							&& Integer.toBinaryString(calendarFragment.StringFromBinaryToInt(feelingFragment.feeling)).equals(getCodeForDate(context, calendarFragment.currentDate, masqFeeling)) 
	    							&& (span == null || span.length() <= 0);
	    					dialogs.setVisibilityFor(floatButton, bNothingChanged ? View.GONE : View.VISIBLE);
	    				}
	    				if(View.GONE == floatButton.getVisibility())
	    					RL.removeView(floatButton);
	    			 }
	    		 }
	    	 } 
	     }
	}
	
	/**
	 * Clears the highlight of all six labels, so that only the label clicked next appears
	 * highlighted. It requires onCreateView to have bound all six labels.
	 */
	private void normalizeAllTV() {
		tvHeadaches.setBackgroundColor(healthContext.getResources().getColor(android.R.color.transparent));
		tvDermatology.setBackgroundColor(healthContext.getResources().getColor(android.R.color.transparent));
		tvEdema.setBackgroundColor(healthContext.getResources().getColor(android.R.color.transparent));
		tvGastro.setBackgroundColor(healthContext.getResources().getColor(android.R.color.transparent));
		tvCardio.setBackgroundColor(healthContext.getResources().getColor(android.R.color.transparent));
		tvBleeding.setBackgroundColor(healthContext.getResources().getColor(android.R.color.transparent));
	}

	void setSaveVisible(SeekBar[] cases, ImageButton ibSave){
		   ibSave.setVisibility(isThereSomething(cases) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * True as soon as any bar's progress is above zero. An empty array gives false, which hides
	 * Save.
	 */
	boolean isThereSomething(SeekBar[] cases){
		boolean found = false;
		for(SeekBar aCase: cases)
			if(aCase.getProgress() > 0){
				found = true;
				break;
			}
		return found;
	}
	
	/**
	 * Builds the sub-symptom popup, centres it in relativeLayout and disables the main labels
	 * until Save or Close. Each bar is stacked under the previous one, given the id idCB+i and set
	 * from its code slot; when a drag ends it writes its digit back. The matching text view sits
	 * to the right of its bar and cycles the level on click. views and currentBox must be set
	 * before the call.
	 */
	private void getBoxesMenu(final Context context, final SeekBar[] cases, final TextView[] tvs, final ViewGroup vg){
		if(views == null)
			return;
		final ViewGroup popupParent = relativeLayout;
		if(boxesView != null)
			popupParent.removeView(boxesView);
		boxesView = View.inflate(context, R.layout.group, null);
		 ImageButton ibSave = (ImageButton) boxesView.findViewById(R.id.save);
		 // Save goes through onSaveClick, which sets the group's flag from the written levels and
		 // stores the day.
		 ibSave.setOnClickListener(new onSaveClick(context, popupParent, boxesView));
	     ImageButton ibClose = (ImageButton) boxesView.findViewById(R.id.close);
	     // Close does not undo code, so slots written during drags stay written. It only sets the
	     // group layout's first CheckBox child to checked when some bar is above zero, and
	     // unchecked otherwise.
	     ibClose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				popupParent.removeView(boxesView);
				for(int i = 0; i < vg.getChildCount(); i++)
					if(vg.getChildAt(i) instanceof CheckBox){
						((CheckBox)vg.getChildAt(i)).setChecked(isThereSomething(cases));
						break;
					}
				for(int i = 0; i < views.length; i++)
					views[i].setEnabled(true);
			}});
		for(TextView view: views)
			view.setEnabled(false);	//	отключаю главные пункты на время показа окна
		setSaveVisible(cases, ibSave);
		RelativeLayout boxesLayout = (RelativeLayout) boxesView.findViewById(R.id.rlGroup);
	     TextView tvTitle = (TextView) boxesLayout.findViewById(R.id.title);
	     tvTitle.setText(vg.getContentDescription());
		int idAbove = R.id.title;
		for(int i = 0; i < cases.length; i++){
			SeekBar seekBar = cases[i];
			final int boxIndex = i;
			new seekBox(context, false).setProgressDrawable(context, seekBar, R.drawable.seek_default);
			seekBar.setThumb(context.getResources().getDrawable(R.drawable.thumb_oval));
					    // A maximum of very_rich keeps progress within 0–4, so the value always
					    // fits in one digit of code.
					    seekBar.setMax(very_rich);
					    seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
					    	@Override
					    	public void onStopTrackingTouch(SeekBar seekBar) {
					    		int progress = seekBar.getProgress();
					    		try{
					    			if(very_rich <= progress)
					    				new MyToast(context, context.getString(R.string.very_rich, 1)).MakeToast(seekBar);
					    			else if(rich <= progress)
					    				new MyToast(context, context.getString(R.string.rich, 1)).MakeToast(seekBar);
					    			else if(mid <= progress)
					    				new MyToast(context, context.getString(R.string.mid, 1)).MakeToast(seekBar);
					    			else if(weak <= progress)
					    				new MyToast(context, context.getString(R.string.weak, 1)).MakeToast(seekBar);
					    		}catch(BadTokenException e){e.printStackTrace();}
								// A label turns bold while its bar is above zero and italic at
								// zero.
								if(tvs != null && boxIndex < tvs.length)
									tvs[boxIndex].setTypeface(null, progress <= 0 ? Typeface.ITALIC : Typeface.BOLD);
								// The position uses currentBox as it is when the drag ends, and a
								// digit is written only when the position lies inside code.
								int position = getPositionInCode(seekBar);
								if(0 <= position && code.length() > position)
									code = setCodeToPosition(context, position, ""+progress, code);
					    		setSaveVisible(cases, ibSave);
					    		
					    	}
					    	@Override
					    	public void onStartTrackingTouch(SeekBar seekBar) {}
					    	
					    	@Override
					        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
					    		setBackgroundForSeekBar(context, progress, seekBar);
					    		setSaveVisible(cases, ibSave);
					    	}
					    }); 
					    LayoutParams seekSize=new LayoutParams(250, 50);//	для используемого drawable круглой палочки
					    seekSize.addRule(ALIGN_PARENT_LEFT);
					    seekSize.addRule(BELOW, idAbove);
					    seekSize.setMargins(0, 50, 0, 0);
					    boxesLayout.addView(seekBar, seekSize);
					    // The first bar goes below the title; idAbove then becomes idCB and is
					    // given to that bar. Each later bar goes below the previous id and takes
					    // the next one, so the bars are numbered idCB, idCB+1 and so on in array
					    // order.
					    if(R.id.title == idAbove)
					    	idAbove = idCB;
					    else
					    	idAbove++;
					    seekBar.setId(idAbove);
					    // This must follow setId, because the code slot is derived from the bar's
					    // id. Example: in the edema group the third bar has id idCB+2 and reads
					    // slot 7+2+1 = 10.
					    int storedLevel = getCodeFromPosition(getPositionInCode(seekBar));
					    setBackgroundForSeekBar(context, storedLevel, seekBar);
					    // Only digits 0–4 are applied to the bar. A stored digit outside that
					    // range leaves the progress at 0, although the colour is still chosen from
					    // it.
					    if(storedLevel >= 0 && very_rich >= storedLevel)
					    	seekBar.setProgress(storedLevel);
					    if(tvs != null){
						    TextView tvHead = tvs[i];
						    // onChangeMalaise receives the stored level, but it reads the bar's
						    // progress again on every click.
						    tvHead.setOnClickListener(new onChangeMalaise(context, storedLevel, seekBar, tvHead));	    	
				    		//	set style for title before configure
				    		if(storedLevel > 0)
				    			TextViewCompat.setTextAppearance(tvHead, R.style.QuoText);
				    		else
				    			TextViewCompat.setTextAppearance(tvHead, R.style.additionalText);
						    tvHead.setTypeface(null, cases[i].getProgress() > 0 ? Typeface.BOLD : Typeface.ITALIC);
						    tvHead.setTextColor(context.getResources().getColor(R.color.myColorVioletDark));
						    seekSize=new LayoutParams(
						    	    RelativeLayout.LayoutParams.WRAP_CONTENT,
						    	    RelativeLayout.LayoutParams.WRAP_CONTENT);
						    seekSize.addRule(ALIGN_PARENT_RIGHT);
						    // ALIGN_TOP uses idAbove, which now equals this bar's id, so the label
						    // lines up with its own bar.
						    seekSize.addRule(ALIGN_TOP, idAbove);
						    boxesLayout.addView(tvHead, seekSize);//	TextView
					    }
		}
		LayoutParams ll = new LayoutParams(
			        LayoutParams.WRAP_CONTENT,
			        LayoutParams.WRAP_CONTENT);
				     ll.addRule(CENTER_IN_PARENT);
			popupParent.addView(boxesView, ll);
	 }

	 /**
	  * Popup for bleeding: a radio group chooses the type and one seek bar the intensity, and
	  * ending a drag writes both into slots 25 and 26. Close resets cbSpotting_bleeding from
	  * bleeding, and Save goes through onSaveClick like the other groups. The popup is anchored to
	  * the bottom centre of relativeLayout.
	  */
	 void getRadioMenu(final Context context, RadioButton[] cases, ViewGroup vg){
		 final ViewGroup popupParent = relativeLayout;
		 if(radioView != null)
			 popupParent.removeView(radioView);
		 radioView = View.inflate(context, R.layout.group, null);
		 if(views != null)
			 for(int i = 0; i < views.length; i++)
				 views[i].setEnabled(false);
		 ImageButton ibSave = (ImageButton) radioView.findViewById(R.id.save);
		 ibSave.setOnClickListener(new onSaveClick(context, popupParent, radioView));
	     ImageButton ibClose = (ImageButton) radioView.findViewById(R.id.close);
	     ibClose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				cbSpotting_bleeding.setChecked(bleeding > 0);
				popupParent.removeView(radioView);
				if(views == null)
					return;
				for(int i = 0; i < views.length; i++)
					views[i].setEnabled(true);
			}});
	     TextView tvTitle = (TextView) radioView.findViewById(R.id.title);
	     tvTitle.setText(vg.getContentDescription());
		 final RadioGroup rg = (RadioGroup) radioView.findViewById(R.id.group_bleeding);
		    rg.setVisibility(View.VISIBLE);
		 final SeekBar seekBar = (SeekBar) radioView.findViewById(R.id.seekBar);
		    seekBar.setVisibility(View.VISIBLE);
					seekBar.setMax(very_rich);
				    // The bar starts from the stored intensity in slot 26.
				    int storedIntensity = getCodeFromPosition(spotting_bleeding+1);
				    seekBar.setProgress(storedIntensity);
				    setBackgroundForSeekBar(context, storedIntensity, seekBar);
				    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				    // The bar takes half the screen width and a fixed height of 35 pixels.
				    int width = wm.getDefaultDisplay().getWidth();
				    LayoutParams seekBarParams=new LayoutParams(width/2, 35);//	для используемого drawable круглой палочки
				    seekBarParams.addRule(BELOW, rg.getId());
				    seekBarParams.setMargins(0, 30, 0, 30);
				    seekBarParams.addRule(CENTER_HORIZONTAL);
				    seekBar.setLayoutParams(seekBarParams);
				    seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
				    	@Override
				    	public void onStopTrackingTouch(SeekBar bar) {
				    		int current = bar.getProgress();
							int progress = 0;
			    			// progress follows current for levels 1–4. A drag to 0 instead clears
			    			// the bleeding type, so both slots become 0. Example: a drag to 3 with
			    			// type 4 writes '4' to slot 25 and '3' to slot 26.
			    			if(very_rich <= current){
			    				try{
			    					new MyToast(context, context.getString(R.string.very_rich, 1)).MakeToast(bar);
			    				}catch(BadTokenException e){e.printStackTrace();}
								progress = very_rich;
							}
			    			else if(rich <= current){
			    				try{
			    					new MyToast(context, context.getString(R.string.rich, 1)).MakeToast(bar);
			    				}catch(BadTokenException e){e.printStackTrace();}
								progress = rich;
			    			}
			    			else if(mid <= current){
			    				try{
			    					new MyToast(context, context.getString(R.string.mid, 1)).MakeToast(bar);
			    				}catch(BadTokenException e){e.printStackTrace();}
								progress = mid;
			    			}
			    			else if(weak <= current){
			    				try{
			    					new MyToast(context, context.getString(R.string.weak, 1)).MakeToast(bar);
			    				}catch(BadTokenException e){e.printStackTrace();}
								progress = weak;
				    		} else bleeding = 0;
							// getActivePartOfCode gives 25 here, because the bleeding label set
							// currentBox to cbSpotting_bleeding before the popup opened.
							int position = getActivePartOfCode();
							code = setCodeToPosition(context, position, ""+bleeding, code);
							code = setCodeToPosition(context, position+1, ""+progress, code);
							ibSave.setVisibility(current <= 0 ? View.GONE : View.VISIBLE);
				    	}
				    	@Override
				    	public void onStartTrackingTouch(SeekBar seekBar) {}
				    	@Override
				    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				    		setBackgroundForSeekBar(context, progress, seekBar);
						    seekBar.setLayoutParams(seekBarParams);
				    		ibSave.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
				    	}
				    });
				    ibSave.setVisibility(storedIntensity > 0 ? View.VISIBLE : View.GONE);
				    // bleeding is derived from the checked id. Choosing the stored type restores
				    // the stored intensity; any other type starts the bar at 0, so no intensity
				    // carries over to a different type.
				    rg.setOnCheckedChangeListener(new OnCheckedChangeListener(){
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							bleeding = checkedId -idRB +1;
							if(bleeding == getCodeFromPosition(spotting_bleeding))
								seekBar.setProgress(getCodeFromPosition(spotting_bleeding+1));
							else
								seekBar.setProgress(0);
						}
				    });
					// Button ids start at idRB and rise by one in array order, which keeps the
					// type formula in onCheckedChanged valid.
					int id = idRB;
				  for(RadioButton radioButton: cases){
						radioButton.setId(id);
						radioButton.setButtonDrawable(context.getResources().getDrawable(R.drawable.radiobutton_design));
						radioButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
					    TextViewCompat.setTextAppearance(radioButton, R.style.additionalText);
					    radioButton.setTextColor(context.getResources().getColor(R.color.myColorVioletDark));
						radioButton.setPadding(30, 0, 0, 0);
					    radioButton.setCompoundDrawablePadding(20);
					    LayoutParams rlp=new LayoutParams(
					    	    RelativeLayout.LayoutParams.WRAP_CONTENT,
					    	    RelativeLayout.LayoutParams.WRAP_CONTENT);
					    	  rlp.setMargins(0, 50, 0, 0);
					    rg.addView(radioButton, rlp);
						id++;
					}
				  LayoutParams ll = new LayoutParams(
					        LayoutParams.WRAP_CONTENT,
					        LayoutParams.WRAP_CONTENT);
				  // The listener is already attached, so this check also runs it. With no type
				  // stored the first button is checked, which sets bleeding to 1 and the bar to 0
				  // unless slot 25 also holds 1.
				  if(bleeding == 0)
					  rg.check(idRB);
				  else
					  rg.check(idRB+bleeding-1);
				     ll.addRule(ALIGN_PARENT_BOTTOM);
			ll.addRule(CENTER_HORIZONTAL);
			popupParent.addView(radioView, ll);
	 }
	
/**
 * Chooses the bar drawable by level: 4 or more gives red, 3 dark magenta, 2 magenta, 1 pastel
 * magenta, and anything below 1 the default. Only the default uses seekBox(context, false).
 */
static void setBackgroundForSeekBar(Context context, int progress, SeekBar seekBar){
    	if(very_rich <= progress)
    		new seekBox(context, true).setProgressDrawable(context, seekBar, R.drawable.seek_red);
    	else if(rich <= progress)
    		new seekBox(context, true).setProgressDrawable(context, seekBar, R.drawable.seek_magenta_dark);
		else if(mid <= progress)
			new seekBox(context, true).setProgressDrawable(context, seekBar, R.drawable.seek_magenta);
		else if(weak <= progress)
			new seekBox(context, true).setProgressDrawable(context, seekBar, R.drawable.seek_pastel_magenta);
    	else
    		new seekBox(context, false).setProgressDrawable(context, seekBar, R.drawable.seek_default);
	}

/**
 * Maps currentBox to its group's flag slot: 0, 3, 7, 14, 20 or 25, and -1 when it matches none of
 * the six boxes.
 */
private static int getActivePartOfCode(){
	return cbHeadaches == currentBox ? headaches :
		cbDermatology == currentBox ? dermatology :
    	cbEdema == currentBox ? edema :
	cbGastroenteric_discomfort == currentBox ? gastro :
	cbCardiopneumatic_vascular == currentBox ? cardio :
	cbSpotting_bleeding == currentBox ? spotting_bleeding :
	-1;
}
	
	/**
	 * Left-pads the binary form with zeros up to 27 characters, the length of code. Example: 5
	 * gives 24 zeros followed by 101.
	 */
	String getCodeFromInt(int inum){
		String sOnlyCode = Integer.toBinaryString(inum);
		if(sOnlyCode != null)
			while(spotting_bleeding+1+1 > sOnlyCode.length())
				sOnlyCode = "0"+sOnlyCode;
		return sOnlyCode;
	}

	   /**
	    * Slot of the sub-symptom that a bar stands for. Example: with dermatology current (3) and
	    * a bar id of idCB+1, the result is 3+1+1 = 5, which is irritation.
	    */
	   int getPositionInCode(View view){
		   return getActivePartOfCode() +view.getId()-idCB +1;
	   }

	/**
	 * Returns code with the character at position replaced by ch, and also hands the result to
	 * calendarFragment.saveEntryCurrent for currentDate under masqCode. ch must be one character,
	 * or every later slot shifts. position must lie in 0..length-1, or substring throws.
	 */
	static String setCodeToPosition(Context context, int position, CharSequence ch, String code) {
		String newCode = code.substring(0, position) +ch+code.substring(position+1);
		calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, masqCode, newCode);
		return newCode;
	}

	/**
	 * Always reads the static code, not a caller's copy. A character that is not a digit gives 0.
	 */
	static int getCodeFromPosition(int position){
		String scode = ""+code.charAt(position);
		try{
			return Integer.parseInt(scode);
		}catch(NumberFormatException nfe){return 0;}
	}
	
	  /**
	   * Save handler for both kinds of popup. After removing the popup and re-enabling the labels,
	   * it looks at the current group's level slots. The first non-zero slot sets the flag ('1',
	   * or the bleeding type for bleeding) and checks the box. If all are zero, the flag becomes
	   * '0' and the box is unchecked and disabled. The day is then saved and the screen redrawn.
	   */
	  class onSaveClick implements OnClickListener{
		  private Context context;
		  private ViewGroup viewGroup;
		  private View viewTemp;
		  private onSaveClick(Context context, ViewGroup viewGroup, View viewTemp){
			  this.context = context;
			  this.viewGroup = viewGroup;
			  this.viewTemp = viewTemp;
		  }
	  	 @Override 
	  	 public void onClick(View v) { 
	  		 viewGroup.removeView(viewTemp);
		      	 for(int i = 0; i < views.length; i++)
		      			views[i].setEnabled(true);
				int idSymptom = cbHeadaches == currentBox ? headaches :
				    	cbDermatology == currentBox ? dermatology :
					cbEdema == currentBox ? edema :
					cbGastroenteric_discomfort == currentBox ? gastro :
					cbCardiopneumatic_vascular == currentBox ? cardio :
					cbSpotting_bleeding == currentBox ? spotting_bleeding :
					-1;
				if(-1 != idSymptom){
					// The range ends at the next group's start. Bleeding falls through to
					// code.length(), so only its intensity slot 26 is scanned. Example: edema
					// scans slots 8 to 13.
					int nextSymptom = cbHeadaches == currentBox ? dermatology :
					    	cbDermatology == currentBox ? edema :
				    	cbEdema == currentBox ? gastro :
				    	cbGastroenteric_discomfort == currentBox ? cardio :
				    	cbCardiopneumatic_vascular == currentBox ? spotting_bleeding :
						code.length();
					int i = idSymptom+1;
					for(; i < nextSymptom; i++)
						if('0' != code.charAt(i)){
							currentBox.setChecked(true);
							currentBox.setEnabled(true);
							// For bleeding the flag slot stores the chosen type, which reset
							// treats as present whenever it is not '0'.
							code = setCodeToPosition(context, idSymptom, spotting_bleeding == idSymptom ? ""+bleeding : "1", code);
							break;
						} else 
						if(i == nextSymptom-1){
							currentBox.setChecked(false);
							currentBox.setEnabled(false);
							code = setCodeToPosition(context, idSymptom, "0", code);
						}
				}
				// saveToday writes the whole day from the statics, and reset then redraws the
				// boxes and the floating button.
				saveToday(context, calendarFragment.currentDate);
	 			reset(v.getContext(), null);
	  	 }
	  }

	   /**
	    * True only when a pregnancy start is set, startDate is on or after that start, and endDate
	    * is before pregnancy_finished. Example: with start 100 and finished 380, 150 gives true,
	    * while 99 and 380 give false.
	    */
	   static boolean isPregnancyTime(Context context, int startDate, int endDate){
		   return 0 >= settingsFragment.pregnancy || startDate < settingsFragment.pregnancy || endDate >= settingsFragment.pregnancy_finished ? false : true;
	   }
	   
	   /**
	    * Loads one day into the statics. It first resets code, feeling and the four cycle values
	    * to empty defaults, so nothing from the previously loaded day survives. Weight and
	    * temperature are overwritten only when a row exists.
	    */
	   static void readTodayFile(Context context, int date){
		   healthFragment.code = "000000000000000000000000000";
		   feelingFragment.feeling = "0000000000000000000000000000";
			menstruation = 0;
			ovulation = 0;
			sex = 0;
			bleeding = 0;
			String strDate = ConceptioDeMente.getCorrectDate(date);
			sqlDatabase db = new sqlDatabase(context, "today", null, 1); 
			Entry entry = db.findEntry("date", strDate);
			db.close();
			if(null != entry){
		    	feelingFragment.weight = entry.getWeight();
		    	feelingFragment.temperature = entry.getTemperature();
				menstruation = entry.getMnsIntensity();
				ovulation = entry.getOvlIntensity();
				String strDateLastSex = entry.getLastSexDate();
				if(strDateLastSex != null && strDateLastSex.length() > 0)
					sex = ConceptioDeMente.getDate(strDateLastSex);
		    	healthFragment.code = entry.getCodeHealth();
		   		// An older or shorter stored code gets trailing zeros up to 27 characters, so that
		   		// slots keep their positions and slot 26 exists.
		   		while(spotting_bleeding+1+1 > healthFragment.code.length())
		 			healthFragment.code = healthFragment.code+"0";
		   		// bleeding is taken from slot 25 of the code just loaded.
		   		healthFragment.bleeding = healthFragment.getCodeFromPosition(healthFragment.spotting_bleeding);
				int intCodeFeeling = entry.getCodeFeeling();
	    		// Feeling is stored as a number. Only a positive number is expanded back into a
	    		// 28-character binary string with leading zeros and passed to readFeeling.
	    		if(intCodeFeeling > 0){
	    			feelingFragment.feeling = Integer.toBinaryString(intCodeFeeling);
	    				while(28 > feelingFragment.feeling.length())
	    					feelingFragment.feeling = "0"+feelingFragment.feeling;
	    				feelingFragment.readFeeling(context);
	    		}
	    		if(date == calendarFragment.currentDate)
	    			calendarFragment.entryCurrent = entry;
			} else {
				// With no row, the sex date is searched for in earlier days. For a date not after
				// NOW that lies inside a pregnancy, pregnancy_correction stores week-based
				// defaults and the day is read again, so the statics show them.
				sex = healthFragment.getLastSex(context, date);
				if(calendarFragment.NOW >= date && healthFragment.isPregnancyTime(context, date, date) && healthFragment.pregnancy_correction(context, date))
					healthFragment.readTodayFile(context, date);
			}
	   }
	   
		   /**
		    * Rewrites one day's row, changing only the field named by strMasque to obj. Every
		    * other field keeps its stored value or, when no row exists, takes the in-memory value
		    * (the settings weight for weight). obj must have the type that field expects: Float
		    * for weight and temperature, Integer for menstruation, ovulation and sex date, String
		    * for code and feeling; otherwise the cast throws.
		    */
		   static void changeTodayDataByMasque(Context context, int date, String strMasque, Object obj){
				String strDate = ConceptioDeMente.getCorrectDate(date);
				sqlDatabase db = new sqlDatabase(context, "today", null, 1);
				Entry oldEntry = db.findEntry("date", strDate);
				float weight = 0;
				if(strMasque.equals(masqWeight))
					weight = (Float) obj;
					else
				if(oldEntry == null)
					weight = settingsFragment.weight;
				else
					weight = oldEntry.getWeight();
				float temperature = 0;
				if(strMasque.equals(masqTemperature))
					temperature = (Float) obj;
					else
				if(oldEntry == null)
					temperature = feelingFragment.temperature;
				else
					temperature = oldEntry.getTemperature();
				int mns_intensity = 0;
				if(strMasque.equals(masqMenstruation))
					mns_intensity = (Integer) obj;
					else
				if(oldEntry == null)
					mns_intensity = healthFragment.menstruation;
				else
					mns_intensity = oldEntry.getMnsIntensity();
				int ovl_prs = 0;
				if(strMasque.equals(masqOvulation))
					ovl_prs = (Integer) obj;
					else
				if(oldEntry == null)
					ovl_prs = healthFragment.ovulation;
				else
					ovl_prs = oldEntry.getOvlIntensity();
				int date_num = 0;
				if(strMasque.equals(masqSex))
					date_num = (Integer) obj;
					else
				if(oldEntry == null)
					date_num = healthFragment.sex;
				else
					date_num = ConceptioDeMente.getDate(oldEntry.getLastSexDate());
				// A sex date of 0 or less is stored as an empty string.
				String lastSexDate = date_num <= 0 ? "" : ConceptioDeMente.getCorrectDate(date_num);
				String code = "000000000000000000000000000";
				if(strMasque.equals(masqCode))
					code = (String) obj;
					else
				if(oldEntry == null)
					code = healthFragment.code;
				else
					code = oldEntry.getCodeHealth();
				// A stored feeling is turned into its binary string so that StringFromBinaryToInt
				// can convert it back to the number that goes into the entry.
				String feeling = "0000000000000000000000000000";
				if(strMasque.equals(masqFeeling))
					feeling = (String) obj;
					else
				if(oldEntry == null)
					feeling = feelingFragment.feeling;
				else
					feeling = Integer.toBinaryString(oldEntry.getCodeFeeling());
				int code_feeling = 0;
				if(feeling != null)
					code_feeling = calendarFragment.StringFromBinaryToInt(feeling);
				Entry entry = new Entry(-1, strDate, weight, temperature, mns_intensity, ovl_prs, lastSexDate, code, code_feeling);
				// entryCurrent is replaced only when it already exists and the date is
				// currentDate, which keeps the cache used by getValueByMasque in line with the row
				// just written.
				if(calendarFragment.currentDate == date && calendarFragment.entryCurrent != null)
					calendarFragment.entryCurrent = entry;
				db.updateEntry(entry);
				db.close();
		   }
	

	   /**
	    * Latest sex date on or before date. For the current day the in-memory value wins when it
	    * is positive and not after date. Otherwise, with a last menstruation set, it walks the
	    * date list from its last element backward and returns the first stored sex date in
	    * 1..date. The walk stops at dates before the later of lastMenstruation and the first
	    * listed date, and the result is 0 when nothing is found.
	    */
	   static int getLastSex(Context context, int date){
		   int dateSex = 0;
		   if(calendarFragment.currentDate == date && 0 < sex && sex <= date)
			   dateSex = sex;
		   else if(0 >= settingsFragment.lastMenstruation)
			   dateSex = 0;
		   else {
			   	int[] dates = null;
		   		// calendarFragment.dates is used when it has at least two entries; otherwise the
		   		// list is read from the today file.
		   		if(calendarFragment.dates != null && 1 < calendarFragment.dates.length)
		   			dates = calendarFragment.dates;
		   		else
		   			dates = ConceptioDeMente.datesFromFile(context, "today");
		   		if(dates == null || 1 >= dates.length)
		   			dateSex = 0;
		   		else {
		   			for(int i = dates.length-1; 0 <= i; i--){
		   				if(dates[i] < Math.max(settingsFragment.lastMenstruation, dates[0]))
		   					break;
			   			Object obj = getValueByMasque(context, dates[i], masqSex);
		   				dateSex = 0;
			   			if(obj != null){
			   				try{
			   						dateSex = ConceptioDeMente.getDate((String)obj);
			   				} catch(Exception e){}
			   			}
		   				if(0 < dateSex && dateSex <= date)
		   					return dateSex;
		   			}
		   			dateSex = 0;
		   		}
		   }
		   return dateSex;
	   }
	   
	   /**
	    * Never true after menopause or strictly inside the pregnancy window. A positive stored
	    * intensity counts for any date. A past date without one gives false, while today or a
	    * later date falls back to a prediction: from the last first menstruation day to that day
	    * plus menstrualDuration, both ends included. Example: first day 100 and duration 5 make
	    * days 100–105 true and 106 false.
	    */
	   static boolean isMenstruationTime(final Context context, final int date){
		   boolean bReturn = true;
		   int intens = 0;
		   if((0 < settingsFragment.menopause && date > settingsFragment.menopause) || 
				 (0 < settingsFragment.pregnancy && date > settingsFragment.pregnancy && settingsFragment.pregnancy < settingsFragment.pregnancy_finished && date < settingsFragment.pregnancy_finished))
			   bReturn = false;	//	в эти дни менструации нет
		   else {
		        Object obj = getValueByMasque(context, date, masqMenstruation);
		        if(obj != null){ 
		        	try{
		        		intens = (Integer) obj;
			            if(0 < intens)
			            	return bReturn;
		        	}catch(Exception e){}
		        }
		        if(calendarFragment.NOW > date)
				   bReturn = false;
		        else {
		        	int lastDate = getLastFirstMenstruationDay(context, date);
					   if(0 >= lastDate)
						   bReturn = false;
					   else if(lastDate > date || settingsFragment.menstrualDuration+lastDate < date)
						   bReturn = false;		        	
		        }
		   }
		   return bReturn;
	   }

	   /**
	    * True in the last quarter of the predicted cycle, before the next expected start. For
	    * dates from lastMenstruation on, startCycle moves forward by whole periods until it is not
	    * before date. Example: lastMenstruation 100, period 28, date 150: startCycle becomes 156,
	    * the window is 149–155, so the result is true.
	    */
	   static boolean isPMGTime(Context context, int date){
		   boolean bReturn = false;
		   if((0 >= settingsFragment.menopause || date <= settingsFragment.menopause) 
				   && (0 >= settingsFragment.pregnancy || date <= settingsFragment.pregnancy || settingsFragment.pregnancy >= settingsFragment.pregnancy_finished || date >= settingsFragment.pregnancy_finished)
				   && 0 < settingsFragment.lastMenstruation){
			   int startCycle = settingsFragment.lastMenstruation;
			   if(date < startCycle){
				   while(date < startCycle-settingsFragment.minPeriod)
					   startCycle -= settingsFragment.menstrualPeriod;
			   } else {
				   while(date > startCycle)
					   startCycle += settingsFragment.menstrualPeriod;
			   }
			   //	последняя четверть цикла перед началом менструации
			   if(date >= startCycle-settingsFragment.menstrualPeriod/4 && date < startCycle)
				   bReturn = true;
		   }
		   return bReturn;
	   }
	   
	   /**
	    * Returns 0 unless lastMenstruation is set and the cycle and duration settings lie inside
	    * their min and max bounds. Otherwise it predicts the cycle start on or before date. When
	    * that day is in the observation period, it scans stored days from date down to it for the
	    * latest run of menstruation days and returns the first day of that run; the prediction is
	    * used when nothing is found.
	    */
	   static int getLastFirstMenstruationDay(Context context, final int date){
		   int firstIntens = 0;
		   if(0 < settingsFragment.lastMenstruation && settingsFragment.minPeriod <= settingsFragment.menstrualPeriod && settingsFragment.maxPeriod >= settingsFragment.menstrualPeriod
				   && settingsFragment.minQuantityMDays <= settingsFragment.menstrualDuration && settingsFragment.maxQuantityMDays >= settingsFragment.menstrualDuration){
			   int lastDate = settingsFragment.lastMenstruation;
			   // Moves forward, then back, by whole periods, then one more period back. Example:
			   // lastMenstruation 100, period 28, date 150: 128, then 156, which stays because it
			   // is only 6 ahead, then 128.
			   while(date > lastDate)
				   lastDate += settingsFragment.menstrualPeriod;
			   while(settingsFragment.menstrualPeriod < lastDate-date)
				   lastDate -= settingsFragment.menstrualPeriod;
			   lastDate -= settingsFragment.menstrualPeriod;
			   // A predicted start outside the observation period is returned at once, without
			   // looking at stored days.
			   if(!calendarFragment.IsDateInObservationPeriod(context, lastDate))
				   return lastDate;
			   if(settingsFragment.menstrualPeriod >= date-lastDate){
				   for(int last = date; last >= lastDate; last--){
					   Object obj = getValueByMasque(context, last, masqMenstruation);
					   if(obj != null){
						   int intens = 1;
						   try{
							   // A value that is not an Integer keeps intens at 1, so such a day
							   // counts as a menstruation day.
							   intens = (Integer) obj;
						   }catch(Exception e){}
						   if(0 < intens){
							   // Walking downward, a positive day that is not directly below the
							   // current run start ends the search with that start. A stored
							   // non-positive day does the same once a run has been found, and
							   // days without an entry are skipped. Example: 140–142 positive and
							   // 143 zero return 140; 142 and 140 positive with 141 missing return
							   // 142.
							   if(0 != firstIntens && firstIntens != last+1)
								   return firstIntens;
							   firstIntens = last;
						   } else if(0 < firstIntens)
							   return firstIntens;
					   }
				   }
			   }
			   if(0 >= firstIntens)
				   return lastDate;
		   }
		   return firstIntens;
	   }


	   /**
	    * Week 1 is the first seven days after the start. Weeks 1–13 give 1, 14–27 give 2, 28–42
	    * give 3, and later weeks or dates outside pregnancy give 0. Example: 100 days after the
	    * start is week 15, which is trimester 2.
	    */
	   public static int getTrimestre(Context context, int date){
		   int retour = 0;
		   if(isPregnancyTime(context, date, date)){
			   	int week = (date-settingsFragment.pregnancy)/7+1;	//	недель
				week = Math.max(week, 1);
				if(1 <= week && 13 >= week)
					retour = 1; //	первый триместр.
				else if(13 < week && 27 >= week)
					retour = 2;	//	второй триместр
				else if(42 >= week && 27 < week)
					retour = 3;	//	третий триместр
		   }
		   return retour;
	   }
	   
	   /**
	    * Builds the expected-symptom text for a pregnancy week, one tab-indented line per item
	    * with its level in brackets, and returns null below week 4. Weeks 4–10 and weeks from 11
	    * on use different lists, and later weeks add items cumulatively.
	    */
	   static String getPregnancySymptoms(Context context, int week){
		      String pregnant_symptoms = null;
				if(4 > week)
					pregnant_symptoms = null;
				else {
					pregnant_symptoms = "";
					if(4 <= week && 10 >= week){
						pregnant_symptoms += "\t"+context.getString(R.string.breast_sensitivity)+" ("+context.getString(R.string.weak)+")"+"\n";
						pregnant_symptoms += "\t"+context.getString(R.string.pelvic_pain)+" ("+context.getString(R.string.weak)+")"+"\n";
						pregnant_symptoms += "\t"+context.getString(R.string.queasiness)+" ("+context.getString(R.string.weak)+")"+"\n";
						pregnant_symptoms += "\t"+context.getString(R.string.spotting_bleeding)+" ("+context.getString(R.string.cottage_cheese)+" - "+context.getString(R.string.weak)+")"+"\n";
						if(6 <= week){
							// Only week 8 gives rich and week 9 mid; all other weeks from 6 to 10
							// give weak.
							int idStringStrength = week == 8 ? R.string.rich 
									: week == 9 ? R.string.mid
									: R.string.weak;
							pregnant_symptoms += "\t"+context.getString(R.string.dyspepsia)+" ("+context.getString(idStringStrength)+")"+"\n";
							pregnant_symptoms += "\t"+context.getString(R.string.rashes)+" ("+context.getString(idStringStrength)+")"+"\n";
							pregnant_symptoms += context.getString(R.string.general_estimate)+":\n";
							pregnant_symptoms += "\t"+context.getString(R.string.tiredness)+"\n";	
							pregnant_symptoms += "\t"+context.getString(R.string.depressive)+"\n";	
							pregnant_symptoms += "\t"+context.getString(R.string.exhausted)+"\n";	
						}
					} else {
							// From week 11 on, one level is used for all levelled items: week 33
							// and later very_rich, 23 and later rich, 17 and later mid, otherwise
							// weak. Example: week 20 gives mid.
							int idStringStrength = 33 <= week ? R.string.very_rich
													: 23 <= week ? R.string.rich
													: 17 <= week ? R.string.mid
													: R.string.weak;
						pregnant_symptoms += "\t"+context.getString(R.string.breast_sensitivity)+" ("+context.getString(idStringStrength)+")"+"\n";
						pregnant_symptoms += "\t"+context.getString(R.string.pelvic_pain)+" ("+context.getString(idStringStrength)+")"+"\n";
						pregnant_symptoms += "\t"+context.getString(R.string.constipation)+" ("+context.getString(idStringStrength)+")"+"\n";
						pregnant_symptoms += "\t"+context.getString(R.string.spotting_bleeding)+" ("+context.getString(R.string.cottage_cheese)+" - "+context.getString(R.string.weak)+")"+"\n";
						if(12 == week){
							pregnant_symptoms += context.getString(R.string.general_estimate)+":\n";
							pregnant_symptoms += "\t"+context.getString(R.string.calm)+"\n";	
							pregnant_symptoms += "\t"+context.getString(R.string.happy)+"\n";	
						}
					if(13 <= week){
						pregnant_symptoms += "\t"+context.getString(R.string.unstable_blood_pressure)+" ("+context.getString(idStringStrength)+")"+"\n";
						if(14 <= week){
							pregnant_symptoms += "\t"+context.getString(R.string.night_sweats)+" ("+context.getString(idStringStrength)+")"+"\n";
							pregnant_symptoms += "\t"+context.getString(R.string.body_aches)+" ("+context.getString(idStringStrength)+")"+"\n";
							pregnant_symptoms += "\t"+context.getString(R.string.heavy_breathing)+" ("+context.getString(idStringStrength)+")"+"\n";
							if(15 <= week){
								pregnant_symptoms += "\t"+context.getString(R.string.dizziness)+" ("+context.getString(idStringStrength)+")"+"\n";
								pregnant_symptoms += "\t"+context.getString(R.string.fingers_stupor)+" ("+context.getString(idStringStrength)+")"+"\n";
							}
							pregnant_symptoms += context.getString(R.string.general_estimate)+":\n";
							pregnant_symptoms += "\t"+context.getString(R.string.tiredness)+"\n";
							pregnant_symptoms += "\t"+context.getString(R.string.depressive)+"\n";
							pregnant_symptoms += "\t"+context.getString(R.string.exhausted)+"\n";
							pregnant_symptoms += "\t"+context.getString(R.string.unhappy)+"\n";
						}
					}
				}
				}
			   return pregnant_symptoms; 
	   }
		
		/**
		 * Embryonal stage up to week 8, fetal stage after. From week 4 on, a per-week text is
		 * appended, read from R.string.week_4 plus week minus 4 and capped at week 43; this relies
		 * on those strings having consecutive resource ids. Example: week 10 reads week_4+6.
		 */
		static String phasePregnancy(Context context, int week){
	    	String phase = 8 >= week ? context.getString(R.string.embryonal_stage) : context.getString(R.string.fetal_stage);
	    	if(4 <= week){
	    		int resource = R.string.week_4+Math.min(43, week)-4;
		    	String weekText = context.getString(resource);
		    	if(weekText != null && weekText.length() > 0)
		    		phase = phase+"\n"+weekText;
				}
		return phase;
		}
		
	   /**
	    * Writes week-based default symptoms and feelings for a pregnancy day, building fresh local
	    * strings and storing both through changeTodayDataByMasque, then returns true. Slots used
	    * include edema+1 breast sensitivity (8), edema+6 pelvic pain (13), gastro+2 queasiness
	    * (16) and cardio+2 blood pressure (22). Each setCodeToPosition call here also passes the
	    * partly built local string to saveEntryCurrent.
	    */
	   static boolean pregnancy_correction(Context context, int date){
		   boolean bDone = false;
			String sql_health = "000000000000000000000000000";
			String sql_feeling = "0000000000000000000000000000";
		   // Below week 4 nothing is written and false is returned, which also stops the re-read
		   // in readTodayFile.
		   int week = (date-settingsFragment.pregnancy)/7+1;	//	недель
			if(4 > week)
				return bDone;
			if(4 <= week && 10 >= week){
				int[] sqlKeys = new int[]{
						edema,
						gastro};
				for(int sqlKey: sqlKeys)
					sql_health = setCodeToPosition(context, sqlKey, "1", sql_health);
				// Level digit for weeks 4–10: '3' at week 8, '2' at week 9, '1' otherwise.
				sql_health = setCodeToPosition(context, edema+1, 8 == week ? ""+rich : 9 == week ? ""+mid : ""+weak, sql_health);
				sql_health = setCodeToPosition(context, edema+6, "1", sql_health);
				sql_health = setCodeToPosition(context, gastro+2, 8 == week ? ""+rich : 9 == week ? ""+mid : ""+weak, sql_health);

				// This reads the static code, not sql_health. When called from readTodayFile that
				// code has just been reset, so the type is set. Type 3 is the third radio button,
				// cottage_cheese.
				if(getCodeFromPosition(spotting_bleeding) == nothing){
					sql_health = setCodeToPosition(context, spotting_bleeding, ""+rich, sql_health);
					sql_health = setCodeToPosition(context, spotting_bleeding+1, ""+mid, sql_health);
					bleeding = rich;
				}
					// Feeling flags are single characters of a 28-character string, set by
					// splicing. Week 4 sets character 11; week 6 and later set characters 27, 1
					// and 2.
					if(4 == week)
						sql_feeling = sql_feeling.substring(0, 11)+'1'+sql_feeling.substring(11+1);
				if(6 <= week){
					sql_health = setCodeToPosition(context, gastro + 4, 8 == week ? ""+rich : 9 == week ? ""+mid : ""+weak, sql_health);
					sql_health = setCodeToPosition(context, dermatology, "1", sql_health);
					if(6 == week)
						sql_health = setCodeToPosition(context, dermatology+3, "1", sql_health);
					else
						sql_health = setCodeToPosition(context, dermatology+1, 8 == week ? ""+mid : ""+weak, sql_health);
					sql_feeling = sql_feeling.substring(0, 27)+'1';
					sql_feeling = sql_feeling.substring(0, 1)+'1'+sql_feeling.substring(1+1);
					sql_feeling = sql_feeling.substring(0, 2)+'1'+sql_feeling.substring(2+1);
				}
			} else {
				int[] sqlKeys = new int[]{
						edema,
						gastro};
				for(int sqlKey: sqlKeys)
					sql_health = setCodeToPosition(context, sqlKey, "1", sql_health);
				// From week 11 on, levels follow the same week thresholds as getPregnancySymptoms:
				// week 33 and later '4', 23 and later '3', 17 and later '2', otherwise '1'.
				sql_health =
						setCodeToPosition(context, edema+1, 
								33 <= week ? ""+very_rich : 23 <= week ? ""+rich : 17 <= week ? ""+mid : ""+weak, sql_health);
				sql_health =
						setCodeToPosition(context, edema+6, 
								33 <= week ? ""+very_rich : 23 <= week ? ""+rich : 17 <= week ? ""+mid : ""+weak, sql_health);
				sql_health =
						setCodeToPosition(context, gastro+1, 
								33 <= week ? ""+very_rich : 23 <= week ? ""+rich : 17 <= week ? ""+mid : ""+weak, sql_health);

				// After week 10 the bleeding defaults are always written, type 3 with intensity
				// '1', whatever code holds.
				sql_health = setCodeToPosition(context, spotting_bleeding, ""+rich, sql_health);
				sql_health = setCodeToPosition(context, spotting_bleeding+1, ""+weak, sql_health);
				bleeding = rich;
				if(12 == week)
					sql_feeling = sql_feeling.substring(0, 13)+"11"+sql_feeling.substring(13+2);
				// The blocks nest. Week 13 and later add cardio. Week 14 and later add night
				// sweats (10), body aches (11), heavy breathing (23) and four feeling flags. Week
				// 15 and later add headaches with dizziness (2), and week 17 and later add fingers
				// stupor (24). Example: week 20 writes level '2' everywhere.
				if(13 <= week){
					sql_health = setCodeToPosition(context, cardio, "1", sql_health);
					sql_health =
							setCodeToPosition(context, cardio+2, 
									33 <= week ? ""+very_rich : 23 <= week ? ""+rich : 17 <= week ? ""+mid : ""+weak, sql_health);
				if(14 <= week){
					sql_health =
							setCodeToPosition(context, edema+3, 
									33 <= week ? ""+very_rich : 23 <= week ? ""+rich : 17 <= week ? ""+mid : ""+weak, sql_health);
					sql_health =
							setCodeToPosition(context, edema+4, 
									33 <= week ? ""+very_rich : 23 <= week ? ""+rich : 17 <= week ? ""+mid : ""+weak, sql_health);
					sql_health =
							setCodeToPosition(context, cardio+3, 
									33 <= week ? ""+very_rich : 23 <= week ? ""+rich : 17 <= week ? ""+mid : ""+weak, sql_health);
					sql_feeling = sql_feeling.substring(0, 27)+'1';
					sql_feeling = sql_feeling.substring(0, 1)+'1'+sql_feeling.substring(1+1);
					sql_feeling = sql_feeling.substring(0, 2)+'1'+sql_feeling.substring(2+1);
					sql_feeling = sql_feeling.substring(0, 5)+'1'+sql_feeling.substring(5+1);
				if(15 <= week){
					sql_health =
							setCodeToPosition(context, headaches, "1", sql_health);
					sql_health =
							setCodeToPosition(context, headaches+2, 
									33 <= week ? ""+very_rich : 23 <= week ? ""+rich : 17 <= week ? ""+mid : ""+weak, sql_health);
				if(17 <= week){
					sql_health =
							setCodeToPosition(context, cardio+4, 
									33 <= week ? ""+very_rich : 23 <= week ? ""+rich : 17 <= week ? ""+mid : ""+weak, sql_health);
				}
				}
				}
				}
			}
			changeTodayDataByMasque(context, date, masqCode, sql_health);
			changeTodayDataByMasque(context, date, masqFeeling, sql_feeling);
			bDone = true;
			return bDone;
	   }

	   /**
	    * Estimates the weight before pregnancy: the settings weight minus the table amount for the
	    * pregnancy week of the first stored day. Week 1 subtracts nothing and weeks past 39
	    * subtract the last amount. Example: a first stored day in week 10 subtracts 1.3. With no
	    * stored dates the settings weight is returned.
	    */
	   private static float getStartWeight(Context context){
		   float startWeight = settingsFragment.weight;
		   int[] dates = ConceptioDeMente.datesFromFile(context, "today");
		   if(dates != null && 0 < dates.length){
			   int first = dates[0];
			   int week = (first-settingsFragment.pregnancy)/7+1;
			   week = Math.max(week, 1);
			   switch(week){
			   case 0:
			   case 1: break;
			   case 2: startWeight -= 0.5; break;
			   case 3: startWeight -= 0.6; break;
			   case 4: startWeight -= 0.7; break;
			   case 5: startWeight -= 0.85; break;
			   case 6: startWeight -= 1.0; break;
			   case 7: startWeight -= 1.1; break;
			   case 8: startWeight -= 1.2; break;
			   case 9: startWeight -= 1.25; break;
			   case 10: startWeight -= 1.3; break;
			   case 11: startWeight -= 1.4; break;
			   case 12: startWeight -= 1.5; break;
			   case 13: startWeight -= 1.7; break;
			   case 14: startWeight -= 1.9; break;
			   case 15: startWeight -= 2.1; break;
			   case 16: startWeight -= 2.3; break;
			   case 17: startWeight -= 3.0; break;
			   case 18: startWeight -= 3.6; break;
			   case 19: startWeight -= 4.2; break;
			   case 20: startWeight -= 4.8; break;
			   case 21: startWeight -= 5.25; break;
			   case 22: startWeight -= 5.7; break;
			   case 23: startWeight -= 6.0; break;
			   case 24: startWeight -= 6.4; break;
			   case 25: startWeight -= 7.0; break;
			   case 26: startWeight -= 7.7; break;
			   case 27: startWeight -= 8.0; break;
			   case 28: startWeight -= 8.2; break;
			   case 29: startWeight -= 8.65; break;
			   case 30: startWeight -= 9.1; break;
			   case 31: startWeight -= 9.45; break;
			   case 32: startWeight -= 10.0; break;
			   case 33: startWeight -= 10.45; break;
			   case 34: startWeight -= 10.9; break;
			   case 35: startWeight -= 11.45; break;
			   case 36: startWeight -= 11.8; break;
			   case 37: startWeight -= 12.25; break;
			   case 38: startWeight -= 12.7; break;
			   case 39: startWeight -= 13.15; break;
			   default: startWeight -= 13.6;
			   }
		   }
		   return startWeight;
	   }
	   
	   /**
	    * Lower bound of normal weight for a pregnancy week: the start weight plus the table entry
	    * at period-14, with the table chosen by a start weight up to 55, up to 75, or above.
	    * Before week 14 the start weight is returned, and after week 40 the last entry is used.
	    * Example: start weight 60 and week 20 read index 6, so 60 + 2.9 = 62.9.
	    */
	   private static float getMinLimitNormalWeight(Context context, int period){
		   float startWeight = getStartWeight(context);
		   if(14 <= period){	//	параметры стандартного веса набираются только с 14 недели
			   float[] weights_weeks;	//	число недель в массиве в альянсе с getMaxLimit
		        if (startWeight <= 55 ){
			        	weights_weeks = new float[]{
			        			2.0F,	2.2F,	2.5F,	2.7F,	3.0F,	3.2F,	3.5F,	3.8F,	4.1F,	4.5F,	//	10
			        			5.0F,	5.3F,	5.7F,	6.0F,	6.3F,	6.7F,	7.0F,	7.3F,	7.7F,	8.1F,	//	20
			        			8.5F,	8.8F,	9.1F,	9.6F,	10.0F,	10.3F,	10.5F};							//	27
		        } else if (startWeight <= 75 ){
			        	weights_weeks = new float[]{
			        			1.0F,	1.2F,	1.4F,	1.9F,	2.3F,	2.6F,	2.9F,	3.15F,	3.4F,	3.65F,	//	10
			        			3.9F,	4.45F,	5.0F,	5.2F,	5.4F,	5.65F,	5.9F,	6.15F,	6.4F,	6.9F,	//	20
			        			7.3F,	7.6F,	7.9F,	8.25F,	8.6F,	8.85F,	9.1F};							//	27
		        } else {
			        	weights_weeks = new float[]{
			        			0.8F,	1.0F,	1.2F,	1.8F,	2.2F,	2.5F,	3.2F,	3.4F,	3.65F,	3.9F,	//	10
			        			4.1F,	4.3F,	4.5F,	5.0F,	5.2F,	5.4F,	5.8F,	6.0F,	6.3F,	6.7F,	//	20
			        			7.2F,	7.5F,	7.8F,	8.0F,	8.2F,	8.5F,	8.8F};							//	27
		        }
		        if(40 < period)
		        	startWeight += weights_weeks[weights_weeks.length-1];	//	до 40 недель берём, а дальше уже корректно не определишь.
		        else
		        	startWeight += weights_weeks[period-14];
		   }
		   return startWeight;
	   }
	   
	   /**
	    * Same layout as the lower bound. The tables must keep 27 entries so that weeks 14–40 can
	    * index them. Example: start weight 60 and week 20 give 60 + 5.4 = 65.4.
	    */
	   private static float getMaxLimitNormalWeight(Context context, int period){
		   float startWeight = getStartWeight(context);
		   if(14 <= period){	//	параметры стандартного веса набираются только с 14 недели
			   float[] weights_weeks;	//	число недель в массиве в альянсе с getMinLimit
		        if (startWeight <= 55 ){
			        	weights_weeks = new float[]{
			        			3.0F,	3.3F,	3.6F,	4.0F,	4.3F,	4.6F,	4.9F,	5.3F,	5.8F,	6.4F,	//	10
			        			7.0F,	7.6F,	8.0F,	8.5F,	9.0F,	9.6F,	10.2F,	10.7F,	11.2F,	11.8F,	//	20
			        			12.3F,	12.9F,	13.4F,	14.0F,	14.7F,	15.0F,	15.6F};							//	27
		        } else if (startWeight <= 75 ){
			        	weights_weeks = new float[]{
			        			2.7F,	2.9F,	3.2F,	3.4F,	4.5F,	5.1F,	5.4F,	6.1F,	6.8F,	7.25F,	//	10
				        		7.7F,	8.15F,	8.6F,	9.2F,	9.8F,	10.0F,	10.2F,	10.55F,	11.3F,	11.9F,	//	20
				        		12.5F,	13.05F,	13.6F,	14.15F,	14.5F,	14.8F,	15.0F};						//	27
		        } else {
			        	weights_weeks = new float[]{
			        			1.9F,	2.1F,	2.3F,	3.0F,	3.6F,	4.2F,	4.8F,	5.3F,	5.7F,	6.0F,	//	10
			        			6.4F,	7.0F,	7.7F,	8.0F,	8.2F,	8.7F,	9.1F,	9.55F,	10.0F,	10.45F,	//	20
			        			10.9F,	11.4F,	11.8F,	12.35F,	12.7F,	13.1F,	13.6F};							//	27
		        }
		        if(40 < period)
		        	startWeight += weights_weeks[weights_weeks.length-1];
		        else
		        	startWeight += weights_weeks[period-14];
		   }
		   return startWeight;
	   }

	   
   /**
    * For a pregnancy date, returns reasons in slot 0 and advice in slot 1. Reasons come from
    * symptom levels in the static code and from weight checks, with different thresholds per
    * trimester. A level text is R.string.nothing plus the level, and a bleeding type text is
    * R.string.watery plus the type minus one. Any reason adds to_see_a_doctor, and week-specific
    * advice and the result of analytics are merged last. Outside pregnancy both strings stay
    * empty.
    */
   private static String[] pregnancy_analytics(Context context, int date){
		   String[] strRecommendatoins = new String[]{"",""};
		   if(isPregnancyTime(context, date, date)){
			   	int week = (date-settingsFragment.pregnancy)/7+1;	//	недель
			   	week = Math.max(week, 1);
				if(13 >= week){	//	первый триместр
					if(6 <= week){
						int intens = getCodeFromPosition(edema+6);
						if(3 <= intens)	//	тазовая боль
							strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.pelvic_pain)+" ("+context.getString(intens-1+R.string.nothing+1)+")");
					}
				if(8 <= week && 11 >= week){
					int intens = -1;
					// Queasiness needs level 4 at week 8, but level 3 in weeks 9–11.
					if(8 == week){
						intens = healthFragment.getCodeFromPosition(gastro+2);
						if(3 < intens){
							strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.queasiness)+" ("+context.getString(intens-1+R.string.nothing+1)+")");
						}
					}
					if(8 < week){
						intens = healthFragment.getCodeFromPosition(gastro+2);
						if(3 <= intens)
							strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.queasiness)+" ("+context.getString(intens-1+R.string.nothing+1)+")");
					}
				}
				if(13 == week){
					int intens = healthFragment.getCodeFromPosition(cardio+2);
					if(3 <= intens)
						strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.unstable_blood_pressure)+" ("+context.getString(intens-1+R.string.nothing+1)+")");
				}
				if(healthFragment.bleeding > 0){
					int bleeding_num = healthFragment.bleeding-1;
					int intens = healthFragment.getCodeFromPosition(spotting_bleeding+1);
					int bleeding_cottage_cheese = 3;
					// In trimester one, an intensity of 3 or more always counts. A lower non-zero
					// intensity counts for types above 3 (cottage cheese), except type 5 from week
					// 10 on.
					if(3 <= intens || (0 < intens && bleeding_cottage_cheese < healthFragment.bleeding && (5 != healthFragment.bleeding || 10 > week)))	//	если кровотечение оставшейся интенсивности в 3 и больше баллов, то приписываю врачу
						strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.spotting_bleeding)+" "+context.getString(bleeding_num+R.string.watery)+
								" ("+context.getString(intens-1+R.string.nothing+1)+")");
				}
			} else if(27 >= week){	//	второй триместр
				float weight_now = feelingFragment.getWeightForDate(context, date);
				float min_weight = getMinLimitNormalWeight(context, week);
				float max_weight = getMaxLimitNormalWeight(context, week);
				int intens = 0;
				// A weight outside the min and max band reports the difference, rounded to one
				// decimal. Within the band, from week 19 on, a gain above 1.0 or below 0.3
				// compared with the weight seven days earlier is reported.
				if(weight_now < min_weight){
					float min = ConceptioDeMente.rounding(min_weight - weight_now, 1);
					strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.growing_heavy)+" "+context.getString(R.string.less_norm)+" "+"( -"+feelingFragment.getValue(context, min)+" )");
				} else if(weight_now > max_weight){
					float min = ConceptioDeMente.rounding(weight_now - max_weight, 1);
					strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.growing_heavy)+" "+context.getString(R.string.more_norm)+" "+"( +"+feelingFragment.getValue(context, min)+" )");
				} else if(19 <= week){
					float last_weight = feelingFragment.getWeightForDate(context, date-7);
					float norm_min = 0.3F;
					float norm_max = 1.0F;
					if(weight_now > norm_max + last_weight)
						strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.growing_heavy)+" "+context.getString(R.string.more_than)+" "+
								feelingFragment.getValue(context, norm_max)+" "+context.getString(R.string.for_week));
						else
					if(weight_now < last_weight + 0.3){
						strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.growing_heavy)+" "+context.getString(R.string.less_than)+" "+
								feelingFragment.getValue(context, norm_min)+" "+context.getString(R.string.for_week));
					}
				}
				intens = healthFragment.getCodeFromPosition(edema+6);	//	тазовая боль
				// Pelvic pain: weeks 14–22 report level 3 or more, weeks 23–25 only level 4, and
				// later weeks report nothing.
				if(25 >= week && 3 < intens)
					strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.pelvic_pain)+" ("+context.getString(intens-1+R.string.nothing+1)+")");
				else if(23 > week && 3 <= intens)
					strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.pelvic_pain)+" ("+context.getString(intens-1+R.string.nothing+1)+")");
				if(23 > week){
					intens = healthFragment.getCodeFromPosition(cardio+2);
					if(3 <= intens)
						strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.unstable_blood_pressure)+" ("+context.getString(intens-1+R.string.nothing+1)+")");
				} else if(23 == week){
					intens = healthFragment.getCodeFromPosition(cardio+2);
					if(3 < intens)
						strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.unstable_blood_pressure)+" ("+context.getString(intens-1+R.string.nothing+1)+")");
				}
				{
					intens = healthFragment.getCodeFromPosition(dermatology+1);
					if(3 <= intens)
						strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.itchiness)+" ("+context.getString(intens-1+R.string.nothing+1)+")");
				}
				if(healthFragment.bleeding > 0){
					int bleeding_num = healthFragment.bleeding-1;
					intens = healthFragment.getCodeFromPosition(spotting_bleeding+1);
					// Later trimesters report an intensity of 3 or more, or any intensity with a
					// type other than 3.
					if(3 <= intens || (0 < intens && rich != healthFragment.bleeding))
						strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.spotting_bleeding)+" "+context.getString(bleeding_num+R.string.watery)+
								" ("+context.getString(intens-1+R.string.nothing+1)+")");
				}
			} else {	//	после 27 - 28 недель
				if(33 > week){
					int intens = healthFragment.getCodeFromPosition(cardio+2);
					if(3 < intens){
						strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.unstable_blood_pressure)+" ("+context.getString(intens-1+R.string.nothing+1)+")");
					}
				}
				{
					int intens = healthFragment.getCodeFromPosition(dermatology+1);
					if(3 <= intens)
						strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.itchiness)+" ("+context.getString(intens-1+R.string.nothing+1)+")");
				}
				if(healthFragment.bleeding > 0){
					int bleeding_num = healthFragment.bleeding-1;
					int intens = healthFragment.getCodeFromPosition(spotting_bleeding+1);
					if(3 <= intens || (0 < intens && rich != healthFragment.bleeding))	//	если кровотечение оставшейся интенсивности в 3 и больше баллов, то приписываю врачу
						strRecommendatoins[0] = addText(strRecommendatoins[0], context.getString(R.string.spotting_bleeding)+" "+context.getString(bleeding_num+R.string.watery)+
								" ("+context.getString(intens-1+R.string.nothing+1)+")");
				}
			}
			// Week-specific advice is given only for weeks 8, 11, 13, 16, 17, 21, 23 and 28–30,
			// each with its own string; weeks 11 and 21 both give ultrasound.
			if(8 == week || 11 == week || 13 == week || 16 == week || 17 == week || 21 == week
					 || 23 == week || 28 <= week && 30 >= week){
				strRecommendatoins[1] = addText(strRecommendatoins[1], context.getString(R.string.general_recommendations)+":\t\t");
				if(8 == week)
					strRecommendatoins[1] = addText(strRecommendatoins[1], context.getString(R.string.recom_8));
					else
				if(11 == week || 21 == week || 42 == week)
					strRecommendatoins[1] = addText(strRecommendatoins[1], context.getString(R.string.ultrasound));
					else
				if(13 == week)
					strRecommendatoins[1] = addText(strRecommendatoins[1], context.getString(R.string.recom_13));
					else
				if(16 == week)
					strRecommendatoins[1] = addText(strRecommendatoins[1], context.getString(R.string.recom_16));
					else
				if(17 == week)
					strRecommendatoins[1] = addText(strRecommendatoins[1], context.getString(R.string.recom_17));
					else
				if(23 == week)
					strRecommendatoins[1] = addText(strRecommendatoins[1], context.getString(R.string.recom_23));
					else
				if(28 == week)
					strRecommendatoins[1] = addText(strRecommendatoins[1], context.getString(R.string.recom_28));
					else
				if(29 == week)
					strRecommendatoins[1] = addText(strRecommendatoins[1], context.getString(R.string.recom_29));
					else
				if(30 == week)
					strRecommendatoins[1] = addText(strRecommendatoins[1], context.getString(R.string.recom_30));
			}
			if(0 < strRecommendatoins[0].length())
				strRecommendatoins[1] = addText(strRecommendatoins[1], context.getString(R.string.to_see_a_doctor));
			// Because a pregnancy start is set, analytics only adds text here once (date -
			// pregnancy)/7 exceeds 42.
			String[] strAnalitics = analytics(context, date);
			if(0 < strAnalitics[0].length())
				strRecommendatoins[0] = addText(strRecommendatoins[0], strAnalitics[0]);
			if(0 < strAnalitics[1].length())
				strRecommendatoins[1] = addText(strRecommendatoins[1], strAnalitics[1]);
		}
		return strRecommendatoins;
	   }
   
	   /**
	    * Non-pregnancy checks, returning reasons in slot 0 and advice in slot 1. With a pregnancy
	    * start set it only flags being past 42 weeks. Otherwise it checks early menopause,
	    * bleeding type, any cardio symptom, a rising trend in premenstrual symptoms over recent
	    * cycles, temperature and weight during the last menstruation, and the five days around
	    * expected ovulation. Each finding adds its reason, and to_see_a_doctor is added once.
	    */
	   private static String[] analytics(Context context, int date){
		String[] strRecommendatoins = new String[2];
		strRecommendatoins[0] = "";
		strRecommendatoins[1] = "";
		if(0 < settingsFragment.pregnancy){
			// Weeks are counted here without the +1 used elsewhere: 300 days give week 42 and no
			// alert, while 301 days give week 43.
			int week = (date-settingsFragment.pregnancy)/7;	//	недель
			if(42 < week){
				strRecommendatoins[1] = context.getString(R.string.to_see_a_doctor);
				strRecommendatoins[0] = context.getString(R.string.forty_weeks);
			}
		} else {
			if(menopause_test(context, date)){
				// Age in whole years, counting 365 days per year. Early menopause is reported only
				// under 45 and only while feelingFragment.flu is false.
				int age = (date - settingsFragment.motherBD)/365;
				if(45 > age && !feelingFragment.flu){
					strRecommendatoins[0] +=  context.getString(R.string.early_menopause);
					strRecommendatoins[1] = context.getString(R.string.to_see_a_doctor);
				}
			}
			// Types 3–6 always count, type 2 counts only outside ovulation time, and type 1 never
			// counts.
			if(bleeding_watery < bleeding && (bleeding_egg_white < bleeding || !isOvulationTime(context, date))){
				if(0 < strRecommendatoins[0].length())
					strRecommendatoins[0] += "\n";
				strRecommendatoins[0] += context.getString(R.string.spotting_bleeding);
				if(!strRecommendatoins[1].contains(context.getString(R.string.to_see_a_doctor)))
					strRecommendatoins[1] += "\n"+context.getString(R.string.to_see_a_doctor);
			}
			if(isSymptomExists(cardio, 0) || isSymptomExists(cardio, 1) || isSymptomExists(cardio, 2) || isSymptomExists(cardio, 3)){
				if(0 < strRecommendatoins[0].length())
					strRecommendatoins[0] += "\n";
				strRecommendatoins[0] += context.getString(R.string.cardiopneumatic_vascular);
				if(!strRecommendatoins[1].contains(context.getString(R.string.to_see_a_doctor)))
					strRecommendatoins[1] += "\n"+context.getString(R.string.to_see_a_doctor);
			}
			int lastMens = getLastFirstMenstruationDay(context, calendarFragment.NOW);
		if(!healthFragment.isPregnancyTime(context, date, date) && (0 >= settingsFragment.menopause || date < settingsFragment.menopause) && 0 < lastMens){
			// fourCycles lies four periods before the last start. Each a is the first day of a
			// cycle's last quarter, and the first stored code inside that quarter is taken.
			// Example: lastMens 200 and period 28 give a = 109, 137, 165, 193 and so on up to NOW,
			// each with a seven-day window. Only the last four codes are kept.
			int fourCycles = lastMens-4*settingsFragment.menstrualPeriod;
			List<String> codes = new ArrayList<String>();
			//	код здоровья из первого заполненного дня предменструального периода каждого цикла
			for(int a = fourCycles+settingsFragment.menstrualPeriod-settingsFragment.menstrualPeriod/4; a <= calendarFragment.NOW; a+=settingsFragment.menstrualPeriod){
				for(int u = a; u < a+settingsFragment.menstrualPeriod/4; u++){
					String dayCode = getCodeForDate(context, u, masqCode);
					if(null != dayCode && 0 < dayCode.length()){
						codes.add(dayCode);
						break;
					}
				}
			}
			while(4 < codes.size())
				codes.remove(0);
			boolean bTendenceToIncrease = false;
			int timesToIncrease = 0;
			// timesToIncrease adds one for each slot that rose from one code to the next and
			// subtracts one for each slot that fell. From the third code on, each slot is also
			// compared with the code two cycles earlier: no increase at level 3 or more reports
			// rich_reaction, and a rise doubles a positive counter or else sets it to 3. Every
			// code must consist of digits only and be at least as long as the earlier one.
			for(int u = 1; u < codes.size(); u++){
				String earlier = codes.get(u-1);
				String later = codes.get(u);
				for(int i = 0; i < earlier.length(); i++){
					int old = Integer.parseInt(""+earlier.charAt(i));
					int nev = Integer.parseInt(""+later.charAt(i));
					if(nev > old)
						timesToIncrease++;
					else
					if(nev < old)
						timesToIncrease--;
					if(2 <= u){	//	проверяю тренд роста, а не только разницу соседних циклов
						int earliest = Integer.parseInt(""+codes.get(u-2).charAt(i));
						if(earliest >= nev){
							if(3 <= nev && !strRecommendatoins[0].contains(context.getString(R.string.rich_reaction))){
								if(0 < strRecommendatoins[0].length())
									strRecommendatoins[0] += "\n";
								strRecommendatoins[0] +=context.getString(R.string.rich_reaction);
								if(!strRecommendatoins[1].contains(context.getString(R.string.to_see_a_doctor)))
									strRecommendatoins[1] += "\n"+context.getString(R.string.to_see_a_doctor);
							}
						} else if(earliest < nev){
							for(int k = u-2; k < u; k++){
								int between = Integer.parseInt(""+codes.get(k).charAt(i));
								if(between >= nev && between <= earliest)
									continue;
								if(0 < timesToIncrease)
									timesToIncrease *= 2;
								else 
									timesToIncrease = 3;
								break;
							}
						}
					}
					if(3 <= timesToIncrease)
						bTendenceToIncrease = true;
					else if(0 >= timesToIncrease)
						bTendenceToIncrease = false;
				}
			}
			if(bTendenceToIncrease){
				// A counter of 7 or more also adds to_see_a_doctor; below that, only worsening is
				// reported.
				if(7 <= timesToIncrease){
					if(!strRecommendatoins[0].contains(context.getString(R.string.worsening))){
						if(0 < strRecommendatoins[0].length())
							strRecommendatoins[0] += "\n";
						strRecommendatoins[0] +=context.getString(R.string.worsening);
					}
					if(!strRecommendatoins[1].contains(context.getString(R.string.to_see_a_doctor)))
						strRecommendatoins[1] += context.getString(R.string.to_see_a_doctor);
				} else if(!strRecommendatoins[0].contains(context.getString(R.string.worsening)))
					strRecommendatoins[0] += "\n"+context.getString(R.string.worsening);
				}
			// Checks the days of the last menstruation up to NOW. A recorded temperature of 36.6
			// or less stops the loop, and a temperature above 37.0 on the final day reports
			// temperature_changing. A temperature that is not a Float counts as 0 and also stops
			// the loop.
			for(int day = lastMens; day < lastMens+settingsFragment.menstrualDuration && calendarFragment.NOW >= day; day++){
				Object obj = getValueByMasque(context, day, masqTemperature);
				if(obj != null){
					float temperature = 0;
					try{
						temperature = (Float) obj;
					}catch(Exception e){}
					if(temperature <= 36.6)
						break;
					if(temperature > 37.0 && day == lastMens+settingsFragment.menstrualDuration-1
							&& !strRecommendatoins[0].contains(context.getString(R.string.temperature_changing))){
						if(0 < strRecommendatoins[0].length())
							strRecommendatoins[0] += "\n";
						strRecommendatoins[0] +=context.getString(R.string.temperature_changing);
						if(!strRecommendatoins[1].contains(context.getString(R.string.to_see_a_doctor)))
							strRecommendatoins[1] += "\n"+context.getString(R.string.to_see_a_doctor);
					}
				}
				// The day's weight is compared with the weight half a period before lastMens. A
				// lower day weight stops the loop, which also ends the temperature checks for
				// later days. On the final day, a weight at or above that reference, with both
				// positive, reports weight_changing.
				obj = getValueByMasque(context, day, masqWeight);
				if(obj != null){
					float dayWeight = (Float) obj;
					float midCycleWeight = 0;
					obj = getValueByMasque(context, lastMens-settingsFragment.menstrualPeriod/2, masqWeight);
					if(obj != null)
						midCycleWeight = (Float) obj;
					if(midCycleWeight > dayWeight)
						break;
					if(day == lastMens+settingsFragment.menstrualDuration-1
							&& 0 < dayWeight && 0 < midCycleWeight
							&& dayWeight >= midCycleWeight
							&& !strRecommendatoins[0].contains(context.getString(R.string.weight_changing))){
						if(0 < strRecommendatoins[0].length())
							strRecommendatoins[0] += "\n";
						strRecommendatoins[0] +=context.getString(R.string.weight_changing);
						if(!strRecommendatoins[1].contains(context.getString(R.string.to_see_a_doctor)))
							strRecommendatoins[1] += "\n"+context.getString(R.string.to_see_a_doctor);
					}
				}
			}
			// Expected ovulation is mid-cycle after lastMens, or the previous mid-cycle when that
			// day is still in the future. Example: lastMens 200, period 28 and NOW 210 make 214
			// too late, so 186 is used.
			int dayOvulation =  lastMens + settingsFragment.menstrualPeriod/2;
			if(calendarFragment.NOW < dayOvulation)
				dayOvulation = lastMens - settingsFragment.menstrualPeriod/2;
			// Nothing is checked when there are no calendar dates or the first listed date is
			// later than two days before ovulation.
			if(calendarFragment.dates == null || 0 >= calendarFragment.dates.length || calendarFragment.dates[0] > dayOvulation-2)
				return strRecommendatoins;
			for(int m = dayOvulation-2; m <= dayOvulation+2 && calendarFragment.NOW >= m; m++){
					int procent = 0;
					Object obj = getValueByMasque(context, m, masqOvulation);
					if(obj != null){
						try{
							procent = (Integer) obj;
						}catch(Exception e){}
					}
					// Any stored positive ovulation value in the window ends the check without a
					// finding.
					if(0 < procent)
						return strRecommendatoins;
					// The static code is replaced by day m's stored code so isSymptomExists reads
					// that day. Every exit from this loop body must restore savedCode, or the
					// loaded day's edits are lost.
					String savedCode = code;
					obj = getValueByMasque(context, m, masqCode);
					if(obj != null){
						try{
							code = (String) obj;
						}catch(Exception e){ code = savedCode; }
					}
					// The feeling character and bleeding come from the in-memory day, while the
					// symptom slots come from day m's code.
					if(code != null && (isSymptomExists(edema, 0) || isSymptomExists(edema, 5)	//	breast_sensitivity||pelvic_pain
							|| isSymptomExists(gastro, 1) || isSymptomExists(gastro, 2) || isSymptomExists(gastro, 4)	//	queasiness||abdominal_cramps||gas
							|| '0' != feelingFragment.feeling.charAt(23)
							|| bleeding_egg_white == bleeding)){
						code = savedCode;
						return strRecommendatoins;
					}
					float temperature = 0;
					obj = getValueByMasque(context, m, masqTemperature);
					if(obj != null){
						temperature = 36.6F;
						try{
							temperature = (Float) obj;
						}catch(Exception e){}
					}
					if(temperature > 37.0F){
						code = savedCode;
						return strRecommendatoins;
					}
					// Reaching day dayOvulation+2 means that none of the five days showed a stored
					// ovulation, a sign or a temperature above 37.0, so ovulation_absence is added
					// outside menopause and pregnancy. If NOW is before that day, the loop ends
					// first and nothing is added.
					if(m == dayOvulation+2
							&& (0 >= settingsFragment.menopause || date < settingsFragment.menopause)
							&& (0 >= settingsFragment.pregnancy || date < settingsFragment.pregnancy || date >= settingsFragment.pregnancy_finished)
							&& !strRecommendatoins[1].contains(context.getString(R.string.pregnancy_test))){
						if(0 < strRecommendatoins[0].length())
							strRecommendatoins[0] += "\n";
						strRecommendatoins[0] +=context.getString(R.string.ovulation_absence);
						code = savedCode;
						return strRecommendatoins;
					}
					code = savedCode;
				}
			}
		}
		return strRecommendatoins;
	}

	   /**
	    * Reads the static code. True when one of breast sensitivity, bloating or pelvic pain is
	    * present together with one of queasiness, abdominal cramps or gas.
	    */
	   private static boolean common_symptoms(Context context){
		   return (isSymptomExists(edema, 0) || isSymptomExists(edema, 1) || isSymptomExists(edema, 5))	//	breast_sensitivity||bloating||pelvic_pain
						&& (isSymptomExists(gastro, 1) || isSymptomExists(gastro, 2) || isSymptomExists(gastro, 4));	//	 queasiness||abdominal_cramps||gas
			   }
	   
	   /**
	    * A symptom test that depends on age in years. Ages 46–60 need night sweats, hot flashes or
	    * a period of 40 days or more. Over 60, any one of migraines, dizziness, queasiness,
	    * insomnia or feeling character 7 is enough. At 45 and under, all of these must hold at
	    * once.
	    */
	   private static boolean menopause_test(Context context, int date){
		   boolean test_is_ok = false;
		   int age = (date - settingsFragment.motherBD)/365;
		   if(45 < age && 60 >= age){
		    	if(isSymptomExists(edema, 2) 
		    			|| isSymptomExists(edema, 4)	//	night_sweats||hot_flashes
		   		|| 40 <= settingsFragment.menstrualPeriod)
		    		test_is_ok = true;
		   } else if(60 < age){
		    	if(isSymptomExists(headaches, 0)	//	migraines
		    	|| isSymptomExists(headaches, 1)	//	dizziness
		   		|| isSymptomExists(gastro, 1)	//	queasiness
		    	|| feelingFragment.insomnia
		    	|| '1' == feelingFragment.feeling.charAt(7))
		    		test_is_ok = true;
		   } else {
		    	if(isSymptomExists(edema, 2) 
		    			&& isSymptomExists(edema, 4)	//	night_sweats||hot_flashes
		   		&& 40 <= settingsFragment.menstrualPeriod
		   		&& isSymptomExists(headaches, 0)	//	migraines
		    	&& isSymptomExists(headaches, 1)	//	dizziness
		   		&& isSymptomExists(gastro, 1)	//	queasiness
		    	&& feelingFragment.insomnia
		    	&& '0' != feelingFragment.feeling.charAt(7))
		    		test_is_ok = true;
		   }
		   return test_is_ok;
		   }
	   
	   /**
	    * Returns the pregnancy_test string or null. It runs only when the menopause test fails or
	    * age is 45 or less, and some dates are stored. With a delay over period + 10 days and a
	    * sex date after the last first day, it loads that day's code and succeeds on gastro flag
	    * 1, breast sensitivity above 2, drowsiness, tiredness, or positive ovulation within three
	    * days of the sex date. Without such a delay it succeeds on common_symptoms strictly inside
	    * the expected next menstruation.
	    */
	   private static String pregnancy_test(Context context, int date){
		   String pregnancy_test = null;
		   int age = (date - settingsFragment.motherBD)/365;
		   if(!menopause_test(context, date) || 45 >= age){
		    	int[] dates = null;
		    	if(calendarFragment.dates != null && 1 < calendarFragment.dates.length)
		    		dates = calendarFragment.dates;
		    	else
		    		dates = ConceptioDeMente.datesFromFile(context, "today");
		    	if(dates != null && 0 < dates.length){
			    	int dayMensis = getLastFirstMenstruationDay(context, date);
				   int dayConception = 0;
				   // The same swap pattern as in analytics: code is restored to savedCode on
				   // every return.
				   String savedCode = code;
			   // Example: with period 28 and last first day 100, date 139 is 39 days on, which is
			   // over 38, so it counts as delayed.
			   if(settingsFragment.menstrualPeriod + 10 < date - dayMensis){	//	задержка больше 10 дней
			    	   String dayCode = getCodeForDate(context, date, masqCode);
			    	   if(dayCode != null && 0 < dayCode.length()){
			    		   code = dayCode;
			    		   dayConception = sex;
			    		   if(dayConception > dayMensis){
		    				   if((1 == healthFragment.getCodeFromPosition(gastro)
	    					|| 2 < healthFragment.getCodeFromPosition(edema +1) )){
				    				code = savedCode;
									return context.getString(R.string.pregnancy_test);
		    					} else if(feelingFragment.drowse || feelingFragment.tiredness){
				    				code = savedCode;
									return context.getString(R.string.pregnancy_test);
		    					} else {
		    						for(int i = dayConception-3; i <= dayConception+3; i++)
		    							if(0 < healthFragment.getOvulationProbability(context, i)){
						    				code = savedCode;
											return context.getString(R.string.pregnancy_test);
		    							}
		    					}
			    		   }
			    	   }
				   } else {
					   if(healthFragment.common_symptoms(context)
			    			   && date > settingsFragment.menstrualPeriod+dayMensis && date < settingsFragment.menstrualPeriod+dayMensis+settingsFragment.menstrualDuration){
		    				code = savedCode;
							return context.getString(R.string.pregnancy_test);
					   }
				 }
				   code = savedCode;
		    	}
		    }
		   return pregnancy_test;
	   }
	   /**
	    * Reads the row for date from the today database. It returns the health code string or, for
	    * masqFeeling, the feeling number as a binary string without leading zeros. The result is
	    * null when there is no row or the key is any other one.
	    */
	   private static String getCodeForDate(Context context, int date, String strMasque){
		   String code = null;
			sqlDatabase db = new sqlDatabase(context, "today", null, 1);
			Entry entry = db.findEntry("date", ConceptioDeMente.getCorrectDate(date));
			db.close();
			if(entry != null){
				if(strMasque.equals(masqCode))
					code = entry.getCodeHealth();
				else if(strMasque.equals(masqFeeling)){
					code = Integer.toBinaryString(entry.getCodeFeeling());
				}
			}
			return code;
	   }

		static int getMenstruationIntensity(Context context, int date){
		    int intens = 0;
		    Object obj = getValueByMasque(context, date, masqMenstruation);
			if(obj == null)
				return 0;
		    try{
		    	intens = (Integer) obj;
	        }catch(Exception e){
	        	intens = -1; //	это значит известен только день менструации без интенсивности
	        }
		    return intens;
		}
		
		static int getOvulationProbability(Context context, int date){
		    int intens = 0;
		    Object obj = getValueByMasque(context, date, masqOvulation);
			if(obj == null)
				return 0;
		    try{
		    	intens = (Integer) obj;
		    }catch(Exception e){
		    	intens = -1;
		    }
		    return intens;
		}
		
		/**
		 * Returns the requested field of the day's entry, using calendarFragment.entryCurrent for
		 * currentDate without touching the database. The result is null when there is no row, when
		 * the date string is null, or for a key outside allMasques. The sex date comes back as its
		 * stored text and the feeling as its stored number.
		 */
		static Object getValueByMasque(Context context, int date, String strMasque){
			Entry entry = null;
			Object obj = null;
			if(calendarFragment.currentDate == date && calendarFragment.entryCurrent != null)
				entry = calendarFragment.entryCurrent;
			else {
				String strDate = ConceptioDeMente.getCorrectDate(date);
				if(strDate != null){
					sqlDatabase db = new sqlDatabase(context, "today", null, 1);
					entry = db.findEntry("date", strDate);
					db.close();
				}
			}
			if(null != entry){
			if(strMasque.equals(masqWeight))
				obj = entry.getWeight();
			else if(strMasque.equals(masqTemperature))
				obj = entry.getTemperature();
			else if(strMasque.equals(masqMenstruation))
				obj = entry.getMnsIntensity();
			else if(strMasque.equals(masqOvulation))
				obj = entry.getOvlIntensity();
			else if(strMasque.equals(masqSex))
				obj = entry.getLastSexDate();
			else if(strMasque.equals(masqCode)){
				obj = entry.getCodeHealth();
			} else if(strMasque.equals(masqFeeling)){
				obj = entry.getCodeFeeling();
			}
			}
			return obj;
		}

	   /**
	    * subSymptom is the zero-based sub-symptom index inside the group, and the +1 skips the flag.
	    * Example: isSymptomExists(edema, 5) reads position 13, pelvic pain. It reads the static
	    * code, so callers examining another day swap code first and restore it afterwards.
	    */
	   private static boolean isSymptomExists(int symptom, int subSymptom){
		   boolean bExists = true;
		   	if('0' == code.charAt(symptom+subSymptom+1))
				bExists = false;
		   return bExists;
		   }
		   
	   /**
	    * Uses the same exclusions and the same stored-value shortcut as isMenstruationTime. For
	    * today or a later date it predicts a window of menstrualPeriod/2 ± menstrualPeriod/14 days
	    * after the last first menstruation day, ends included. Example: first day 100 and period
	    * 28 make days 112–116 true.
	    */
	   static boolean isOvulationTime(Context context, final int date){
		   boolean bReturn = true;
		   	int intens = 0;
		   	
		   if((0 < settingsFragment.menopause && date > settingsFragment.menopause) || 
				 (0 < settingsFragment.pregnancy && date > settingsFragment.pregnancy && settingsFragment.pregnancy < settingsFragment.pregnancy_finished && date < settingsFragment.pregnancy_finished))
			   bReturn = false;	//	в эти дни овуляции нет
		   else {
		    Object obj = getValueByMasque(context, date, masqOvulation);
		    if(obj != null){
		    	try{
		    			intens = (Integer) obj;
		    		if(0 < intens)
		    			return bReturn;
		    	} catch(Exception e){}
			    }
			if(calendarFragment.NOW > date)
				   bReturn = false;
			else {
		    	int lastDate = getLastFirstMenstruationDay(context, date);
				   if(-1 == lastDate)
					   bReturn = false;
				   else if(lastDate+settingsFragment.menstrualPeriod/2-settingsFragment.menstrualPeriod/14 > date 
						   	|| lastDate+settingsFragment.menstrualPeriod/2+settingsFragment.menstrualPeriod/14 < date)
					   bReturn = false;		        	
			}
			}
		   return bReturn;
	   }

	   /**
	    * Shared floating button. setVisibilityForFloatButton replaces it on each call, and
	    * onSaveClickListener hides it after showing the advice.
	    */
	   static ImageButton floatButton = null;
	   private static TextView tvRecommendations = null;
	   /**
	    * Creates a new oval button with the symptoms icon. Its content description is the text
	    * that onSaveClickListener shows as a toast.
	    */
	   static private ImageButton getFloatButton(Context context) {
           ImageButton newFloatButton = new ImageButton(context);
           newFloatButton.setBackgroundResource(R.drawable.action_button_oval);
           newFloatButton.setImageResource(R.drawable.symptoms);
           newFloatButton.setContentDescription(context.getString(R.string.recommendation));
           newFloatButton.setOnClickListener(new onSaveClickListener());
           newFloatButton.setId(1414);
           newFloatButton.setTag("fab");
           return newFloatButton;
       }
		
		/**
		 * Clicking a sub-symptom label steps its bar one level, 0→1→2→3→4→0, shows the new level
		 * as a toast for levels 1–4, restyles the label and writes the digit into the bar's code
		 * slot. The toast string id is R.string.nothing plus the new level, which relies on the
		 * level strings having consecutive ids.
		 */
		private class onChangeMalaise implements OnClickListener{
	    	private Context context;
	    	private int iValue;
	    	private SeekBar sb;
	    	private TextView tv;
	    	public onChangeMalaise(Context context, int iValue, SeekBar sb, TextView tv){
	    		this.context = context;
	    		this.iValue = iValue;
	    		this.sb = sb;
	    		this.tv = tv;
	    	}
			@Override
			public void onClick(View v) {
				iValue = sb.getProgress();
				switch(iValue){
    			default: sb.setProgress(iValue+1); TextViewCompat.setTextAppearance(tv, R.style.QuoText); tv.setTextColor(context.getResources().getColor(R.color.myColorVioletDark)); new MyToast(context, context.getString(R.string.nothing+1+iValue, 1)).MakeToast(sb); break;//	1,2,3 баллов
    			case very_rich: sb.setProgress(nothing); TextViewCompat.setTextAppearance(tv, R.style.additionalText);break;//	сброс балов заболевания
    			}
				int position = getPositionInCode(sb);
				if(0 <= position && code.length() > position)
					code = setCodeToPosition(context, position, ""+sb.getProgress(), code);
				// The listener is replaced by one holding the new value; a drag since is read above.
				tv.setOnClickListener(new onChangeMalaise(context, sb.getProgress(), sb, tv));
			}
	    }

		/**
		 * Builds a three-row curve for dates in [programmUse, date]: row 0 holds the day, row 1
		 * the value for strMasq, and row 2 menstr_day, ovul_day or 0. It returns null when fewer
		 * than two dates are listed, when every date is at or before programmUse, when date
		 * precedes all dates, when the range holds one day or fewer, or when no value could be
		 * read.
		 */
		static float[][] getDiagram(Context context, int programmUse, int date, String strMasq){
			int[] dates; 
			// == compares references. It matches here because masqWeight and masqTemperature are
			// the same interned literals, so callers must pass those constants or literals, not
			// strings built at run time.
			if("wgt" == strMasq || "tmp" == strMasq)
				dates = lifeDiagramFragment.getDatesByMasq(context, strMasq);
			else
				dates = ConceptioDeMente.datesFromFile(context, "today");
			if(dates == null || 1 >= dates.length || dates[dates.length-1] <= programmUse || dates[0] > date)
				return null;
			// The early return guarantees that a date after programmUse exists, so low stops at
			// the first date not before programmUse before running off the array.
			int low = 0;
			while(programmUse > dates[low] && low < dates.length)
				low++;
			int hi = dates.length-1;
			while(hi >= 0 && date < dates[hi])
				hi--;
			int hMasques = 3;
			float[][] aim = new float[hMasques][dates.length];
			int number = hi - low + 1;
			if(1 >= number)
				return null;
				int appropriate = 0;
				// Only columns low..hi of aim are filled. A value that is not a Float becomes 0
				// and gets no day marker.
				for(int i = low; i <= hi; i++){
					aim[0][i] = dates[i];
					Object obj = getValueByMasque(context, dates[i], strMasq);
					if(obj != null){
					try{
						aim[1][i] = (Float) obj;
						appropriate++;
					}catch(Exception e){ aim[1][i] = 0; }
					if(0 < aim[1][i]){
					if(healthFragment.isMenstruationTime(context, (int) aim[0][i]))
						aim[2][i] = healthFragment.menstr_day;
					else if(healthFragment.isOvulationTime(context, (int) aim[0][i]))
						aim[2][i] = healthFragment.ovul_day;
					}
					}
				}
				if(0 >= appropriate)
					return null;
				// appropriate counts every successful read, zero values included, while only
				// positive values are copied, in order. Columns left unfilled at the end of curve
				// therefore stay zero.
				float[][] curve = new float[hMasques][appropriate];
				int fix = 0;
				for(int i = 0; i < aim[0].length; i++){
					if(aim[1][i] > 0){
					curve[0][fix] = aim[0][i];
					curve[1][fix] = aim[1][i];
					curve[2][fix] = aim[2][i];
					fix++;
					}
				}
			return curve;
		}
		
	   /**
	    * Writes the whole day from the statics into the today database, normalising the feelings
	    * first, and returns true once updateEntry has run. entryCurrent is replaced when it is
	    * empty or has the same date. Settings are then saved when the stored weight or temperature
	    * mode differs from feelingFragment's; a missing setting reads as -1 and a non-numeric one
	    * as 0.
	    */
	   static boolean saveToday(Context context, int date){
	   	String strDate = ConceptioDeMente.getCorrectDate(date);
		boolean bSave = false;
		float weight = feelingFragment.weight;
		float temperature = feelingFragment.temperature;
		int intens_menst = menstruation;
		int probability = ovulation;
    	String lastSexDate = sex <= 0 ? "" : ConceptioDeMente.getCorrectDate(sex);
   		String code = healthFragment.code;
   		feelingFragment.normalizeFeeling(context);
    	int code_feeling = calendarFragment.StringFromBinaryToInt(feelingFragment.feeling);
		sqlDatabase db = new sqlDatabase(context, "today", null, 1); 
		Entry entry = new Entry(-1, strDate, weight, temperature, intens_menst, probability, lastSexDate, code, code_feeling);
		if(entry != null){
			db.updateEntry(entry);
			bSave = true;
		}
		db.close();
		if(bSave && strDate != null && (calendarFragment.entryCurrent == null || strDate.equals(calendarFragment.entryCurrent.getDate())))
			calendarFragment.entryCurrent = entry;
         int m_w = -1;
	     Object obj = ConceptioDeMente.getValueFromSettingsByMasque(context, masqWeightMode);
	     if(obj != null){
	    	 m_w = 0;
	    	 try{
	    		 m_w = Integer.parseInt((String) obj);
	    	 }catch(Exception e){}
	     }
			if(m_w != feelingFragment.mode_weights)
			settingsFragment.saveSettings(context);
         int m_t = -1;
	     obj = ConceptioDeMente.getValueFromSettingsByMasque(context, masqTemperatureMode);
	     if(obj != null){
	    	 m_t = 0;
	    	 try{
	    		 m_t = Integer.parseInt((String) obj);
	    	 }catch(Exception e){}
	     }
			if(m_t != feelingFragment.mode_temperature)
			settingsFragment.saveSettings(context);
	   return bSave; 
	}
	   
	   /**
	    * Picks pregnancy_analytics inside the pregnancy window and analytics otherwise, both for
	    * currentDate. A pregnancy test hint is placed first in the advice unless it is already
	    * there. The result is the advice, a line of five tabs, a reason heading when reasons
	    * exist, then the reasons. Example: advice A and reason B give A, a new line of five tabs,
	    * reason:, a new line, then B. Returns null when both parts are empty.
	    */
	   private static SpannableStringBuilder getAnalytics(Context context){
		   SpannableStringBuilder result = null;
			String[] strAnalitics = null;
			if(isPregnancyTime(context, calendarFragment.currentDate, calendarFragment.currentDate))
				strAnalitics = pregnancy_analytics(context, calendarFragment.currentDate);
			else
				strAnalitics = healthFragment.analytics(context, calendarFragment.currentDate);
			String strPregnancyTest = pregnancy_test(context, calendarFragment.currentDate);
			if(strPregnancyTest != null && 0 < strPregnancyTest.length() && (strAnalitics[1] == null || !strAnalitics[1].contains(strPregnancyTest)))
				strAnalitics[1] = strPregnancyTest+(strAnalitics[1] != null && 0 < strAnalitics[1].length() ? "\n"+strAnalitics[1] : "");
				if(strAnalitics[1] != null && 0 < strAnalitics[1].length()){
					result = new SpannableStringBuilder(strAnalitics[1]);
					result.append("\n\t\t\t\t\t");
					if((strAnalitics[0] != null && 0 < strAnalitics[0].length()))
						result.append(context.getString(R.string.reason)+":\n");
				}
				if(strAnalitics[0] != null && 0 < strAnalitics[0].length()){
					if(result == null)
						result =  new SpannableStringBuilder(strAnalitics[0]);
					else
						result.append(strAnalitics[0]);
				}
				
		return result;
	   }
	   
	   /**
	    * Appends any on its own line unless strTotal already contains it, and a null strTotal
	    * becomes any. Example: "a" and "b" give "a\nb", "a\n" and "b" also give "a\nb", and adding
	    * "a" again leaves the text unchanged.
	    */
	   static private String addText(String strTotal, String any){
		   	if(strTotal == null)
		   		strTotal = any;
		    	if(strTotal != null && !strTotal.contains(any)){
		    		if(0 < strTotal.length() && '\n' != strTotal.charAt(strTotal.length()-1))
		    			strTotal += "\n";
		    		strTotal += any;
		    	}
		    return strTotal;
	   }

		/**
		 * Span version of addText. A null any returns strTotal unchanged, and an empty any counts
		 * as already contained, so nothing is added. No newline is inserted when either side
		 * already supplies one at the join. When strTotal is not null, the same builder is
		 * appended to and returned.
		 */
		static SpannableStringBuilder addSpan(SpannableStringBuilder strTotal, SpannableStringBuilder any){
		   	if(any == null)
		   		return strTotal;
		   	if(strTotal == null)
		   		strTotal = new SpannableStringBuilder(any);
		    	if(strTotal != null && !strTotal.toString().contains(any.toString())){
		    		if(0 < strTotal.length() && '\n' != strTotal.toString().charAt(strTotal.length()-1) && '\n' != any.toString().charAt(0))
		    			strTotal.append("\n");
		    		strTotal.append(any);
		    	}
		    return strTotal;
	   }
	   
	   /**
	    * Finds the nearest day with a positive stored ovulation value: first backward from date
	    * through the previous cycle, then forward to the end of the next one. Otherwise it
	    * predicts the last first menstruation day plus half a period. Returns 0 when
	    * lastMenstruation is unset or no first day is known.
	    */
	   static int getLastOvulationDate(Context context, int date){
		   int lastMens = 0;
		   if(0 < settingsFragment.lastMenstruation){
			   int mensDate = settingsFragment.lastMenstruation;
		    // Example: with lastMenstruation 100, period 28 and date 150, mensDate steps to 128
		    // and then back to 100. The backward scan covers 150 down to 101, the forward scan 151
		    // to 155, and the fallback can give 128 + 14 = 142.
		    if(date < mensDate){
		    	while(date < mensDate)
		    		mensDate -= settingsFragment.menstrualPeriod;
		    } else {
		    	while(settingsFragment.menstrualPeriod < date - mensDate)
		    		mensDate += settingsFragment.menstrualPeriod;
		    }
		    mensDate -= settingsFragment.menstrualPeriod;
		    for(int i = date; i > mensDate; i--){
				Object obj = getValueByMasque(context, i, masqOvulation);
				if(obj != null){
					int prs = 0;
					try{
						prs = (Integer) obj;
					} catch(Exception e){}
			    	if(0 < prs)
			    		return i;
				}
		    }
		    mensDate += settingsFragment.menstrualPeriod * 2;
		    for(int i = date +1; i < mensDate; i++){
				Object obj = getValueByMasque(context, i, masqOvulation);
				if(obj != null){
					int prs = 0;
					try{
						prs = (Integer) obj;
					} catch(Exception e){}
			    	if(0 < prs)
			    		return i;
				}
		    }
		    lastMens = getLastFirstMenstruationDay(context, date);
 			if(0 >= lastMens)
 				return 0;
 			
		    return lastMens + settingsFragment.menstrualPeriod/2;
		   }
		   return lastMens;
	   }

}
