/*
 * Listens to the feeling SeekBars for tiredness, drowse, insomnia and flu. While a bar moves, it
 * swaps the bar's progress drawable and the style of the matching feelingFragment label depending
 * on whether progress is above zero. When the user releases the bar, that on or off state is
 * written into feelingFragment and the feeling entry is saved for calendarFragment.currentDate.
 */
package com.brasalia;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.TextViewCompat;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Implemented interface for SeekBar() class
 */

public class seekBox implements SeekBar.OnSeekBarChangeListener {
    private Context context;
    /**
     * Overwritten on every release with whether progress is above zero; the constructor value only
     * holds until the first release.
     */
    boolean value;

    public seekBox(Context context, boolean aValue) {
        this.context = context;
        this.value = aValue;
    }

    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        // Runs for programmatic progress changes too, since fromUser is not checked.
        TextView tv = getTextViewBySeekBar(sb);
        if (progress > 0){//when a value in the box more than zero
            setProgressDrawable(context, sb, R.drawable.seek_green);
            if(tv != null) {
                    TextViewCompat.setTextAppearance(tv, R.style.QuoText);
            }
        } else {
            setProgressDrawable(context, sb, R.drawable.seek_default);
            if(tv != null) {
                    TextViewCompat.setTextAppearance(tv, R.style.additionalText);
            }
        }
        // The colour is applied after setTextAppearance, which would otherwise replace it with the
        // style's colour.
        if(tv != null) {
            tv.setTextColor(context.getResources().getColor(R.color.myColorVioletDark));
        }
    }

    public void onStartTrackingTouch(SeekBar sb) {
    }

    public void onStopTrackingTouch(SeekBar sb) {
        value = this.isChecked(sb);//it will turn true when a value more than zero
        TextView tv = getTextViewBySeekBar(sb);
        if(tv != null) {
            feelingFragment.setValueIntoFeeling(context, value, tv);
        }
        // Saves under the fln key even when the bar has no matching label.
        calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "fln", feelingFragment.feeling);
    }

    /**
     * Returns null for any bar other than the four listed ids.
     */
    private TextView getTextViewBySeekBar(SeekBar sb) {
        TextView tv = null;
        switch (sb.getId()) {
            case R.id.tiredness:
                tv = feelingFragment.tvTiredness;
                break;
            case R.id.drowse:
                tv = feelingFragment.tvDrowse;
                break;
            case R.id.insomnia:
                tv = feelingFragment.tvInsomnia;
                break;
            case R.id.flu:
                tv = feelingFragment.tvFlu;
                break;
        }
        return tv;
    }

    boolean isChecked(SeekBar sb) {
        return sb.getProgress() > 0;
    }

    /**
     * A freshly loaded drawable has empty bounds, so the old bounds are copied onto it to keep it
     * drawn at the same size without a relayout.
     */
    public void setProgressDrawable(Context context, SeekBar sb, int rDrawable) {
        Rect bounds = sb.getProgressDrawable().getBounds();
        sb.setProgressDrawable(context.getResources().getDrawable(rDrawable));
        sb.getProgressDrawable().setBounds(bounds);
    }
}
