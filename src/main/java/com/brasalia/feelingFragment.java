/*
 * Shows and edits one day's well-being record: a string of '0'/'1' marks for mood, tone and four
 * problems, plus weight and body temperature. onCreateView binds the layout's radio groups, seek
 * bars and number pickers into static fields, and reset refills them from the stored entry for
 * calendarFragment.currentDate. Choosing a mood or tone clears the marks that no longer fit
 * through the normalize methods, and the Next button opens a detail panel of bars for one group of
 * marks. Marks are written by setValueToPosition and the picker listeners write weight and
 * temperature, each saving through calendarFragment.saveEntryCurrent under fln, wgt or tmp. Weight
 * is held in kilograms and temperature in Celsius; pickers and labels convert to pounds, stones or
 * Fahrenheit according to mode_weights and mode_temperature.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Apart from isFragmentLoaded and the four picker listeners, every field of this class is static,
 * so the static helpers (reset, the normalize methods, setWeightData) act on the views bound by
 * the most recent onCreateView, and the mark string, modes and values are shared by every
 * instance.
 */
public class feelingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.feeling, container, false);
        // With no container the inflated view is returned unbound, and none of the static fields
        // are touched.
        if (null != container) {
            feelingContext = container.getContext();

            scroll = (ScrollView) view.findViewById(R.id.scroll);

            // A current date of zero or less is replaced by the settings date before any value is
            // read for it.
            if (0 >= calendarFragment.currentDate)
                calendarFragment.currentDate = settingsFragment.currentDate;

            mainLayout = (RelativeLayout)view.findViewById(R.id.mainLayout);

            List<String> fragments = new ArrayList<String>();
            fragments.add("editFragment");
            fragments.add("healthFragment");
            fragments.add("calendarFragment");

            problems = (LinearLayout) view.findViewById(R.id.problems);
            tvProblems = (TextView) view.findViewById(R.id.tvProblems);
            tvDateTitle = (TextView) view.findViewById(R.id.date_title);

            rgGeneral = (RadioGroup) view.findViewById(R.id.general_estimate);
            rbGood = (RadioButton) view.findViewById(R.id.good);
            rbGood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing good mood hides the problem list and styles good as selected and
                    // bad as unselected; normalizeGoodFeeling then clears every bad mark and all
                    // four problem flags, saving after each one.
                    mode_Feeling = mode_good;
                    problems.setVisibility(View.GONE);
                    tvProblems.setVisibility(View.GONE);
                    // setTextAppearance(Context, int) is used below API 23 and
                    // setTextAppearance(int) from 23 on; the same split repeats for every restyle
                    // in this file.
                    if (Build.VERSION.SDK_INT < 23)
                        rbGood.setTextAppearance(feelingContext, R.style.QuoText);
                    else
                        rbGood.setTextAppearance(R.style.QuoText);
                    // The color is set after the appearance so that it overrides any color the
                    // style carries.
                    rbGood.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
                    RadioButton rbBad = (RadioButton) view.findViewById(R.id.bad);
                    if (Build.VERSION.SDK_INT < 23)
                        rbBad.setTextAppearance(feelingContext, R.style.additionalText);
                    else
                        rbBad.setTextAppearance(R.style.additionalText);
                    normalizeGoodFeeling(feelingContext);
                }
            });
            rbBad = (RadioButton) view.findViewById(R.id.bad);
            rbBad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing bad mood shows the problem list and clears the positive marks,
                    // positions 13 to 23, through normalizeBadFeeling.
                    mode_Feeling = mode_bad;
                    problems.setVisibility(View.VISIBLE);
                    tvProblems.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT < 23)
                        rbBad.setTextAppearance(feelingContext, R.style.QuoText);
                    else
                        rbBad.setTextAppearance(R.style.QuoText);
                    rbBad.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
                    RadioButton rbGood = (RadioButton) view.findViewById(R.id.good);
                    if (Build.VERSION.SDK_INT < 23)
                        rbGood.setTextAppearance(feelingContext, R.style.additionalText);
                    else
                        rbGood.setTextAppearance(R.style.additionalText);
                    normalizeBadFeeling(feelingContext);
                }
            });
            // Gives the button the layout starts with checked the selected style, since the click
            // listeners only restyle on a click.
            RadioButton radioButton = (RadioButton) view.findViewById(rgGeneral.getCheckedRadioButtonId());
            if (Build.VERSION.SDK_INT < 23)
                radioButton.setTextAppearance(feelingContext, R.style.QuoText);
            else
                radioButton.setTextAppearance(R.style.QuoText);
            radioButton.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));

            rgTone = (RadioGroup) view.findViewById(R.id.tone);
            rbActive = (RadioButton) view.findViewById(R.id.active);
            rbActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Active and passive tones show the Next button because each has a group of
                    // detail marks; the Next listener builds nothing for neutral.
                    mode_Tone = tone_active;
                    buttonNext.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT < 23)
                        rbActive.setTextAppearance(feelingContext, R.style.QuoText);
                    else
                        rbActive.setTextAppearance(R.style.QuoText);
                    rbActive.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
                    RadioButton rbNeutral = (RadioButton) view.findViewById(R.id.neutral);
                    if (Build.VERSION.SDK_INT < 23)
                        rbNeutral.setTextAppearance(feelingContext, R.style.additionalText);
                    else
                        rbNeutral.setTextAppearance(R.style.additionalText);
                    RadioButton rbPassive = (RadioButton) view.findViewById(R.id.passive);
                    if (Build.VERSION.SDK_INT < 23)
                        rbPassive.setTextAppearance(feelingContext, R.style.additionalText);
                    else
                        rbPassive.setTextAppearance(R.style.additionalText);
                    // Clears the passive marks of both moods, positions 0 to 7 and 13 to 15.
                    normalizeActive(feelingContext);
                }
            });
            rbNeutral = (RadioButton) view.findViewById(R.id.neutral);
            rbNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mode_Tone = tone_neutral;
                    // Neutral has no detail group, so Next is hidden and normalizeNeutral clears
                    // nothing.
                    buttonNext.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT < 23)
                        rbNeutral.setTextAppearance(feelingContext, R.style.QuoText);
                    else
                        rbNeutral.setTextAppearance(R.style.QuoText);
                    rbNeutral.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
                    RadioButton rbActive = (RadioButton) view.findViewById(R.id.active);
                    if (Build.VERSION.SDK_INT < 23)
                        rbActive.setTextAppearance(feelingContext, R.style.additionalText);
                    else
                        rbActive.setTextAppearance(R.style.additionalText);
                    RadioButton rbPassive = (RadioButton) view.findViewById(R.id.passive);
                    if (Build.VERSION.SDK_INT < 23)
                        rbPassive.setTextAppearance(feelingContext, R.style.additionalText);
                    else
                        rbPassive.setTextAppearance(R.style.additionalText);
                    normalizeNeutral(feelingContext);
                }
            });
            rbPassive = (RadioButton) view.findViewById(R.id.passive);
            rbPassive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passive shows Next; normalizePassive at the end clears the active marks 8 to
                    // 12 and 16 to 23.
                    mode_Tone = tone_passive;
                    buttonNext.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT < 23)
                        rbPassive.setTextAppearance(feelingContext, R.style.QuoText);
                    else
                        rbPassive.setTextAppearance(R.style.QuoText);
                    rbPassive.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
                    RadioButton rbActive = (RadioButton) view.findViewById(R.id.active);
                    if (Build.VERSION.SDK_INT < 23)
                        rbActive.setTextAppearance(feelingContext, R.style.additionalText);
                    else
                        rbActive.setTextAppearance(R.style.additionalText);
                    RadioButton rbNeutral = (RadioButton) view.findViewById(R.id.neutral);
                    if (Build.VERSION.SDK_INT < 23)
                        rbNeutral.setTextAppearance(feelingContext, R.style.additionalText);
                    else
                        rbNeutral.setTextAppearance(R.style.additionalText);
                    normalizePassive(feelingContext);
                }
            });
            // Same initial styling for the tone group's checked button.
            radioButton = (RadioButton) view.findViewById(rgTone.getCheckedRadioButtonId());
            if (Build.VERSION.SDK_INT < 23)
                radioButton.setTextAppearance(feelingContext, R.style.QuoText);
            else
                radioButton.setTextAppearance(R.style.QuoText);
            radioButton.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));

            // Each problem has a bar and a label; clicking the label toggles bar and flag through
            // onChangeProblems, which recomputes its flag argument from the bar on every click.
            cbFlu = (SeekBar) view.findViewById(R.id.flu);
            tvFlu = (TextView) view.findViewById(R.id.tvFlu);
            tvFlu.setOnClickListener(new onChangeProblems(feelingContext, flu, cbFlu));
            cbFlu.setOnSeekBarChangeListener(new seekBox(feelingContext, flu));

            cbInsomnia = (SeekBar) view.findViewById(R.id.insomnia);
            tvInsomnia = (TextView) view.findViewById(R.id.tvInsomnia);
            tvInsomnia.setOnClickListener(new onChangeProblems(feelingContext, insomnia, cbInsomnia));
            cbInsomnia.setOnSeekBarChangeListener(new seekBox(feelingContext, insomnia));

            cbDrowse = (SeekBar) view.findViewById(R.id.drowse);
            tvDrowse = (TextView) view.findViewById(R.id.tvDrowse);
            tvDrowse.setOnClickListener(new onChangeProblems(feelingContext, drowse, cbDrowse));
            cbDrowse.setOnSeekBarChangeListener(new seekBox(feelingContext, drowse));

            cbTiredness = (SeekBar) view.findViewById(R.id.tiredness);
            tvTiredness = (TextView) view.findViewById(R.id.tvTiredness);
            tvTiredness.setOnClickListener(new onChangeProblems(feelingContext, tiredness, cbTiredness));
            cbTiredness.setOnSeekBarChangeListener(new seekBox(feelingContext, tiredness));

            buttonNext = (ImageButton) view.findViewById(R.id.buttonNext);
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds one unattached bar and one label per string id from ids[0] to ids[1]
                    // inclusive, then opens the detail panel. For example good plus active takes
                    // industrious through sexual; a neutral tone leaves both ids at 0, so nothing
                    // opens.
                    List<SeekBar> cases = new ArrayList<SeekBar>();
                    List<TextView> tvs = new ArrayList<TextView>();
                    int[] ids = new int[2];
                    if (mode_good == mode_Feeling) {
                        if (tone_active == mode_Tone) {
                            ids[0] = R.string.industrious;
                            ids[1] = R.string.sexual;
                        } else {
                            if (tone_passive == mode_Tone) {
                                ids[0] = R.string.calm;
                                ids[1] = R.string.confident;
                            }
                        }
                    } else {
                        if (tone_active == mode_Tone) {
                            ids[0] = R.string.tense;
                            ids[1] = R.string.alarmings;
                        } else {
                            if (tone_passive == mode_Tone) {
                                ids[0] = R.string.melancholic;
                                ids[1] = R.string.panic;
                            }
                        }
                    }
                    // Both bounds must have been set; an id still 0 means the tone was neutral.
                    if (0 < ids[0] && 0 < ids[1]) {
                        // The walk relies on every id between the two bounds naming one label, in
                        // the same order as the mark positions getPositionInFeeling maps them to.
                        for (int id = ids[0]; id <= ids[1]; id++) {
                            cases.add(new SeekBar(feelingContext));
                            TextView tv = new TextView(feelingContext);
                            tv.setText(feelingContext.getString(id));
                            tvs.add(tv);
                        }
                        // activeOffs becomes the mark position of the first label, so bar i in
                        // getDetailMenu reads character activeOffs + i.
                        activeOffs = getPositionInFeeling(feelingContext, tvs.get(0));
                        getDetailMenu(feelingContext, cases, tvs, mainLayout);
                    }
                }
            });
            // Initial Next visibility follows the tone known so far, before reset runs.
            buttonNext.setVisibility(tone_neutral == mode_Tone ? View.GONE : View.VISIBLE);

            // The stored weight is looked up before setWeightData runs, because that method reads
            // the static weight.
            weight = getWeightForDate(feelingContext, calendarFragment.currentDate);
            tvWeight = (TextView) view.findViewById(R.id.tvWeight);

            npWeightKg = (NumberPicker) view.findViewById(R.id.numberPickerKg);
            npWeightKg.setOnValueChangedListener(onValueChangeKgListener);
            // The pickers are left out of the parent's state save and restore pass, so restoring
            // the view hierarchy does not overwrite the values setWeightData and setTemperature
            // put in.
            npWeightKg.setSaveFromParentEnabled(false);
            npWeightKg.setSaveEnabled(true);
            tvMainMeasure = (TextView) view.findViewById(R.id.weight_main_measure);
            npWeightGr = (NumberPicker) view.findViewById(R.id.numberPickerGr);
            npWeightGr.setOnValueChangedListener(onValueChangeGrListener);
            npWeightGr.setSaveFromParentEnabled(false);
            npWeightGr.setSaveEnabled(true);
            tvNextMeasure = (TextView) view.findViewById(R.id.weight_next_measure);
            ivWeightComma = (ImageView) view.findViewById(R.id.weight_comma);
            setWeightData(feelingContext);

            // weightCur records the weight shown; reset compares it with a fresh lookup to decide
            // whether the pregnancy step may raise it.
            weightCur = weight;

            // Temperature uses the same backward date search as weight, falling back to the static
            // temperature.
            temperature = getTemperatureForDate(feelingContext, calendarFragment.currentDate);

            tvTemperature = (TextView) view.findViewById(R.id.tvTemperature);
            npDegree = (NumberPicker) view.findViewById(R.id.numberPickerDegree);
            npDegree.setOnValueChangedListener(onValueChangeDegree);
            npDegree.setSaveFromParentEnabled(false);
            npDegree.setSaveEnabled(true);
            tvTemperatureMainMeasure = (TextView) view.findViewById(R.id.temperature_main_measure);
            npTemperature = (NumberPicker) view.findViewById(R.id.numberPicker);
            npTemperature.setOnValueChangedListener(onValueChangeTemperature);
            npTemperature.setSaveFromParentEnabled(false);
            npTemperature.setSaveEnabled(true);
            tvNextTemperatureMeasure = (TextView) view.findViewById(R.id.temperature_next_measure);

            setTemperature(feelingContext, temperature);

            // reset runs here with the views fully bound; isFragmentLoaded then stops
            // setUserVisibleHint from running it again for this instance.
            reset(feelingContext);
            isFragmentLoaded = true;
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && !isFragmentLoaded && null != feelingContext) {
            reset(feelingContext);
            isFragmentLoaded = true;
        }
    }

    /**
     * Label text made of the weight string, a colon and getValue's formatted weight with its unit.
     */
    private static String getScriptWeight(Context context) {
        return context.getString(R.string.weight) + ": " + getValue(context, weight);
    }

    /**
     * Fills the weight pickers and labels from the static weight in kilograms, in the unit chosen
     * by mode_weights: kilograms or pounds with a tenths picker, or stones with a pounds picker of
     * 0 to 13. Each view is null-checked, so this may run before onCreateView has bound them.
     */
    private static void setWeightData(Context context) {
        if (null != ivWeightComma) {
            // The image between the pickers is a comma for the decimal units and a plus for stones
            // and pounds.
            if (lb == mode_weights)
                ivWeightComma.setImageDrawable(dialogs.getDrawable(context, R.drawable.comma));
            else if (st == mode_weights)
                ivWeightComma.setImageDrawable(dialogs.getDrawable(context, R.drawable.ic_plus));
            else
                ivWeightComma.setImageDrawable(dialogs.getDrawable(context, R.drawable.comma));
        }
        if (null != npWeightKg && null != npWeightGr) {
            float weight_value;
            // The whole-unit range is 20 to 200 kg converted into the shown unit by getValue and
            // rounded to an integer.
            npWeightKg.setMaxValue(Math.round(getValue(200)));
            npWeightKg.setMinValue(Math.round(getValue(20)));
            // A stone holds 14 pounds, so its remainder picker runs 0 to 13; the other units use
            // tenths, 0 to 9.
            npWeightGr.setMaxValue(st == mode_weights ? 13 : 9);
            npWeightGr.setMinValue(0);
            if (lb == mode_weights)
                weight_value = getPoundsFloat(weight);
            else if (st == mode_weights)
                weight_value = getStonesFloat(weight);
            else
                weight_value = weight;
            // Rounded first to the fraction picker's step, so that a fraction rounding up carries:
            // 70.3 kg is 154.98 lb, shown as 155 and 0.
            weight_value = Math.round((st == mode_weights ? 14 : 10) * weight_value) / (st == mode_weights ? 14.0f : 10.0f);
            // Worked example in stones: 75 kg is 11.811 st, times 14 is 165.35, rounded to 165,
            // divided by 14 gives 11.7857; the main picker shows 11 and the remainder round(14 ×
            // 0.7857) = 11 pounds.
            npWeightKg.setValue((int) weight_value);
            int rest = Math.round((st == mode_weights ? 14 : 10) * (weight_value - (int) weight_value));
            npWeightGr.setValue(rest);
        }
        if (null != tvWeight)
            tvWeight.setText(getScriptWeight(context));
        // The unit captions appear only for stones, where the two pickers hold different units.
        if (st == mode_weights) {
            if (null != tvMainMeasure) {
                tvMainMeasure.setVisibility(View.VISIBLE);
                tvMainMeasure.setText(context.getString(R.string.stones));
            }
            if (null != tvNextMeasure) {
                tvNextMeasure.setVisibility(View.VISIBLE);
                tvNextMeasure.setText(context.getString(R.string.pounds));
            }
        } else {
            if (null != tvMainMeasure)
                tvMainMeasure.setVisibility(View.GONE);
            if (null != tvNextMeasure)
                tvNextMeasure.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the temperature label and pickers from a Celsius value, converted when
     * mode_temperature is far. The picker block sits inside the label's null check, so the pickers
     * are set only when the label is bound as well.
     */
    private static void setTemperature(Context context, float temperature) {
        if (null != tvTemperature) {
            String strTemperature = getDegree(temperature) + (far == mode_temperature ? context.getString(R.string.F) : context.getString(R.string.C));
            tvTemperature.setText(context.getString(R.string.temperature) + ": " + strTemperature);
            if (null != npDegree && null != npTemperature) {
                // The range is 33 to 45 °C; in Fahrenheit it becomes round(91.4) = 91 to 113.
                npDegree.setMaxValue(Math.round(getDegreeFloat(45)));
                npDegree.setMinValue(Math.round(getDegreeFloat(33)));
                npTemperature.setMaxValue(9);
                npTemperature.setMinValue(0);
                // Rounded first to tenths, so that 37.2 °C (98.96 °F) shows as 99.0, not 98.0.
                float curTemperature = Math.round(10 * getDegreeFloat(temperature)) / 10.0f;
                npDegree.setValue((int)curTemperature);
                int rest = Math.round(10 * (curTemperature - (int)curTemperature));
                npTemperature.setValue(rest);
            }
            // The temperature unit captions are always hidden here.
            if (null != tvTemperatureMainMeasure)
                tvTemperatureMainMeasure.setVisibility(View.GONE);
            if (null != tvNextTemperatureMeasure)
                tvNextTemperatureMeasure.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes every bound view from the stored entry for calendarFragment.currentDate: title,
     * mood and tone radios, problem bars, Next and problem visibility, weight and temperature.
     * Radio state is brought in line with performClick, which runs the click listeners and so
     * their normalize step too, writing and saving marks.
     */
    static void reset(Context context) {
        if (null != context) {
            if (null != tvDateTitle) {
                String strTitle = calendarFragment.getDateTitle(context);
                // Without a date title nothing else is refreshed.
                if (null == strTitle)
                    return;
                tvDateTitle.setText(strTitle);
            }

            if (null != rgTone) {
                // With a stored entry, readFeeling sets flags and modes from the marks before the
                // radios are matched to them.
                if (null != calendarFragment.entryCurrent) {
                    readFeeling(context);
                    // Each tone label is narrowed by diaLife.correctWidth to the screen width
                    // divided by 1.8 per button, halved again on a tablet: a 1080-pixel screen
                    // with three buttons gives 1080 / 5.4 = 200 pixels, or 100 on a tablet.
                    for (int i = 0; i < rgTone.getChildCount(); i++) {
                        WindowManager wm = dialogs.unwrap(context).getWindowManager();
                        int widthPicture;
                        if (dialogs.isTablet(context))
                            widthPicture = (int) ((wm.getDefaultDisplay().getWidth()) / (2 * (1.8 * rgTone.getChildCount())));
                        else
                            widthPicture = (int) ((wm.getDefaultDisplay().getWidth()) / (1.8 * rgTone.getChildCount()));
                        diaLife.correctWidth(context, (TextView) rgTone.getChildAt(i), widthPicture);
                    }

                    // Tone is matched before mood, and each button is clicked only when it is not
                    // already checked, so an entry that already matches triggers no normalize step
                    // here.
                    if (null != rgTone) {
                        if (tone_active == mode_Tone) {
                            if (R.id.active != rgTone.getCheckedRadioButtonId())
                                rbActive.performClick();
                        } else if (tone_passive == mode_Tone) {
                            if (R.id.passive != rgTone.getCheckedRadioButtonId())
                                rbPassive.performClick();
                        } else {
                            if (R.id.neutral != rgTone.getCheckedRadioButtonId())
                                rbNeutral.performClick();
                        }
                    }
                    if (null != rgGeneral) {
                        if (mode_bad == mode_Feeling){
                            if (R.id.bad != rgGeneral.getCheckedRadioButtonId())
                                rbBad.performClick();
                        } else {
                            if (R.id.good != rgGeneral.getCheckedRadioButtonId())
                                rbGood.performClick();
                        }
                    }
                } else {
                    if (null != rgTone) {
                        // Without a stored entry, when calendarFragment.StringFromBinaryToInt
                        // gives 0 for the string, the screen is set to good and neutral by
                        // clicking both.
                        if (calendarFragment.StringFromBinaryToInt(feeling) == 0) {
                            rbGood.performClick();
                            rbNeutral.performClick();
                        }
                    }
                }
                // Bars hold 0 or 1; the progress is set while the default maximum is still in
                // place, and the maximum is then narrowed to 1.
                if (null != cbFlu) {
                    cbFlu.setProgress(flu ? 1 : 0);
                    cbFlu.setMax(1);
                }
                if (null != cbInsomnia) {
                    cbInsomnia.setProgress(insomnia ? 1 : 0);
                    cbInsomnia.setMax(1);
                }
                if (null != cbDrowse) {
                    cbDrowse.setProgress(drowse ? 1 : 0);
                    cbDrowse.setMax(1);
                }
                if (null != cbTiredness) {
                    cbTiredness.setProgress(tiredness ? 1 : 0);
                    cbTiredness.setMax(1);
                }
                if (null != buttonNext)
                    buttonNext.setVisibility((tone_neutral == mode_Tone) ? View.GONE : View.VISIBLE);
                if (null != problems)
                    problems.setVisibility((mode_bad == mode_Feeling) ? View.VISIBLE : View.GONE);
                if (null != tvProblems)
                    tvProblems.setVisibility((mode_bad == mode_Feeling) ? View.VISIBLE : View.GONE);

                // Reloads the weight for the day and compares it with weightCur, the value shown
                // before.
                weight = getWeightForDate(context, calendarFragment.currentDate);
                if (weightCur == weight && healthFragment.isPregnancyTime(context, calendarFragment.currentDate, calendarFragment.currentDate)) {
                    // From week 19 of pregnancy, raise an unchanged weight on certain days of the month
                    int inWeeks = Math.max((calendarFragment.currentDate - settingsFragment.pregnancy) / 7 + 1, 1);
                    if (19 <= inWeeks) {
                        // Only on days 1, 8, 15, 21 and 28 of calendarFragment.day; if the weight
                        // has not risen over the week it becomes the weight seven days earlier
                        // plus 0.5, so 64.8 against 65.0 a week before becomes 65.5. The raised
                        // value is only shown and kept in weightCur; reset does not save it.
                        if ( 1 == calendarFragment.day || 8 == calendarFragment.day || 15 == calendarFragment.day || 21 == calendarFragment.day || 28 == calendarFragment.day) {
                            float weight_week_ago = getWeightForDate(context, calendarFragment.currentDate - 7);
                            if (weight <= weight_week_ago) {
                                weight = (float) (weight_week_ago + 0.5);
                            }
                        }
                    }
                }
                weightCur = weight;
                setWeightData(context);

                // A stored tmp value replaces the temperature; a value the float cast cannot
                // handle falls back to 36.6, and no stored value keeps the previous temperature.
                Object obj = healthFragment.getValueByMasque(context, calendarFragment.currentDate, "tmp");
                if (obj != null) {
                    try {
                        temperature = (float) obj;
                    } catch (Exception e) {
                        temperature = 36.6f;
                    }
                }
                // temperatureCur is the value save copies back into temperature.
                temperatureCur = temperature;
                setTemperature(context, temperatureCur);
            }
        }
    }

    /**
     * Good mood clears every bad position (0-12) and all four problem flags, in the string, the
     * static booleans and their bars.
     */
    static void normalizeGoodFeeling(Context context) {
        for (int pos = pos_negative_passive; pos < pos_positive_passive; pos++)
            setValueToPosition(context, pos, false);
        for (int pos = posFlue; pos <= posTiredness; pos++)
            setValueToPosition(context, pos, false);

        flu = false;
        insomnia = false;
        drowse = false;
        tiredness = false;
        // Only cbFlu is null-checked; onCreateView binds the four bars together.
        if (null != cbFlu) {
            cbFlu.setProgress(0);
            cbInsomnia.setProgress(0);
            cbDrowse.setProgress(0);
            cbTiredness.setProgress(0);
        }
    }

    /**
     * Bad mood clears the positive marks, passive and active, positions 13 through 23.
     */
    static void normalizeBadFeeling(Context context) {
        for (int pos = pos_positive_passive; pos <= posSexual; pos++)
            setValueToPosition(context, pos, false);
    }

    /**
     * Active tone clears the passive marks of both moods: 0 to 7 and 13 to 15. The mood is not
     * consulted, so only passive marks are touched.
     */
    static void normalizeActive(Context context) {
        for (int pos = pos_negative_passive; pos < pos_negative_active; pos++)
            setValueToPosition(context, pos, false);
        for (int pos = pos_positive_passive; pos < pos_positive_active; pos++)
            setValueToPosition(context, pos, false);
    }

    /**
     * Passive tone clears the active marks of both moods: 8 to 12 and 16 to 23.
     */
    static void normalizePassive(Context context) {
        for (int pos = pos_negative_active; pos < pos_positive_passive; pos++)
            setValueToPosition(context, pos, false);
        for (int pos = pos_positive_active; pos <= posSexual; pos++)
            setValueToPosition(context, pos, false);
    }

    /**
     * Neutral tone keeps every mark.
     */
    static void normalizeNeutral(Context context) {
    }

    /**
     * Applies the mood's clearing, then the tone's; with good and passive, for example, marks 0 to
     * 12 and the flags go first, then 16 to 23, leaving only 13 to 15 able to stay set.
     */
    static void normalizeFeeling(Context context) {
        if (mode_bad == mode_Feeling)
            normalizeBadFeeling(context);
        else if (mode_good == mode_Feeling)
            normalizeGoodFeeling(context);
        if (tone_passive == mode_Tone)
            normalizePassive(context);
        else if (tone_active == mode_Tone)
            normalizeActive(context);
        else
            normalizeNeutral(context);
    }

    @SuppressLint("NewApi")
    private void normalizeAllTV() {
        tvFlu.setBackgroundColor(feelingContext.getResources().getColor(android.R.color.transparent));
        tvFlu.setTypeface(null, flu ? Typeface.BOLD : Typeface.ITALIC);
        tvFlu.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
        tvInsomnia.setBackgroundColor(feelingContext.getResources().getColor(android.R.color.transparent));
        tvInsomnia.setTypeface(null, insomnia ? Typeface.BOLD : Typeface.ITALIC);
        tvInsomnia.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
        tvDrowse.setBackgroundColor(feelingContext.getResources().getColor(android.R.color.transparent));
        tvDrowse.setTypeface(null, drowse ? Typeface.BOLD : Typeface.ITALIC);
        tvDrowse.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
        tvTiredness.setBackgroundColor(feelingContext.getResources().getColor(android.R.color.transparent));
        tvTiredness.setTypeface(null, tiredness ? Typeface.BOLD : Typeface.ITALIC);
        tvTiredness.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
    }

    /**
     * Derives flags, mood, tone and activeOffs from the mark string. The first '1' among positions
     * 0 to 23 decides mood and tone by its group; with none, mood is bad when any problem flag is
     * set and good otherwise, and tone is neutral. The string must reach position 27.
     */
    static void readFeeling(Context context) {
        flu = ('1' == feeling.charAt(posFlue));
        insomnia = ('1' == feeling.charAt(posInsomnia));
        drowse = ('1' == feeling.charAt(posDrowse));
        tiredness = ('1' == feeling.charAt(posTiredness));

        boolean bPositive = false;
        boolean bNegative = false;
        for (int i = pos_negative_passive; i < pos_positive_passive; i++)
            if ('1' == feeling.charAt(i)) {
                bNegative = true;
                break;
            }

        for (int i = pos_positive_passive; i <= posSexual; i++)
            if ('1' == feeling.charAt(i)) {
                bPositive = true;
                break;
            }

        mode_Feeling = ((flu || insomnia || drowse || tiredness || (bNegative && !bPositive)) ? mode_bad : (!bNegative && bPositive) ? mode_good : mode_Tone);
        mode_Tone = true ? tone_active : mode_Tone;
        activeOffs = true ? -1 : activeOffs;

        // These are the values the scan below starts from and keeps when no mark is set.
        mode_Feeling = (flu || insomnia || drowse || tiredness ? mode_bad : mode_good);
        mode_Tone = tone_neutral;
        activeOffs = 0;
        for (int i = 0; i < (feeling.length() - 4); i++) {//the last 4 positions are the problem flags
            // Groups by the first set mark: 0 to 7 bad passive, 8 to 12 bad active, 13 to 15 good
            // passive, 16 to 23 good active. For example a '1' at index 10 gives bad and active.
            if ('1' == feeling.charAt(i)) {
                if (pos_negative_active > i) {
                    activeOffs = 0;
                    mode_Feeling = mode_bad;
                    mode_Tone = tone_passive;
                    break;
                }
                if (pos_positive_passive > i) {
                    activeOffs = pos_negative_active;
                    mode_Feeling = mode_bad;
                    mode_Tone = tone_active;
                    break;
                }
                if (pos_positive_active > i) {
                    activeOffs = pos_positive_active - 3;
                    mode_Feeling = mode_good;
                    mode_Tone = tone_passive;
                    break;
                }
                if (posFlue > i) {
                    activeOffs = pos_positive_active;
                    mode_Feeling = mode_good;
                    mode_Tone = tone_active;
                    break;
                }
            }
        }
        // activeOffs is then recomputed from the modes alone, as the start of the chosen group: 13
        // for good passive, 16 for good active, 8 for bad active, and 0 for bad passive or any
        // neutral tone.
        if (mode_good == mode_Feeling) {
            if (tone_neutral == mode_Tone)
                activeOffs = pos_negative_passive;
            else if (tone_active == mode_Tone)
                activeOffs = pos_positive_active;
            else
                activeOffs = pos_positive_passive;
        } else {
            if (tone_neutral == mode_Tone)
                activeOffs = pos_negative_passive;
            else if (tone_active == mode_Tone)
                activeOffs = pos_negative_active;
            else
                activeOffs = pos_negative_passive;
        }
    }
    @SuppressLint("NewApi")
    private void getDetailMenu(Context context, List<SeekBar> cases, List<TextView> tvs, ViewGroup vg) {
        final Context fContext = context;
        final List<SeekBar> fCases = cases;
        final List<TextView> fTvs = tvs;
        final ViewGroup mainView = vg;

        if (null != detailMenu)
            mainView.removeView(detailMenu);

        detailMenu = View.inflate(fContext, R.layout.group, null);
        ImageButton ibSave = (ImageButton) detailMenu.findViewById(R.id.save);
        ibSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save writes the whole string again, removes the panel and re-reads flags, modes
                // and activeOffs from the new marks; the radio buttons are not changed here.
                calendarFragment.saveEntryCurrent(fContext, calendarFragment.currentDate, "fln", feeling);
                mainView.removeView(detailMenu);
                readFeeling(fContext);
            }
        });
        ImageButton ibClose = (ImageButton) detailMenu.findViewById(R.id.close);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only removes the panel; changes made with its bars were already saved as
                // each bar was released or each label clicked.
                mainView.removeView(detailMenu);
            }
        });

        RelativeLayout detailLayout = (RelativeLayout) detailMenu.findViewById(R.id.rlGroup);

        TextView title = (TextView) detailLayout.findViewById(R.id.title);
        // The title text is the content description of the group passed in, which the Next
        // listener gives as mainLayout.
        title.setText(vg.getContentDescription());
        RelativeLayout.LayoutParams ps;

        int lastIdAbove = R.id.title;
        for (int i = 0; i < fCases.size(); i++) {
            final SeekBar bar = fCases.get(i);
            final int currentNumber = i;
            // Each bar is a two-state switch: 0 clear, 1 set.
            bar.setMax(1);
            // Bar i reflects character activeOffs + i. activeOffs must therefore already point at
            // the first position of the group whose labels were built, and the Next button sets it.
            bar.setProgress('1' == feeling.charAt(activeOffs + currentNumber) ? 1 : 0);

            // Green drawable for a set mark and the default one for a clear mark; the same choice
            // is made again whenever the progress changes.
            if (0 == bar.getProgress())
                new seekBox(fContext, false).setProgressDrawable(fContext, bar, R.drawable.seek_default);
            else
                new seekBox(fContext, true).setProgressDrawable(fContext, bar, R.drawable.seek_green);
            bar.setThumb(context.getResources().getDrawable(R.drawable.thumb_oval));

            ps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ps.addRule(RelativeLayout.BELOW, lastIdAbove);
            ps.setMargins(20, 40, 0, 0);
            detailLayout.addView(bar, ps);
            // Bars get consecutive ids from healthFragment.idCB so each next bar can be placed
            // below the previous one: bar 0 below the title with id idCB, bar 1 below idCB with id
            // idCB + 1, and so on. Each id is set after the layout rule that points at the
            // previous one.
            if (R.id.title == lastIdAbove)
                lastIdAbove = healthFragment.idCB;
            else
                lastIdAbove++;
            bar.setId(lastIdAbove);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The value is written when the touch ends, not on every progress change.
                    setValueIntoFeeling(fContext, bar.getProgress() > 0, fTvs.get(currentNumber));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @SuppressLint("NewApi")
                @Override
                public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                    // Restyles the label to match the bar: selected style and green bar when set,
                    // plain style and default bar when clear. This also runs when onChangeProblems
                    // sets the progress after a label click.
                    TextView tv = null;
                    if (null != fTvs) {
                        tv = fTvs.get(currentNumber);
                    }
                    if (sb.getProgress() > 0) {
                        new seekBox(fContext, true).setProgressDrawable(fContext, sb, R.drawable.seek_green);
                        if (Build.VERSION.SDK_INT < 23)
                            tv.setTextAppearance(fContext, R.style.QuoText);
                        else
                            tv.setTextAppearance(R.style.QuoText);
                        tv.setTextColor(fContext.getResources().getColor(R.color.myColorVioletDark));
                    } else {
                        new seekBox(fContext, false).setProgressDrawable(fContext, sb, R.drawable.seek_default);
                        if (Build.VERSION.SDK_INT < 23)
                            tv.setTextAppearance(fContext, R.style.additionalText);
                        else
                            tv.setTextAppearance(R.style.additionalText);
                        tv.setTextColor(fContext.getResources().getColor(R.color.myColorVioletDark));
                    }
                }
            });
            if (null != fTvs) {
                TextView tv = fTvs.get(i);
                int progressValue = bar.getProgress();
                if (progressValue > 0) {
                    if (Build.VERSION.SDK_INT < 23)
                        tv.setTextAppearance(fContext, R.style.QuoText);
                    else
                        tv.setTextAppearance(R.style.QuoText);
                } else {
                    if (Build.VERSION.SDK_INT < 23)
                        tv.setTextAppearance(fContext, R.style.additionalText);
                    else
                        tv.setTextAppearance(R.style.additionalText);
                }
                // Clicking the label toggles the bar like the problem labels do; onChangeProblems
                // recomputes the value from the bar, so the value passed here is not what gets
                // written.
                tv.setOnClickListener(new onChangeProblems(fContext, 1 == progressValue, bar));
                tv.setTextColor(fContext.getResources().getColor(R.color.myColorVioletDark));
                ps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Aligns the label's top with the bar just added, whose id is lastIdAbove.
                ps.addRule(RelativeLayout.ALIGN_TOP, lastIdAbove);
                ps.setMargins(10, 0, 0, 0);
                detailLayout.addView(tv, ps);
            }
        }
        // The panel is pinned to the bottom of mainLayout, centered, 20 pixels above the edge.
        ps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                             ViewGroup.LayoutParams.WRAP_CONTENT);
        ps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ps.setMargins(0, 0, 0, 20);
        ps.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mainView.addView(detailMenu, ps);
        // Posted so the scroll runs on a later pass of the UI thread, after the panel has been
        // added; ScrollView clamps the scroll by display height to the end of its content.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int height = windowManager.getDefaultDisplay().getHeight();
                scroll.scrollTo(0, height);
            }
        });
    }
    /**
     * Replaces one character with '1' or '0' and saves the whole string under fln for the current
     * date; positions outside the string are ignored without saving. Every call saves, so the
     * normalize loops save once per position.
     */
    private static void setValueToPosition(Context context, int position, boolean bValue) {
        if (0 <= position && feeling.length() > position) {
            feeling = feeling.substring(0, position) + (bValue ? '1' : '0') + feeling.substring(position + 1);
            calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "fln", feeling);
        }
    }
    /**
     * Returns false and writes nothing when the view's text matches no known label.
     */
    static boolean setValueIntoFeeling(Context context, boolean bValue, View v) {
        boolean bRet = false;
        int position = getPositionInFeeling(context, v);
        if (-1 != position) {
            bRet = true;
            setValueToPosition(context, position, bValue);
        }
        return bRet;
    }
    /**
     * Maps a label's text to its mark position by comparing it with each string resource in two id
     * ranges: flu to tiredness map to 24 onward, melancholic to sexual map to 0 onward. The first
     * match wins; empty or unmatched text gives -1. The view must be a TextView.
     */
    static int getPositionInFeeling(Context context, View v) {
        TextView tv = (TextView)v;
        String str = tv.getText().toString();
        if (null != str && 0 < str.length()) {
            int codePosition = posFlue;
            for (int stringId = R.string.flu; stringId <= R.string.tiredness; stringId++, codePosition++)
                if (str.equals(context.getString(stringId)))
                    return codePosition;
            codePosition = 0;
            for (int stringId = R.string.melancholic; stringId <= R.string.sexual; stringId++, codePosition++)
                if (str.equals(context.getString(stringId)))
                    return codePosition;
        }
        return -1;
    }

    /**
     * Text of a Celsius value in the shown unit, converted as 1.8 × C + 32 for Fahrenheit, so 37.0
     * becomes 98.6 before ConceptioDeMente.rounding.
     */
    static String getDegree(float celsius) {
        return (far == feelingFragment.mode_temperature) ? (ConceptioDeMente.rounding((float) (1.8 * celsius) + 32) + "") : (ConceptioDeMente.rounding(celsius) + "");
    }

    /**
     * Same conversion as getDegree without rounding or text; used for the picker ranges and
     * values.
     */
    private static float getDegreeFloat(float celsius) {
        return (far == feelingFragment.mode_temperature) ? (float) (1.8 * celsius) + 32 : celsius;
    }

    /**
     * Weight text with its unit, from kilograms: pounds and stones come from getPounds and
     * getStones, while kilograms print the raw float followed by the kilograms string.
     */
    static String getValue(Context context, float value) {
        return (lb == feelingFragment.mode_weights) ? getPounds(context, value) : (st == feelingFragment.mode_weights ? getStones(context, value) : value + context.getString(R.string.kilograms));
    }

    /**
     * Numeric weight in the shown unit: pounds rounded to one place, stones to two, kilograms to
     * one.
     */
    static float getValue(float value) {
        return (lb == feelingFragment.mode_weights) ? ConceptioDeMente.rounding(getPoundsFloat(value), 1) : (st == feelingFragment.mode_weights ? ConceptioDeMente.rounding(getStonesFloat(value), 2) : ConceptioDeMente.rounding(value, 1));
    }

    /**
     * Converts a picker value in the shown unit back to kilograms (× 0.4536 per pound, × 6.3503
     * per stone), rounded to one place; a kilogram value comes back as is. Example: 155 lb gives
     * 70.308 before rounding.
     */
    private static float getWeightInKg(float value) {
        if (lb == feelingFragment.mode_weights)
            value = ConceptioDeMente.rounding(value * 0.4536, 1);
        else if (st == feelingFragment.mode_weights)
            value = ConceptioDeMente.rounding(value * 6.3503, 1);
        return value;
    }

    /**
     * Kilograms to pounds, unrounded.
     */
    private static float getPoundsFloat(float value) {
        return (float) (value/0.4536);
    }

    /**
     * Pounds rounded to one place with the pounds string appended.
     */
    private static String getPounds(Context context, float value) {
        String strPounds = "";
        float valuePounds = (float) (value/0.4536);
        return strPounds + ConceptioDeMente.rounding(valuePounds, 1) + context.getString(R.string.pounds);
    }

    /**
     * Kilograms to stones with factor 6.35, unrounded.
     */
    static float getStonesFloat(float value) {
        return (float) (value/6.35);
    }

    /**
     * Whole stones, then the remaining fraction converted back to kilograms and on to pounds: 75
     * kg is 11.811 st, and the 0.811 st is 5.15 kg or 11.35 lb before ConceptioDeMente.rounding.
     * Below one stone only the pounds part appears.
     */
    static String getStones(Context context, float value) {
        String strStones = "";
        float valueStones = (float) (value/6.35);
        float rest = valueStones - (int)valueStones;
        rest = getPoundsFloat((float)(rest*6.35));
        return strStones + ((0 < (int)valueStones) ? (((int)valueStones) + " " + context.getString(R.string.stones) + " ") : "") + ConceptioDeMente.rounding(rest, 1) +
                " " + context.getString(R.string.pounds);
    }

    /**
     * Pounds as a number string, one place, without a unit.
     */
    static String getPounds(float weightKg) {
        String strPounds = "";
        float valuePounds = (float) (weightKg/0.4536);
        return strPounds + ConceptioDeMente.rounding(valuePounds, 1);
    }

    /**
     * Stones with factor 6.3503, two places, without a unit.
     */
    static String getStones(float weightKg) {
        String strStones = "";
        float valueStones = (float) (weightKg/6.3503);
        return strStones + ConceptioDeMente.rounding(valueStones, 2);
    }

    /**
     * Copies the shown values back into the stored ones; nothing is written to storage here.
     */
    static void save(Context context) {
        temperature = temperatureCur;
        weight = weightCur;
    }

    /**
     * Finds the temperature for a day inside the observation period by walking the known entry
     * dates from the latest back and taking the first stored tmp value above 0 on or before the
     * date. Outside the period, or when nothing is found, the static temperature is returned.
     */
    static float getTemperatureForDate(Context context, int date) {
        float curTemperature = temperature;
        if (calendarFragment.IsDateInObservationPeriod(context, date)) {
            int[] dates;
            // The calendar's date list is used when it has at least two entries; otherwise the
            // list is read from the today file.
            if (null != calendarFragment.dates && 1 < calendarFragment.dates.length)
                dates = calendarFragment.dates;
            else
                dates = ConceptioDeMente.datesFromFile(context, "today");
            boolean bFound = false;
            if (null != dates && 0 < dates.length) {
                for (int i = dates.length - 1; i >= 0 && !bFound; i--) {
                    // Example: dates 10, 20, 30 and a date of 25 try 20 and then 10; a date of 5
                    // tries only 10, since index 0 is tried whatever its date.
                    if (i == 0 || dates[i] <= date) {
                        Object obj = healthFragment.getValueByMasque(context, dates[i], "tmp");
                        // Reset to 0 before each read so that a missing or unreadable value counts
                        // as not found and the search goes on.
                        curTemperature = 0.0f;
                        if (obj != null) {
                            try {
                                curTemperature = (float) obj;
                            } catch (Exception e) {
                                curTemperature = 0.0f;
                            }
                        }
                        if (0 < curTemperature) {
                            bFound = true;
                        }
                    }
                }
            }
            if (!bFound)
                curTemperature = temperature;
        }
        return curTemperature;
    }

    /**
     * Same search as getTemperatureForDate for the wgt value. Outside the observation period the
     * settings weight is returned, but when nothing is found inside it the static weight is
     * returned.
     */
    static float getWeightForDate(Context context, int date) {
        float curWeight = settingsFragment.weight;
        if (calendarFragment.IsDateInObservationPeriod(context, date)) {
            curWeight = settingsFragment.weight;
            int[] dates;
            if (null != calendarFragment.dates && 1 < calendarFragment.dates.length)
                dates = calendarFragment.dates;
            else
                dates = ConceptioDeMente.datesFromFile(context, "today");
            boolean bFound = false;
            if (null != dates && 0 < dates.length) {
                for (int i = dates.length - 1; i >= 0 && !bFound; i--) {
                    if (i == 0 || dates[i] <= date) {
                        Object obj = healthFragment.getValueByMasque(context, dates[i], "wgt");
                        curWeight = 0.0f;
                        if (obj != null) {
                            try {
                                curWeight = (float) obj;
                            } catch (Exception e) {
                                curWeight = 0.0f;
                            }
                        }
                        if (0 < curWeight) {
                            bFound = true;
                        }
                    }
                }
            }
            if (!bFound)
                curWeight = weight;
        }
        return curWeight;
    }

    /**
     * Mark string layout: 0 to 7 negative passive (posPanic, 7, is the last), 8 to 12 negative
     * active, 13 to 15 positive passive, 16 to 23 positive active (posSexual, 23, is the last), 24
     * to 27 the problem flags. Each range starts at its constant and ends one before the next.
     */
    private static final int pos_negative_passive = 0;
    private static final int pos_negative_active  = 8;
    private static final int pos_positive_passive = 13;
    private static final int pos_positive_active  = 16;
    static final int posFlue = 24;
    static final int posInsomnia = 25;
    static final int posDrowse = 26;
    static final int posTiredness = 27;
    /**
     * Temperature units held in mode_temperature.
     */
    static final int cels = 0;
    static final int far  = 1;
    /**
     * Weight units held in mode_weights.
     */
    static final int kg  = 0;
    static final int lb  = 1;
    static final int st  = 2;
    static final int posPanic = 7;
    static final int posSexual = 23;
    /**
     * Mood and tone chosen on screen; readFeeling sets them from the string and the radio
     * listeners change them.
     */
    static int mode_Feeling = 0;
    static final int mode_good = 0;
    static final int mode_bad = 1;
    static int mode_Tone = 0;
    static final int tone_neutral = 0;
    static final int tone_active = 1;
    static final int tone_passive = 2;

    /**
     * The open detail panel, if any; getDetailMenu removes it before inflating a new one.
     */
    private static View detailMenu = null;
    /**
     * The mark string stored under fln: one '0' or '1' per position, 28 positions in this default.
     */
    static String feeling = "0000000000000000000000000000";

    /**
     * Problem flags mirrored from positions 24 to 27; readFeeling and onChangeProblems re-read
     * them from the string.
     */
    static boolean flu = false;
    static boolean insomnia = false;
    static boolean drowse = false;
    static boolean tiredness = false;

    private static NumberPicker npWeightKg;
    private static NumberPicker npWeightGr;
    private static NumberPicker npDegree;
    private static NumberPicker npTemperature;
    static int mode_weights = kg;
    static int mode_temperature = cels;
    /**
     * Stored and shown values: weight in kilograms, temperature in Celsius. The Cur copies hold
     * what the screen shows, and save copies them back.
     */
    static float weight = settingsFragment.weight;
    static float weightCur = weight;
    static float temperature = 36.6f;
    static float temperatureCur = temperature;
    private static TextView tvWeight;
    private static TextView tvTemperature;

    private static RadioGroup rgGeneral = null;
    private static RadioGroup rgTone = null;
    private static RadioButton rbGood = null;
    private static RadioButton rbBad = null;
    private static RadioButton rbActive = null;
    private static RadioButton rbNeutral = null;
    private static RadioButton rbPassive = null;
    private static LinearLayout problems;
    private static TextView tvProblems;
    private static TextView tvDateTitle;
    static TextView tvFlu;
    static TextView tvInsomnia;
    static TextView tvDrowse;
    static TextView tvTiredness;

    private static SeekBar cbFlu;
    private static SeekBar cbInsomnia;
    private static SeekBar cbDrowse;
    private static SeekBar cbTiredness;
    private static TextView tvMainMeasure;
    private static ImageView ivWeightComma;
    private static TextView tvNextMeasure;
    private static TextView tvTemperatureMainMeasure;
    private static TextView tvNextTemperatureMeasure;
    private static  ImageButton buttonNext;
    /**
     * Per instance, unlike the other state: set once reset has run for this instance's views.
     */
    private boolean isFragmentLoaded = false;
    /**
     * Toggles a problem flag from its label. The new value is the opposite of what its bar shows,
     * and the static flags are re-read from the string afterwards.
     */
    private class onChangeProblems implements View.OnClickListener {
        /**
         * The flag given at construction is replaced on each click, so it only holds the last
         * value written.
         */
        private boolean bValue;
        private Context context;
        private SeekBar sb;
        public onChangeProblems(Context context, boolean bValue, SeekBar sb) {
            this.context = context;
            this.bValue = bValue;
            this.sb = sb;
        }
        @Override
        public void onClick(View view) {
            // Clears the highlight on all four problem labels, then highlights the clicked one.
            normalizeAllTV();
            view.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
            // The new value is the opposite of the bar: progress 0 gives true and sets the bar to
            // 1.
            bValue = 0 == sb.getProgress();
            sb.setProgress(!bValue ? 0 : 1);
            // Writes through the clicked view's label; a label that matches no mark leaves the
            // string unchanged.
            setValueIntoFeeling(context, bValue, view);
            flu = ('1' == feeling.charAt(posFlue));
            insomnia = ('1' == feeling.charAt(posInsomnia));
            drowse = ('1' == feeling.charAt(posDrowse));
            tiredness = ('1' == feeling.charAt(posTiredness));
            // Saves the whole string again after setValueToPosition has already saved it.
            calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "fln", feeling);
        }
    }

    /**
     * First mark position of the group shown in the detail panel; bar i reads position activeOffs
     * + i.
     */
    private static int activeOffs = 0;
    /**
     * Context captured by the latest onCreateView with a container; click listeners and
     * setUserVisibleHint use it.
     */
    private static Context feelingContext;
    private static ScrollView scroll;
    private static RelativeLayout mainLayout;
    /**
     * Whole-unit weight picker: rebuilds the weight in kilograms from both pickers, shows it,
     * saves it under wgt and lets setWeightData set the pickers again from the new kilograms.
     * Example in kilograms: 70 and 3 give 70 + 0.3 = 70.3.
     */
    NumberPicker.OnValueChangeListener onValueChangeKgListener =
            new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    final Context context = numberPicker.getContext();
                    float wholeWeightKg = getWeightInKg(numberPicker.getValue());
                    // The remainder counts fourteenths of a stone (pounds) in stones mode and
                    // tenths otherwise, converted to kilograms on its own and added.
                    weight = wholeWeightKg + (st == feelingFragment.mode_weights ? feelingFragment.getWeightInKg(npWeightGr.getValue() / 14.0f) : feelingFragment.getWeightInKg(npWeightGr.getValue() / 10.0f));
                    tvWeight.setText(feelingFragment.getScriptWeight(context));
                    calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "wgt", weight);
                    feelingFragment.setWeightData(context);
                }
            };
    /**
     * Remainder weight picker: same computation, reading the whole units from npWeightKg instead.
     */
    NumberPicker.OnValueChangeListener onValueChangeGrListener =
            new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    final Context context = numberPicker.getContext();
                    float wholeWeightKg = getWeightInKg(npWeightKg.getValue());
                    weight = wholeWeightKg + (st == feelingFragment.mode_weights ? feelingFragment.getWeightInKg(numberPicker.getValue() / 14.0f) : getWeightInKg(numberPicker.getValue() / 10.0f));
                    tvWeight.setText(feelingFragment.getScriptWeight(context));
                    calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "wgt", weight);
                    feelingFragment.setWeightData(context);
                }
            };
    /**
     * Whole-degree temperature picker: combines both pickers, shows the result, saves it under tmp
     * and resyncs the pickers. Example in Fahrenheit: 99 and 0 give (99.0 − 32) / 1.8 = 37.22 °C.
     */
    NumberPicker.OnValueChangeListener onValueChangeDegree =
            new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    final Context context = numberPicker.getContext();
                    // The value is built from the pickers as whole degrees plus tenths, in the
                    // unit the pickers show, and kept in Celsius.
                    temperatureCur = (float)numberPicker.getValue() +  npTemperature.getValue()/10.0f;
                    if (far == feelingFragment.mode_temperature)
                        temperatureCur = (temperatureCur - 32) / 1.8f;
                    tvTemperature.setText(context.getString(R.string.temperature) + ": " + getDegree(temperatureCur) +
                            ((far == feelingFragment.mode_temperature) ?
                                    context.getString(R.string.F) :
                                    context.getString(R.string.C)));
                    // Stored and shown temperature both take the new value at once, so save has
                    // nothing extra to copy.
                    temperature = temperatureCur;
                    calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "tmp", temperature);
                    setTemperature(context, temperature);
                }
            };
    /**
     * Tenths temperature picker: same as the whole-degree listener, reading whole degrees from
     * npDegree.
     */
    NumberPicker.OnValueChangeListener onValueChangeTemperature =
            new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    final Context context = numberPicker.getContext();
                    temperatureCur = (float)npDegree.getValue() +  numberPicker.getValue()/10.0f;
                    if (far == feelingFragment.mode_temperature)
                        temperatureCur = (temperatureCur - 32) / 1.8f;
                    tvTemperature.setText(context.getString(R.string.temperature) + ": " + getDegree(temperatureCur) +
                            ((far == feelingFragment.mode_temperature) ?
                                    context.getString(R.string.F) :
                                    context.getString(R.string.C)));
                    temperature = temperatureCur;
                    calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "tmp", temperature);
                    setTemperature(context, temperature);
                }
            };
}
