/*
 * Fills a RecyclerView with one row per chart title, taken from a shared static list, and gives
 * each row an icon, a caption and, for weight and temperature, a group of unit radio buttons.
 * Tapping the icon or the caption highlights the row, sets ConceptioDeMente.modeGraphics for that
 * chart, resets the matching chart fragment and selects its tab. The highlighted row is remembered
 * both as a view and as an adapter position, so recycled rows are recoloured correctly when they
 * are rebound. Radio selections write the chosen unit index into feelingFragment.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

public class recyclerAdapter extends RecyclerView.Adapter<recyclerAdapter.viewHolder> {
    /**
     * Static, so every adapter instance reads the list passed to the most recent constructor call;
     * getItemCount and onBindViewHolder index into it.
     */
    static List<String> list = null;
    Context context;
    Resources res;
    /**
     * Id given to the first radio button of a row; a button's unit index is its id minus this
     * value, so ids 1, 2, 3 map to indexes 0, 1, 2.
     */
    int idRadio = 1;
    /**
     * Tab chosen by the last icon click; it is kept across clicks, so a title that matches no
     * branch selects the previously chosen tab again.
     */
    ActionBar.Tab changedTab = null;
    /**
     * Row layout currently drawn in the dark colour; iActive holds its adapter position, which
     * survives recycling while this view reference may not.
     */
    View vActive = null;
    int iActive = -1;

    public recyclerAdapter(List<String> list) {
        recyclerAdapter.list = list;
    }

    @Override
    public recyclerAdapter.viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler, parent, false);
        // Captured here because onBindViewHolder and the click listeners resolve string resources
        // through it; RecyclerView creates a holder before binding it, so it is set before any
        // bind.
        context = parent.getContext();
        res = context.getResources();

        return new viewHolder(v);
    }

    @Override
    public void onBindViewHolder(final recyclerAdapter.viewHolder holder, int position) {
        final String strTitle = list.get(position);

        // Rows are recycled, so the colour is reset on every bind: the active position gets the
        // dark colour and takes over vActive.
        if(iActive == position){
            vActive = holder.layout;
            holder.layout.setBackgroundResource(R.color.myColorYellowDark);
        } else {
            // This layout now shows another position, so vActive must stop pointing at it or the
            // next click would repaint the wrong row.
            if(vActive == holder.layout) vActive = null;
            holder.layout.setBackgroundResource(R.color.myColorYellow);
        }

        // The button stays hidden, but its listener maps the current graphics mode to a
        // healthFragment mask: weight to wgt, temperature to tmp, ovulation to ovl; biorhythm
        // matches none and shows nothing.
        holder.debugButton.setVisibility(View.GONE);
            holder.debugButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s = null;
                    if(ConceptioDeMente.iMode_Weight == ConceptioDeMente.modeGraphics){
                        s = "wgt";
                    } else if(ConceptioDeMente.iMode_Temperature == ConceptioDeMente.modeGraphics){
                        s = "tmp";
                    } else if(ConceptioDeMente.iMode_ovulation == ConceptioDeMente.modeGraphics){
                        s = "ovl";
                    }
                    if(s != null){
                        displayValues(lifeDiagramFragment.dates, s);
                    }
                }
            });

        holder.title_chart.setText(strTitle);
        holder.title_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.image.performClick();
            }
        });
        int lastId = idRadio;
        int[] strRadio = null;
        if (strTitle.equals(context.getString(R.string.weight))) {
            strRadio = new int[]{R.string.kilograms, R.string.pounds, R.string.stones};
        } else if (strTitle.equals(context.getString(R.string.temperature))){
            strRadio = new int[]{R.string.C, R.string.F};
        }
        // Clears the buttons left by the previous binding of this recycled row before new ones are
        // added.
        holder.rgVariable.removeAllViews();
        if (strRadio != null) {
            holder.rgVariable.setVisibility(View.VISIBLE);
            // The listener stores checkedId minus idRadio, which matches how the buttons are
            // numbered in the loop below.
            holder.rgVariable.setOnCheckedChangeListener(new radioClick(context, strTitle));
            for (int i = 0; i < strRadio.length; i++){
                RadioButton rb = new RadioButton(context);
                rb.setButtonDrawable(context.getResources().getDrawable(R.drawable.radiobutton_design));
                rb.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    TextViewCompat.setTextAppearance(rb, R.style.additionalText);
                rb.setTextColor(context.getResources().getColor(R.color.myColorVioletDark));
                rb.setText(context.getString(strRadio[i]));
                if (strTitle.equals(context.getString(R.string.weight))) {
                    // Checks the button whose index, lastId minus idRadio, equals the saved unit
                    // index; for example mode_weights 1 checks the second button, pounds, with id
                    // 2.
                    rb.setChecked(feelingFragment.mode_weights == (lastId - idRadio));
                } else if (strTitle.equals(context.getString(R.string.temperature))) {
                    rb.setChecked(feelingFragment.mode_temperature == (lastId - idRadio));
                }

                rb.setId(lastId);
                holder.rgVariable.addView(rb);
                lastId ++;
            }
        } else holder.rgVariable.setVisibility(View.GONE);

        // The click handler reads this description to choose the chart, so it must equal one of
        // the title strings compared there.
        holder.image.setContentDescription(strTitle);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onClick(View v) {
                // The icon's parent layout is the one highlighted; the previous highlight is
                // repainted light only when a different row is tapped.
                LinearLayout ll = (LinearLayout)v.getParent();

                if(vActive == null || vActive != ll) {
                    if(vActive != null) {
                        vActive.setBackgroundResource(R.color.myColorYellow);
                    }
                    ll.setBackgroundResource(R.color.myColorYellowDark);
                    vActive = ll;
                }
                // Stores the position so a later rebind keeps the highlight even after this view
                // is recycled.
                iActive = holder.getAdapterPosition();

                if(vActive != null) {
                    int oldModeGraphics = ConceptioDeMente.modeGraphics;
                    ConceptioDeMente.needDate = calendarFragment.currentDate;
                    // Weight and temperature both drive lifeDiagramFragment and the life tab, so
                    // that fragment is reset on each tap whenever TabsPager.checkTabs reports it.
                    if (v.getContentDescription().equals(context.getString(R.string.weight))) {
                        ConceptioDeMente.modeGraphics = ConceptioDeMente.iMode_Weight;
                        if (TabsPager.checkTabs(context, "lifeDiagramFragment")) {
                            lifeDiagramFragment.reset(context);
                        }
                        changedTab = TabsPager.lifeTab;
                    } else if (v.getContentDescription().equals(context.getString(R.string.temperature))) {
                        ConceptioDeMente.modeGraphics = ConceptioDeMente.iMode_Temperature;
                        if (TabsPager.checkTabs(context, "lifeDiagramFragment")) {
                            lifeDiagramFragment.reset(context);
                        }
                        changedTab = TabsPager.lifeTab;
                    } else if (v.getContentDescription().equals(context.getString(R.string.biorhythm))) {
                        ConceptioDeMente.modeGraphics = ConceptioDeMente.iMode_biorhythm;
                        // Biorhythm and ovulation reset their fragment only when the mode actually
                        // changed, so tapping the chart that is already active keeps its state.
                        if (TabsPager.checkTabs(context, "biorhythmFragment") && oldModeGraphics != ConceptioDeMente.modeGraphics) {
                            biorhythmFragment.reset(context);
                        }
                        changedTab = TabsPager.biorhythmTab;
                    } else if(v.getContentDescription().equals(context.getString(R.string.m_cycle))) {
                        ConceptioDeMente.modeGraphics = ConceptioDeMente.iMode_ovulation;

                        if (TabsPager.checkTabs(context, "ovulationFragment") && oldModeGraphics != ConceptioDeMente.modeGraphics) {
                            ovulationFragment.reset(context);
                        }
                        changedTab = TabsPager.ovulationTab;
                    }

                    if(changedTab != null) {
                        changedTab.select();
                    }
                }
            }
        });

        // Picks the row icon by title; fertility gets an icon but has no branch in the click
        // handler.
        if (strTitle.equals(context.getString(R.string.weight))) {
            holder.image.setImageResource(R.drawable.ic_weights);
        } else if (strTitle.equals(context.getString(R.string.temperature))) {
            holder.image.setImageResource(R.drawable.ic_temperature);
        } else if (strTitle.equals(context.getString(R.string.biorhythm))) {
            holder.image.setImageResource(R.drawable.biorhythm);
        } else if (strTitle.equals(context.getString(R.string.m_cycle))) {
            holder.image.setImageResource(R.drawable.ic_ovulation);
        } else if (strTitle.equals(context.getString(R.string.fertility))) {
            holder.image.setImageResource(R.drawable.ic_fertility);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title_chart;
        RadioGroup rgVariable;
        LinearLayout layout;
        Button debugButton;

        public viewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title_chart = (TextView) itemView.findViewById(R.id.title_chart);
            rgVariable = (RadioGroup) itemView.findViewById(R.id.rgVariable);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            debugButton = (Button) itemView.findViewById(R.id.debugButton);
        }
    }

    /**
     * Builds one line per date, made of ConceptioDeMente.getCorrectDate, a colon and the value for
     * the mask, then opens exView with that text and a true button flag. Nothing happens when
     * dates is null or empty or when ConceptioDeMente.openFile returns null for the table. Each
     * getValueByMasque result is cast to Float and unboxed, so it must be a non-null Float.
     */
    void displayValues(int[] dates, String strMasq){
        if(dates != null && dates.length > 0) {
            String strFromFile = ConceptioDeMente.openFile(context, sqlDatabase.TABLE_NAME, null);
            if(strFromFile != null){
                String strTable = "", strDate;
                float value;
                for(int date : dates){
                    value = (Float) healthFragment.getValueByMasque(context, date, strMasq);
                    strDate = ConceptioDeMente.getCorrectDate(date);
                    strTable += strDate + ": " + value + "\n";
                }
                if(strTable.length() > 0){
                    Intent intent = new Intent(context, exView.class);
                    intent.putExtra("button", true);
                    intent.putExtra("text", strTable);
                    context.startActivity(intent);
                }
            }
        }
    }
    /**
     * Writes a row's selected unit index into feelingFragment, choosing the weight or the
     * temperature field by the title captured at bind time.
     */
    class radioClick implements RadioGroup.OnCheckedChangeListener {
        Context context;
        String modeTitle;

        private radioClick(Context context, String title){
            this.context = context;
            this.modeTitle = title;
        }

        @Override
        public void onCheckedChanged(RadioGroup rg, int checkedId){
            if (modeTitle.equals(context.getString(R.string.weight))) {
                feelingFragment.mode_weights = (checkedId - idRadio);
            } else if (modeTitle.equals(context.getString(R.string.temperature))) {
                feelingFragment.mode_temperature = (checkedId - idRadio);
            }
        }
    }
}
