package com.brasalia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart fragment for the weight (modeGraphics 3) or temperature (modeGraphics 4) diagram. Like
 * its siblings, its views sit in static fields, so the Chart page can redraw it through reset.
 */
public class lifeDiagramFragment extends Fragment {

	boolean isFragmentLoaded = false;
	private static Context fragmentContext;
	private static TextView tvTitle;
	private static ImageView imView;
	/**
	 * The dates of the series drawn last: the days with a stored value inside the drawn window.
	 */
	static int[] dates = null;

	/*-----------------------------------------------------------------------------*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fertility, container, false);

		// With no container nothing is bound and isFragmentLoaded stays false, so
		// setUserVisibleHint can still draw later once fragmentContext is set.
		if (container != null) {
			fragmentContext = container.getContext();
			tvTitle = (TextView) view.findViewById(R.id.title_diagram);
			imView = (ImageView) view.findViewById(R.id.diagram);
			reset(fragmentContext);
			isFragmentLoaded = true;
		}

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Draws only when the page becomes visible and nothing has been drawn yet.
		if (isVisibleToUser && !isFragmentLoaded && null != fragmentContext) {
			reset(fragmentContext);
			isFragmentLoaded = true;
		}
	}

	/*-----------------------------------------------------------------------------*/
	/**
	 * Draws a month on each side of the selected day. When fewer than two stored values fall in
	 * it, the window widens to hold all of them.
	 */
	static void reset(Context context) {
		// Needs onCreateView to have run with a container.
		if (null != tvTitle) {
			int mode = (ConceptioDeMente.iMode_Temperature == ConceptioDeMente.modeGraphics)
					? ConceptioDeMente.iMode_Temperature : ConceptioDeMente.iMode_Weight;
			String strMasq = (ConceptioDeMente.iMode_Temperature == mode)
					? healthFragment.masqTemperature : healthFragment.masqWeight;

			tvTitle.setText(context.getString((ConceptioDeMente.iMode_Temperature == mode)
					? R.string.temperature : R.string.weight));

			int start = calendarFragment.currentDate - ConceptioDeMente.monthLong;
			int end = calendarFragment.currentDate + ConceptioDeMente.monthLong;
			int[] allDates = getDatesByMasq(context, strMasq);
			if (null != allDates && 2 > getDatesInWindow(allDates, start, end).length) {
				start = Math.min(start, allDates[0]);
				end = Math.max(end, allDates[allDates.length - 1]);
			}
			dates = (null == allDates) ? null : getDatesInWindow(allDates, start, end);

			if (null != imView)
				chartFragment.compGraphics(context, imView, start, end, mode);
		}
	}

	/*-----------------------------------------------------------------------------*/
	/**
	 * The days of the "today" rows whose value for strMasq ("wgt" or "tmp") is above 0, ascending,
	 * or null when there are none.
	 */
	static int[] getDatesByMasq(Context context, String strMasq) {
		int[] allDates = ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY);
		if (null == allDates)
			return null;

		List<Integer> listDates = new ArrayList<Integer>();
		for (int date : allDates) {
			Object obj = healthFragment.getValueByMasque(context, date, strMasq);
			// Weight and temperature are Float; 0 means nothing was measured that day.
			if (obj instanceof Float && 0 < (Float) obj)
				listDates.add(date);
		}
		if (listDates.isEmpty())
			return null;

		int[] result = new int[listDates.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = listDates.get(i);
		return result;
	}

	private static int[] getDatesInWindow(int[] allDates, int start, int end) {
		List<Integer> listDates = new ArrayList<Integer>();
		for (int date : allDates) {
			if (start <= date && date <= end)
				listDates.add(date);
		}

		int[] result = new int[listDates.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = listDates.get(i);
		return result;
	}
}
