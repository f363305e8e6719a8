/*
 * A fragment that draws a biorhythm chart over a range of day numbers and reports which of the
 * physical, emotional and intellectual cycles are at an extreme on the chosen date. onCreateView
 * wires the views, then getBioParameters stores the three levels in static fields, and reset turns
 * those levels into a list of animations and a text, works out the shown range and redraws the
 * chart. The range (start, end) and the levels are static and shared with the touch listener,
 * which shifts, scales or taps the chart and then repeats the getBioParameters-then-reset
 * sequence. reset reads the levels that getBioParameters sets, so the two must be called in that
 * order.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class biorhythmFragment extends Fragment {

	/**
	 * Shown chart range in day numbers, shared by reset, getStartEnd and the touch listener; a
	 * start of 0 or less counts as not yet set in getStartEnd.
	 */
	static int start = 0;
	static int end = 0;

	protected Bitmap bitmap = null;
	private static ImageView imView;
	private static Context fragmentContext;

	private static TextView tvTitle;

	// for movie
	private static TextView tvMovie;
	private static LinearLayout layoutMouvie;
	private static ImageButton ibMovie;
	/**
	 * Drawable ids picked by getResAnimation for the current levels; null when no cycle is beyond
	 * its peak or hole.
	 */
	private static List<Integer> animationRes = null;

	gifPlay gifView;

	static float[][] diaFemale = null;
	/**
	 * Cycle levels on a -100..100 scale, converted from the diagram's 0..100 values as (v - 50) *
	 * 2; written by getBioParameters and getForecastFilling, read by getResAnimation and
	 * getBiorythmDescription.
	 */
	static float physical = 0, emotional = 0, intellectual = 0;
	/**
	 * Thresholds on the -100..100 scale used by this class's own text checks; getResAnimation and
	 * getBiorythmDescription compare against biorhythm.peak and biorhythm.hole instead.
	 */
	static int peak = 90;
	static int hole = -90;

	/**
	 * Band around zero that getForecastFilling reports as a neutral level, bounds included.
	 */
	static int zone_0_Max = 10;
	static int zone_0_Min = -10;
	
	/**
	 * Set once onCreateView has wired the views, so that setUserVisibleHint does not run reset a
	 * second time.
	 */
	boolean isFragmentLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.biorhythm, container, false);
		
		// With no container nothing is wired, isFragmentLoaded stays false and the bare inflated
		// view is returned.
		if (container != null) {
			fragmentContext = container.getContext();
			
			ConceptioDeMente.modeGraphics = ConceptioDeMente.iMode_biorhythm; // for the centring of the image on the current date at initialization
			tvTitle = (TextView) view.findViewById(R.id.title_diagram);
			imView = (ImageView) view.findViewById(R.id.diagram);

			// Drag, pinch and tap on the chart are handled by the inner listener, which changes
			// start and end directly.
			imView.setOnTouchListener(new OnImageTouchListener(fragmentContext));

			layoutMouvie = (LinearLayout) view.findViewById(R.id.mouvieLayout);
			// The animation overlay starts hidden; clicking the overlay itself or the animation
			// view inside it hides it again.
			layoutMouvie.setVisibility(View.GONE);
			layoutMouvie.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					layoutMouvie.setVisibility(View.GONE);
				}
			});
			tvMovie = (TextView) view.findViewById(R.id.mouvie_title);
			ibMovie = (ImageButton) view.findViewById(R.id.movie);
			gifView = (gifPlay) view.findViewById(R.id.gif);
			gifView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					layoutMouvie.setVisibility(View.GONE);
				}
			});
			// Plays whatever list reset last stored in animationRes, so the button shows the
			// animations for the most recent levels.
			ibMovie.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					layoutMouvie.setVisibility(View.VISIBLE);
					gifView.movieShow(fragmentContext, animationRes, layoutMouvie);
				}
			});
			
			//---Fill the diagrams---
			getBioParameters(fragmentContext, calendarFragment.currentDate, false);

			// The returned text from the getBioParameters call above is discarded; that call is
			// made only to fill the static levels that reset reads here.
			reset(fragmentContext);
			isFragmentLoaded = true;
		}

		return view;
	}
	
    /**
     * If the fragment becomes visible before it was loaded, reset runs as soon as a context is
     * known.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
 
        if (isVisibleToUser) {
        	// make sure that the fragment is ready and we have the context
        	if (!isFragmentLoaded) { // it is not created yet
	        	// fragmentContext is static, so it can be non-null here even when this instance's
	        	// onCreateView skipped wiring.
	        	if (null != fragmentContext) { // the fragment is ready
	        		// create
	                reset(fragmentContext);
	                isFragmentLoaded = true;
	        	}
        	}
        }
    }

	/**
	 * Rebuilds the animation list and its description, recomputes the range, and redraws the
	 * chart; the view steps are skipped when the static views were never assigned, but the range
	 * is still updated.
	 */
	static void reset(Context context) {
		if (null != layoutMouvie) {
			layoutMouvie.setVisibility(View.GONE);
			// Recomputed from the current static levels, so getBioParameters or getForecastFilling
			// must have run first.
			animationRes = getResAnimation(context);
			if ((null != animationRes) && (animationRes.size() > 0)) {
				String strState = null;
				for (Integer iRes : animationRes) {
					// The first non-empty description starts the text and each later one is joined
					// with a newline, giving one block per chosen animation.
					if ((null == strState) || (strState.length() <= 0))
						strState = getBiorythmDescription(context, iRes);
					else
						strState = new StringBuilder().append(strState).append('\n').append(getBiorythmDescription(context, iRes)).toString();
				}
				// The movie button is shown only when the joined text is non-empty.
				if ((null != animationRes) && (null != strState) && (strState.length() > 0)) {
					ibMovie.setVisibility(View.VISIBLE);
					tvMovie.setText(strState);
				}
			}
			else {
				ibMovie.setVisibility(View.GONE);
			}
		}
		// getStartEnd reads the current start and end, so the range is kept unless it is unset or
		// must jump to needDate.
		int[] frontiers = getStartEnd();
		start = frontiers[0];
		end = frontiers[1];
		
		// The title and chart are only updated once onCreateView has assigned the views.
		if (null != tvTitle) {
			tvTitle.setText(context.getString(R.string.title_biorhythm_mother));
			if (null != imView) 
				chartFragment.compGraphics(context, imView, start, end, ConceptioDeMente.iMode_biorhythm); 
		}
	}


	/**
	 * Returns {start, end}, filling an unset bound with a 60-day window around
	 * calendarFragment.currentDate; for example, with start 0 and currentDate 1000 the result is
	 * {970, 1030}.
	 */
	static int[] getStartEnd() {
		int[] frontiers = new int[] { 0, 0 };
		frontiers[0] = (start > 0) ? start : calendarFragment.currentDate - 30;
		// The end is kept only when it lies after start; a start of 0 with an end of 0 gives
		// currentDate + 30.
		frontiers[1] = (start < end) ? end : calendarFragment.currentDate + 30;
		// A needDate different from currentDate that falls outside the stored start..end moves the
		// window to needDate ± 30; for example, with start 970, end 1030 and needDate 1100 the
		// result is {1070, 1130}.
		if (ConceptioDeMente.needDate > 0) { // set in test
			if (calendarFragment.currentDate != ConceptioDeMente.needDate) { // select in diagrams
				if ((start > ConceptioDeMente.needDate) || (end < ConceptioDeMente.needDate)) { // needDate is outside the shown range
					frontiers[0] = ConceptioDeMente.needDate - 30;
					frontiers[1] = ConceptioDeMente.needDate + 30;
				}
			}
		}
		return frontiers;
	}

	/**
	 * Asks for a garbage collection pass before the base finalizer runs.
	 */
	@Override
	protected void finalize() throws Throwable {
		System.gc();
		super.finalize();
	}

	/**
	 * Builds a 60-day diagram around date into the shared biorhythm.diaBiorhythm, reads rows 1, 2
	 * and 5 at date as physical, emotional and intellectual, and returns one line per cycle at its
	 * max or min. forOnlyOneDay switches the thresholds from peak/hole to
	 * biorhythm.the_best/the_worst. For example, a raw value of 95 becomes (95 - 50) * 2 = 90,
	 * which meets peak 90 and gives an "in max" line. The result is empty when the diagram is null
	 * or date is not found, and the static levels then keep their previous values.
	 */
	static String getBioParameters(Context context, int date, boolean forOnlyOneDay) {
		String strBio = "";

		// getting the biorhythm(2 month)
		biorhythm.diaBiorhythm = new biorhythm(context, date - 30, date + 30, calendarFragment.currentDate).getBiorhythmDiagram(60);
		if (null != biorhythm.diaBiorhythm) {
			// -1 means the date has no column in the diagram.
			int iNow = ovulationFragment.getIndexForCompare(biorhythm.diaBiorhythm, date);
			if (-1 != iNow) {
				physical = biorhythm.diaBiorhythm[1][iNow];
				physical = (physical - (float) 50) * 2;
				emotional = biorhythm.diaBiorhythm[2][iNow];
				emotional = (emotional - (float) 50) * 2;
				intellectual = biorhythm.diaBiorhythm[5][iNow];
				intellectual = (intellectual - (float) 50) * 2;

				// Each cycle adds at most one line, because the max test comes before the min
				// test.
				if ((forOnlyOneDay ? biorhythm.the_best : peak) <= physical)
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.physical_biorhythm)).append(" ")
							.append(context.getString(R.string.in_max)).append('\n').toString();
				else if ((forOnlyOneDay ? biorhythm.the_worst : hole) >= physical)
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.physical_biorhythm)).append(" ")
							.append(context.getString(R.string.in_min)).append('\n').toString();

				if ((forOnlyOneDay ? biorhythm.the_best : peak) <= emotional)
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.emotional_biorhythm)).append(" ")
							.append(context.getString(R.string.in_max)).append('\n').toString();
				else if ((forOnlyOneDay ? biorhythm.the_worst : hole) >= emotional)
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.emotional_biorhythm)).append(" ")
							.append(context.getString(R.string.in_min)).append('\n').toString();

				if ((forOnlyOneDay ? biorhythm.the_best : peak) <= intellectual)
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.intellectual_biorhythm)).append(" ")
							.append(context.getString(R.string.in_max)).append('\n').toString();
				else if ((forOnlyOneDay ? biorhythm.the_worst : hole) >= intellectual)
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.intellectual_biorhythm)).append(" ")
							.append(context.getString(R.string.in_min)).append('\n').toString();
			}
		}

		return strBio;
	}

	/**
	 * Returns forecast text for date: the three levels are amplified by the percentage that
	 * ovulationFragment.getOvulationPossibility gives for date, clamped to ±100, and then graded
	 * as max, min or near zero. For example, a level of 80 with plusPMS 25 becomes 80 + 20 = 100,
	 * which meets peak; -80 becomes -100, which meets hole.
	 */
	static String getForecastFilling(Context context, int date) {
		String strBio = "";
		biorhythm.diaBiorhythm = new biorhythm(context, date - 30, date + 30, calendarFragment.currentDate).getBiorhythmDiagram(60);
		// Requested before the null check, so this value also drives the fallback text when the
		// diagram is missing.
		float plusPMS = ovulationFragment.getOvulationPossibility(context, date);
		if (null != biorhythm.diaBiorhythm) {
			int iNow = ovulationFragment.getIndexForCompare(biorhythm.diaBiorhythm, date);
			if (-1 != iNow) {
				// The raw 0..100 value is reused to hold the amplified level; the static field
				// keeps the unamplified level that reset later reads.
				float gen_physical = biorhythm.diaBiorhythm[1][iNow];
				physical = (gen_physical - (float) 50) * 2;
				// A level of 0 takes the minus branch and stays 0, which lands in the zero band.
				if (0 < physical) // the plus
					gen_physical = Math.min(physical + (physical * plusPMS / 100), 100);
				else
					// the minus
					gen_physical = Math.max(physical + (physical * (plusPMS / 100)), -100);

				float gen_emotional = biorhythm.diaBiorhythm[2][iNow];
				emotional = (gen_emotional - (float) 50) * 2;
				if (0 < emotional) // the plus
					gen_emotional = Math.min(emotional + ((emotional * plusPMS) / 100), 100);
				else
					// the minus
					gen_emotional = Math.max(emotional + ((emotional * plusPMS) / 100), -100);

				float gen_intellectual = biorhythm.diaBiorhythm[5][iNow];
				intellectual = (gen_intellectual - (float) 50) * 2;
				if (0 < intellectual) // the plus
					gen_intellectual = Math.min(intellectual + ((intellectual * plusPMS) / 100), 100);
				else
					// the minus
					gen_intellectual = Math.max(intellectual + ((intellectual * plusPMS) / 100), -100);

				// A level strictly between the zero band and peak or hole adds no line for that
				// cycle.
				if (peak <= gen_physical)
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.test_health_phys_max)).append('\n')
							.toString();
				else if (hole >= gen_physical)
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.test_health_phys_min)).append('\n')
							.toString();
				else if ((zone_0_Max >= gen_physical) && (zone_0_Min <= gen_physical))
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.test_health_phys_0)).append('\n')
							.toString();

				if (peak <= gen_emotional)
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.test_health_emo_max)).append('\n')
							.toString();
				else if (hole >= gen_emotional)
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.test_health_emo_min)).append('\n')
							.toString();
				else if ((zone_0_Max >= gen_emotional) && (zone_0_Min <= gen_emotional))
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.test_health_emo_0)).append('\n')
							.toString();

				if (peak <= gen_intellectual)
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.test_health_int_max)).append('\n')
							.toString();
				else if (hole >= gen_intellectual)
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.test_health_int_min)).append('\n')
							.toString();
				else if ((zone_0_Max >= gen_intellectual) && (zone_0_Min <= gen_intellectual))
					strBio = new StringBuilder().append(strBio).append(context.getString(R.string.test_health_int_0)).append('\n')
							.toString();
			}
		}
		// When no cycle gave a line, the text depends only on plusPMS: above 50, 10 or below, or
		// the range in between each select a different fixed string.
		if (strBio.length() <= 0) {
			if (50 < plusPMS)
				strBio = context.getString(R.string.normal);
			else if (10 >= plusPMS)
				strBio = context.getString(R.string.test_health_phys_min);
			else
				strBio = context.getString(R.string.test_health_emo_max);
		}

		return strBio;
	}

	/**
	 * Chooses drawables from the static levels against biorhythm.peak and biorhythm.hole, with
	 * strict comparisons, in the order physical, intellectual, emotional; returns null rather than
	 * an empty list.
	 */
	private static List<Integer> getResAnimation(Context context) {
		List<Integer> listMovie = new ArrayList<Integer>();
		if (biorhythm.peak < physical) {
			listMovie.add(R.drawable.vigour);
		}
		if (biorhythm.hole > physical) {
			listMovie.add(R.drawable.low_tone);
		}
		if (biorhythm.peak < intellectual)
			listMovie.add(R.drawable.intel_max);
		if (biorhythm.hole > intellectual)
			listMovie.add(R.drawable.stuppid);
		// The combined drawable is added only when emotional and physical are both above peak.
		if (biorhythm.peak < emotional) {
			listMovie.add(R.drawable.emo_max);
			if (biorhythm.peak < physical)
				listMovie.add(R.drawable.tone_emo_max);
		}
		if (biorhythm.hole > emotional)
			listMovie.add(R.drawable.emo_min);
		if (listMovie.size() <= 0)
			listMovie = null;
		return listMovie;
	}

	/**
	 * Builds text for one drawable: the cycle the drawable belongs to leads with a four-way grade,
	 * and the other two cycles follow on new lines with a max, min or near-zero phrase. A
	 * following cycle that lies between the zero band and its peak or hole adds nothing. A leading
	 * cycle that is not above peak and not at or below the_worst is reported with its min string.
	 * Ids that match no case, including -1, return null.
	 */
	private static String getBiorythmDescription(Context context, int idRes) {
		String strState = null;
		if (-1 != idRes) {
			switch (idRes) {
			case R.drawable.low_tone:
			case R.drawable.vigour: {
				if (biorhythm.the_best <= physical)
					strState = context.getString(R.string.test_health_phys_the_best);
				else if (biorhythm.peak < physical)
					strState = context.getString(R.string.test_health_phys_max);
				else if (biorhythm.the_worst >= physical)
					strState = context.getString(R.string.test_health_phys_the_worst);
				else
					strState = context.getString(R.string.test_health_phys_min);
				if (biorhythm.peak < intellectual)
					strState = new StringBuilder().append(strState).append('\n')
							.append((biorhythm.the_best <= intellectual) ? context.getString(R.string.test_health_int_the_best) : context
									.getString(R.string.test_health_int_max)).toString();
				else if (biorhythm.hole > intellectual)
					strState = new StringBuilder().append(strState).append('\n')
							.append((biorhythm.the_worst >= intellectual) ? context.getString(R.string.test_health_int_the_worst) : context
									.getString(R.string.test_health_int_min)).toString();
				else if ((biorhythm.zone_0_Max > intellectual) && (biorhythm.zone_0_Min < intellectual))
					strState = new StringBuilder().append(strState).append('\n').append(context.getString(R.string.test_health_int_0)).toString();

				if (biorhythm.peak < emotional)
					strState = new StringBuilder().append(strState).append('\n')
							.append((biorhythm.the_best <= emotional) ? context.getString(R.string.test_health_emo_the_best) : context.getString(R.string.test_health_emo_max)).toString();
				else if (biorhythm.hole > emotional)
					strState = new StringBuilder().append(strState).append('\n')
							.append((biorhythm.the_worst >= emotional) ? context.getString(R.string.test_health_emo_the_worst) : context.getString(R.string.test_health_emo_min)).toString();
				else if ((biorhythm.zone_0_Max > emotional) && (biorhythm.zone_0_Min < emotional))
					strState = new StringBuilder().append(strState).append('\n').append(context.getString(R.string.test_health_emo_0)).toString();

				break; 
			}
			case R.drawable.stuppid:
			case R.drawable.intel_max: {
				if (biorhythm.the_best <= intellectual)
					strState = context.getString(R.string.test_health_int_the_best);
				else if (biorhythm.peak < intellectual)
					strState = context.getString(R.string.test_health_int_max);
				else if (biorhythm.the_worst >= intellectual)
					strState = context.getString(R.string.test_health_int_the_worst);
				else
					strState = context.getString(R.string.test_health_int_min);
				if (biorhythm.peak < physical)
					strState = new StringBuilder().append(strState).append('\n')
							.append((biorhythm.the_best <= physical) ? context.getString(R.string.test_health_phys_the_best) : context.getString(R.string.test_health_phys_max)).toString();
				else if (biorhythm.hole > physical)
					strState = new StringBuilder().append(strState).append('\n')
							.append((biorhythm.the_worst >= physical) ? context.getString(R.string.test_health_phys_the_worst) : context.getString(R.string.test_health_phys_min)).toString();
				else if ((biorhythm.zone_0_Max > physical) && (biorhythm.zone_0_Min < physical))
					strState = new StringBuilder().append(strState).append('\n').append(context.getString(R.string.test_health_phys_0)).toString();

				if (biorhythm.peak < emotional)
					strState = new StringBuilder().append(strState).append('\n')
							.append((biorhythm.the_best <= emotional) ? context.getString(R.string.test_health_emo_the_best) : context.getString(R.string.test_health_emo_max)).toString();
				else if (biorhythm.hole > emotional)
					strState = new StringBuilder().append(strState).append('\n')
							.append((biorhythm.the_worst >= emotional) ? context.getString(R.string.test_health_emo_the_worst) : context.getString(R.string.test_health_emo_min)).toString();
				else if ((biorhythm.zone_0_Max > emotional) && (biorhythm.zone_0_Min < emotional))
					strState = new StringBuilder().append(strState).append('\n').append(context.getString(R.string.test_health_emo_0)).toString();

				break; 
			}
			case R.drawable.emo_min:
			case R.drawable.emo_max:
			case R.drawable.tone_emo_max: {
				if (biorhythm.the_best <= emotional)
					strState = context.getString(R.string.test_health_emo_the_best);
				else if (biorhythm.peak < emotional)
					strState = context.getString(R.string.test_health_emo_max);
				else if (biorhythm.the_worst >= emotional)
					strState = context.getString(R.string.test_health_emo_the_worst);
				else
					strState = context.getString(R.string.test_health_emo_min);
				if (biorhythm.peak < physical)
					strState = new StringBuilder().append(strState).append('\n')
							.append((biorhythm.the_best <= physical) ? context.getString(R.string.test_health_phys_the_best) : context.getString(R.string.test_health_phys_max)).toString();
				else if (biorhythm.hole > physical)
					strState = new StringBuilder().append(strState).append('\n')
							.append((biorhythm.the_worst >= physical) ? context.getString(R.string.test_health_phys_the_worst) : context.getString(R.string.test_health_phys_min)).toString();
				else if ((biorhythm.zone_0_Max > physical) && (biorhythm.zone_0_Min < physical))
					strState = new StringBuilder().append(strState).append('\n').append(context.getString(R.string.test_health_phys_0)).toString();

				if (biorhythm.peak < intellectual)
					strState = new StringBuilder().append(strState).append('\n')
							.append((biorhythm.the_best <= intellectual) ? context.getString(R.string.test_health_int_the_best) : context.getString(R.string.test_health_int_max)).toString();
				else if (biorhythm.hole > intellectual)
					strState = new StringBuilder().append(strState).append('\n')
							.append((biorhythm.the_worst >= intellectual) ? context.getString(R.string.test_health_int_the_worst) : context.getString(R.string.test_health_int_min)).toString();
				else if ((biorhythm.zone_0_Max > intellectual) && (biorhythm.zone_0_Min < intellectual))
					strState = new StringBuilder().append(strState).append('\n').append(context.getString(R.string.test_health_int_0)).toString();

				break; 
			}
			}
		}
		return strState;
	}

	/**
	 * Turns gestures on the chart into range changes: a one-finger drag shifts start and end, a
	 * two-finger pinch narrows or widens them, and a short tap records the tapped x and redraws.
	 * Every change is clamped by checkingStartEnd before the chart is redrawn.
	 */
	class OnImageTouchListener implements View.OnTouchListener {
		/**
		 * Not moved during a drag, so each move is measured from the press point.
		 */
		PointF startPoint = new PointF(); // for swipe, scale and click
		int startPressed = 0, endPressed = 0; // the range at the press, for swipe
		PointF midPoint = new PointF();
		Context imageContext = null;
		/**
		 * A release counts as a tap only when it comes in under 200 ms and less than 15 units (as
		 * measured by chartFragment.distance) from the press point.
		 */
		int click_maximal_time = 200;
		int click_maximal_distance = 15;
		private long timePress = -1;
		float oldDist = 1f;
		int mode = chartFragment.NONE;

		public OnImageTouchListener(Context context) {
			imageContext = context;
		}

		@Override
		@SuppressLint("ClickableViewAccessibility") 
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = true;
			// Taken from the range as it stands at the start of each event, so pinch steps
			// compound across move events.
			int period = end - start;
			// handle touch events here
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				startPoint.set(event.getX(), event.getY());
				// The range at press time is the base for the drag, which makes the shift absolute
				// rather than added up event by event.
				startPressed = start; endPressed = end;
				mode = chartFragment.DRAG;
				timePress = System.currentTimeMillis(); // for click
				break;

			// spacing throws when there are fewer than two pointers; the exception is swallowed
			// and oldDist keeps its last value.
			case MotionEvent.ACTION_POINTER_DOWN:
				try {
					oldDist = spacing(event);
				} catch (Exception ex) {
				}
				// Zoom starts only when the two fingers are more than 10 units apart, which keeps
				// the later division by oldDist away from tiny values.
				if (oldDist > 10f) {
					midPoint(midPoint, event);
					mode = chartFragment.ZOOM;
				}
				break;

			// Lifting one finger ends the pinch, recomputes the levels at needDate and redraws
			// through reset.
			case MotionEvent.ACTION_POINTER_UP:
				mode = chartFragment.NONE;
				biorhythmFragment.getBioParameters(imageContext, ConceptioDeMente.needDate, false);
				biorhythmFragment.reset(imageContext);
				break;

			case MotionEvent.ACTION_UP:
				float x = event.getX();
				float y = event.getY();
				long duration = System.currentTimeMillis() - timePress;

				// On a tap, the tapped x goes to ConceptioDeMente.reper and needDate is cleared
				// before the redraw; drawing errors are swallowed and the old image stays.
				if ((duration < click_maximal_time) && // below the maximum touch duration
						(click_maximal_distance > chartFragment.distance(imageContext, startPoint.x, startPoint.y, x, y))) { // below maximum deviation of the click site (scrolling)
					ConceptioDeMente.reper = (int) startPoint.x;

					ConceptioDeMente.needDate = 0;
					try {
						((ImageView) v).setImageBitmap(chartFragment.makeGraphics(imageContext, start, end, ConceptioDeMente.iMode_biorhythm));
					} catch (Throwable t) {
					}
				}
				mode = chartFragment.NONE;
				// Reads ConceptioDeMente.needDate as it stands after the tap branch, not as it was
				// at the press.
				biorhythmFragment.getBioParameters(imageContext, ConceptioDeMente.needDate, false);
				biorhythmFragment.reset(imageContext);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == chartFragment.DRAG) { // shift
					// startPoint is not updated while moving, so deltaX is the whole drag since
					// the press, and the range is shifted by it from where it stood at the press.
					float deltaX = event.getX() - startPoint.x;
					if (0 != deltaX) {
						// A drag across the whole width shifts the range by a tenth of its length;
						// for example, with width 600, deltaX 60 and period 60, proportion is 10,
						// divX is 0.6, and start 970 becomes (int) 969.4 = 969. Dragging right
						// moves the range to earlier days.
						float proportion = imView.getWidth() / deltaX;
						float divX = period / (proportion * 10); // shift chart on 10%
						start = (int) (startPressed - divX);
						end = (int) (endPressed - divX);

						checkingStartEnd();
						try {
							((ImageView) v).setImageBitmap(chartFragment.makeGraphics(imageContext, start, end, ConceptioDeMente.iMode_biorhythm));
						} catch (Throwable t) {
						}
					}
				} else if (mode == chartFragment.ZOOM) { // scale
					float newDist = 0;
					try {
						newDist = spacing(event);
					} catch (Exception ex) {
					}
					if ((0 != newDist) && (0 != oldDist) && (10f < newDist)) {
						// oldDist is not updated during the pinch, so scale is measured against
						// the finger distance at its start; for example, period 60 with scale 2
						// gives divX = 60 / 20 = 3.
						float scale = newDist / oldDist;
						float divX = period / (scale * 10); // this 10%
						// When needDate is inside the range, the new window is centred on it; for
						// example, needDate 1000 and dayPeriod 57 give start 971 and end 1028
						// after truncation.
						if ((start <= ConceptioDeMente.needDate) && (end >= ConceptioDeMente.needDate)) { // re-set the limits about needDate
							float dayPeriod = period;
							if (newDist > oldDist) // zoom
								dayPeriod -= divX;
							else
								// return
								dayPeriod += divX;
							start = (int) (ConceptioDeMente.needDate - (dayPeriod / 2)); // needDate is in the center
							end = (int) (ConceptioDeMente.needDate + (dayPeriod / 2));
						} else { // decrease or increase the range
							// Without needDate in view, both ends move by divX / 2 toward or away
							// from the middle.
							if (newDist > oldDist) { // zoom
								start = (int) (start + divX / 2);
								end = (int) (end - divX / 2);
							} else { // return
								start = (int) (start - divX / 2);
								end = (int) (end + divX / 2);
							}
						}
						checkingStartEnd();
						try {
							((ImageView) v).setImageBitmap(chartFragment.makeGraphics(imageContext, start, end, ConceptioDeMente.iMode_biorhythm));
						} catch (Throwable t) {
						}
					}
				}
				break;
			}
			return result;
		}

		/**
		 * Euclidean distance between the first two pointers.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		/**
		 * Midpoint of the first two pointers, written into the given point.
		 */
		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		/**
		 * Keeps end at or below motherBD + maxMotherAge and start at or above motherCD when those
		 * settings are positive; an unset setting makes its bound equal to the current value, so
		 * that bound does not clamp. The range is then widened to at least 10 days where a
		 * frontier allows it.
		 */
		private void checkingStartEnd() {
			int highFrontier = (settingsFragment.motherBD > 0) ? settingsFragment.motherBD + ConceptioDeMente.maxMotherAge : end; // Upper limit
			if (end > highFrontier)
				end = highFrontier; // out of range
			int lowFrontier = (settingsFragment.motherCD > 0) ? settingsFragment.motherCD : start;
			// Lower limit
			if (start < lowFrontier)
				start = lowFrontier; // out of range

			// minimum range
			if (start > end - 10) {
				// For example, start 1000, end 1005 and lowFrontier 900 give start 995. If neither
				// side can move, the range stays narrower than 10 days.
				if (end - 10 > lowFrontier)
					start = end - 10;
				else if (start + 10 < highFrontier)
					end = start + 10;
			}
		}

	}

}
