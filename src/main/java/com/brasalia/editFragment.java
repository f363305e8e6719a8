package com.brasalia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The Edit page: menstruation, sex and notes of the selected day (calendarFragment.currentDate),
 * future days included. Its views sit in static fields, so calendarFragment and settingsFragment
 * refresh them through reset.
 */
public class editFragment extends Fragment {

	private static Context fragmentContext;
	private static TextView tvTitle;
	static CheckBox cbMenstruation;
	static ImageView ivHer;
	static CheckBox cbSex;
	private static EditText etNotes;
	/**
	 * The date whose stored notes etNotes shows.
	 */
	private static int notesDate = 0;

	/*-----------------------------------------------------------------------------*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit, container, false);

		// With no container nothing is bound, so reset keeps doing nothing.
		if (container != null) {
			fragmentContext = container.getContext();
			tvTitle = (TextView) view.findViewById(R.id.edit_title);
			cbMenstruation = (CheckBox) view.findViewById(R.id.cbMenstruation);
			ivHer = (ImageView) view.findViewById(R.id.ivHer);
			cbSex = (CheckBox) view.findViewById(R.id.cbSex);
			etNotes = (EditText) view.findViewById(R.id.etNotes);

			// Click listeners, not change listeners: reset sets the boxes without writing.
			cbMenstruation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int date = calendarFragment.currentDate;
					int intens = cbMenstruation.isChecked() ? healthFragment.weak : healthFragment.nothing;
					healthFragment.changeTodayDataByMasque(v.getContext(), date, healthFragment.masqMenstruation, intens);
					healthFragment.menstruation = intens;
					reset(v.getContext(), ivHer);
					showInCalendar(v.getContext());
				}
			});
			cbSex.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int date = calendarFragment.currentDate;
					// The day is stored as its own "sex" value; 0 clears it.
					int sexDate = cbSex.isChecked() ? date : 0;
					if (0 < sexDate && healthFragment.sex < sexDate)
						healthFragment.sex = sexDate;
					else if (0 == sexDate && healthFragment.sex == date)
						healthFragment.sex = 0;
					healthFragment.changeTodayDataByMasque(v.getContext(), date, healthFragment.masqSex, sexDate);
					showInCalendar(v.getContext());
				}
			});
			etNotes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogs.dialogNotes(v.getContext(), calendarFragment.getDateTitle(v.getContext()), etNotes,
							calendarFragment.currentDate);
				}
			});
			etNotes.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// dialogNotes empties the field after Save and Cancel: the stored notes are
					// shown again. An empty text is not set again, so this does not recurse.
					if (0 == s.length()) {
						String strNotes = getNotes(fragmentContext, calendarFragment.currentDate);
						if (0 < strNotes.length()) {
							notesDate = calendarFragment.currentDate;
							etNotes.setText(strNotes);
						}
					}
				}
			});

			reset(fragmentContext, null);
		}

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The selected day may change while the page is hidden, so it is refreshed on each showing.
		if (isVisibleToUser && null != fragmentContext)
			reset(fragmentContext, null);
	}

	/*-----------------------------------------------------------------------------*/
	/**
	 * Refreshes the page for calendarFragment.currentDate, or only v when it is cbMenstruation,
	 * ivHer or cbSex. Does nothing before onCreateView has run with a container.
	 */
	static void reset(Context context, View v) {
		if (null == context || null == tvTitle)
			return;

		if (null == v)
			tvTitle.setText(calendarFragment.getDateTitle(context));
		int date = calendarFragment.currentDate;

		if (null == v || cbMenstruation == v)
			cbMenstruation.setChecked(0 < healthFragment.getMenstruationIntensity(context, date));
		if (null == v || ivHer == v)
			ivHer.setVisibility(0 < healthFragment.getMenstruationIntensity(context, date) ? View.VISIBLE : View.GONE);
		if (null == v || cbSex == v) {
			// As calendarFragment.setSexDate: the stored "sex" value must parse back to the day.
			Object obj = healthFragment.getValueByMasque(context, date, healthFragment.masqSex);
			cbSex.setChecked(obj instanceof String && 0 < ((String) obj).length()
					&& date == ConceptioDeMente.getDate((String) obj));
		}
		if (null == v) {
			notesDate = date;
			etNotes.setText(getNotes(context, date));
		}
	}

	/**
	 * Notes typed for the previous day and not saved (a text in the field other than that day's
	 * stored notes, or the dialogs.strTextSave draft) are reported and dropped, so they are not
	 * stored under the new date.
	 */
	static void checkLoseNotes(Context context, int date) {
		boolean bLost = null != dialogs.strTextSave;
		if (null != etNotes && 0 < etNotes.getText().length()
				&& !etNotes.getText().toString().equals(getNotes(context, notesDate)))
			bLost = true;

		if (bLost) {
			TabsPager.messageAbout(context, null, new SpannableStringBuilder(context.getString(R.string.changesAreExist)),
					dialogs.getDrawable(context, R.drawable.ic_editor));
			dialogs.strTextSave = null;
			if (null != etNotes) {
				notesDate = date;
				etNotes.setText(getNotes(context, date));
			}
		}
	}

	/*-----------------------------------------------------------------------------*/
	/**
	 * The stored notes of the date, joined as addToConceptioCalendar joins them; "" when none.
	 */
	private static String getNotes(Context context, int date) {
		String strNotes = "";
		if (null != context && 0 < date) {
			List<String> reminds = ConceptioDeMente.getAllReminds(context, date);
			if (null != reminds) {
				for (String str : reminds)
					strNotes += strNotes.length() > 0 ? "\n" + calendarFragment.strStartOfRemind + str : str;
			}
		}
		return strNotes;
	}

	/**
	 * Redraws the calendar marks from the stored days once its grid is built.
	 */
	private static void showInCalendar(Context context) {
		// The calendar takes its recorded range from dates, which may lack a day written here.
		calendarFragment.dates = ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY);
		if (TabsPager.checkTabs(context, "calendarFragment"))
			calendarFragment.reset(context);
	}
}
