/*
 * Runs a month-grid calendar screen for tracking menstrual cycles. It fills 42 day cells with the
 * displayed month and the neighbouring days, then marks recorded and predicted menstruation,
 * ovulation, last sex and biorhythm extremes on them. Almost all state is static, so the static
 * helpers work on whatever view onCreateView built last. load numbers the cells and starts the
 * biorhythm pass, reset recomputes the cycle marks from settings and stored records, and onDay and
 * SelectDay react to the chosen cell. Every month or year step calls load before reset, because
 * reset reads the cell dates that load writes. Dragging the cap or heart image onto a cell records
 * menstruation or sex, and reminders go into a reminder database as a side effect.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class calendarFragment extends Fragment {
	/**
	 * Heading that shows the month name and year; setTitle fills it only when it is not null.
	 */
	static TextView title;
	/**
	 * Content description of the selected cell, copied by onDay and cleared by setUnmarkedAll, so
	 * other screens can read the day's marks as text.
	 */
	static String notes;
	/**
	 * Shared by all fragment instances. It is created once, by onCreateView or getDateTitle, and
	 * later only moved with set calls to the displayed month.
	 */
	private static Calendar calendar;
	private static TextView selectedDate = null;
	private static View mainView = null;
	/**
	 * Six rows of seven cells. The cell views use consecutive ids from R.id.txt1, so fixValue,
	 * unfixValue and SelectDay get a cell's index by subtracting R.id.txt1 from its id.
	 */
	private static int quantityDays = 42;
	private static TextView[] days = new TextView[quantityDays];
	/**
	 * The image being dragged. onImageTouchListener sets it on touch-down, and the drop handler
	 * replaces it with a new view.
	 */
	private static ImageView imageDropped = null;
	/**
	 * Resource ids of the menstruation, cleared and sex marks. isMarked, delImage and getImage
	 * compare cells against these ids to tell which mark a cell holds.
	 */
	private static int image_cap__cap = R.drawable.small_blood;
	private static int image_clear__cap = R.drawable.ic_close;
	private static int image_heart = R.drawable.small_heart;
	/**
	 * View id given to the drag notice, so onImageTouchListener can find and remove every copy
	 * before it adds a new one.
	 */
	private static int idTvNotice = 101;
	/**
	 * Scaled copies of the three marks, built once by getImage through decreasedImage and reused
	 * for every cell after that.
	 */
	private static Drawable drwCap = null;
	private static Drawable drwClear = null;
	private static Drawable drwHeart = null;
	/**
	 * day, month and year follow currentDate after each load; month is 0-based, as in
	 * java.util.Calendar.
	 */
	static int day = 1;// actual day
	static int month = 0;// actual month
	static int year = 1;// actual year
	private static TextView selectedCell = null;
	private static TextView lastSelectedCell = null;
	/**
	 * Compound images of the selected cell right after SelectDay added its listed marks, before
	 * the cell gets its earlier images back.
	 */
	static Drawable[] selectedDrawables = new Drawable[4];
	/**
	 * Number of points passed to getBiorhythmDiagram when loadDiagrams computes the biorhythm
	 * curves for the displayed month.
	 */
	private static int quantityPoints = 60;
	/**
	 * Day of month of the selected cell. load uses it as a running counter while it numbers the
	 * cells, then sets it back to day.
	 */
	static int currentDay = 1;
	/**
	 * Integer date number of the selected day, on the scale ConceptioDeMente.getDate produces. A
	 * value of 0 or less means nothing is selected yet, and NOW is used instead.
	 */
	static int currentDate = 0;// selected date
	/**
	 * Today's date number. It is computed only while it is 0 or less, so it keeps its value for
	 * the life of the process.
	 */
	static int NOW = 0;// date now
	/**
	 * Index of the first and last cell that hold the displayed month. load sets both, and
	 * getDayTextView and getActualPeriod read them to tell this month's cells from the
	 * neighbouring days.
	 */
	private static int firstCellOfCurrentMonth = 1;
	private static int lastCellOfCurrentMonth = quantityDays;
	/**
	 * Date numbers of stored daily records, loaded lazily from the "today" source. Its first and
	 * last entries bound the observation period and the recorded range in reset.
	 */
	static int[] dates = null;
	/**
	 * Pair of date numbers for the first and last day of the displayed month, from
	 * getActualPeriod; it stays null until computed.
	 */
	private static int[] period = null; // days in actual month
	/**
	 * First day of the latest menstruation on or before NOW. reset uses it to limit which past
	 * predicted days get written as data.
	 */
	private static int startLastCycle = 0;
	/**
	 * Compound-drawable slots: 0 is left and 1 is top; 2 is right and 3 is bottom in
	 * setImageForDays. centerPosition 4 lies outside the slot range and means the cell background.
	 */
	private static int leftPosition = 0;
	private static int topPosition = 1;
	private static int centerPosition = 4;
	static String strMarker = "  **";
	/**
	 * Prefix that removeRemind puts before each reminder after the first when it rebuilds a day's
	 * reminder text.
	 */
	static String strStartOfRemind = "•\t";
	static String strEndRemind = "••";
	/**
	 * Intensity popup added to rl by dialogIntensity. Most handlers remove it first so that only
	 * one is ever shown.
	 */
	private static View vIntens = null;
	/**
	 * lastReminder holds the currentDate whose reminders SelectDay last showed, so each date shows
	 * them only once. lastReminderCongratulations holds the NOW value already greeted by checkNow.
	 */
	private static int lastReminder = 0;
	private static int lastReminderCongratulations = 0;
	TextView tvNotice = null;
	int quantityWeekDays = 7;
	TextView[] week_days = new TextView[quantityWeekDays];
	View lastFocus = null;
	/**
	 * Counts the ends of the heart's hint animation. Once it reaches 2 the heart is moved next to
	 * the selected date.
	 */
	int timesToAnimate = 0;
	/**
	 * Per-cell flags kept as the binary digits of an int behind a leading 1, which keeps leading
	 * zeros. fixValue(tv, k) sets digit k+1; SelectDay maps digits 1 to 6 to biorhythm marks and
	 * digit 13 to ovulation.
	 */
	private static int tableSave[];
	private static RelativeLayout rl;
	/**
	 * Unsaved changes for currentDate. onDay writes them out through saveEntryCurrent before
	 * another cell becomes current.
	 */
	static Entry entryCurrent = null;
	/**
	 * Last date for which onDay ran checkLoseNotes. loadDiagrams also compares it with currentDate
	 * to decide whether to select the cell again.
	 */
	private static int lastWarning = 0;
	/**
	 * Static, so static helpers and setUserVisibleHint can still reach a context after the view
	 * that set it is gone.
	 */
	static Context calendarContext;
	private static ImageView cap__cap;
	private static ImageView heart;
	/**
	 * Set once this instance has run a reset, so setUserVisibleHint does not reset again.
	 */
	private boolean isFragmentLoaded = false;

	private ImageButton buttonEdit;
	private ImageButton buttonFeeling;
	private ImageButton buttonSymptoms;
	ImageButton minusMonth;
	ImageButton minusYear;
    ImageButton plusMonth;
	ImageButton plusYear;
	private Activity act;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept static so that SelectDay can find the area below the grid where it lists the
		// selected day's marks.
		final View view = inflater.inflate(R.layout.calendar, container, false);
		mainView = view;
		// All setup needs the container's context, so a call without a container returns the bare
		// inflated view.
		if (container != null) {
			calendarContext = container.getContext();
			act = dialogs.unwrap(calendarContext);

			rl = (RelativeLayout) view.findViewById(R.id.RL);
			// Static setting an instance of the calendar and
			// get values of the day, month and year
			if (calendar == null) {
				// Runs only once per process, so a rebuilt view keeps the month already on display
				// instead of jumping back to today.
				calendar = Calendar.getInstance(TimeZone.getDefault());
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
				calendar.set(year, month, day);
			}

			currentDay = day;
			// NOW comes from today's day, month and year in the same day/month/year string form
			// used everywhere in this class.
			if (0 >= NOW)
				NOW = ConceptioDeMente
						.getDate(calendarContext, null, day + "/" + (month+1)
								+ "/" + year);
			
			// Each view creation removes three kinds of day-ahead notices that checkEvent stored
			// on days NOW-30 through NOW-7.
			if (0 < NOW) {
				String strToRemove = calendarContext.getString(R.string.before_menstruation);
				removeAllReminds(calendarContext, NOW - 30, NOW - 7, strToRemove);
				strToRemove = calendarContext.getString(R.string.before_ovulation);
				removeAllReminds(calendarContext, NOW - 30, NOW - 7, strToRemove);
				strToRemove = calendarContext.getString(R.string.after_ovulation);
				removeAllReminds(calendarContext, NOW - 30, NOW - 7, strToRemove);
			}

			// A positive currentDate left by an earlier view wins, so rebuilding the view keeps
			// the chosen day; otherwise today becomes selected.
			if (0 < currentDate) {
				String strDate = ConceptioDeMente.getCorrectDate(currentDate);
				day = ConceptioDeMente.getDay(strDate);
				month = ConceptioDeMente.getMonth(strDate) - 1;
				year = ConceptioDeMente.getYear(strDate);
			} else {
				currentDate = NOW;
			}
			// The three scaled marks are built up front, so the first isMarked comparison does not
			// have to build them.
			if (null == drwCap) {
				drwCap = getImage(calendarContext, image_cap__cap);
			}
			if (null == drwClear)
				drwClear = getImage(calendarContext, image_clear__cap);
			if (null == drwHeart) {
				drwHeart = getImage(calendarContext, image_heart);
			}

			// Getting links to the Numbers of the current month
			int id;
			// Ids increase by one per cell, so id++ walks from R.id.txt1 through all 42 cells.
			id = R.id.txt1;
			for (int i = 0; i < quantityDays; i++) {
				days[i] = (TextView) view.findViewById(id++);
				days[i].setClickable(true);
				days[i].setBackgroundResource(R.drawable.table_border);
				days[i].setOnClickListener(new View.OnClickListener() {
					@SuppressLint("ClickableViewAccessibility")
					public void onClick(View v) {
						// A tap on a day first closes any open intensity popup, then selects the
						// day through onDay.
						if (null != vIntens)
							rl.removeView(vIntens);
						try {
							onDay(calendarContext, v);
						} catch (IOException e) {
						}
						lastFocus = v;
						int date = getDateFromTextView(calendarContext,
								(TextView) v);
						// A tap on a day that lies in the observation period and already shows the
						// cap opens the intensity popup for that date.
						if (IsDateInObservationPeriod(calendarContext, date)) {
							if (isMarked(calendarContext, (TextView) v,
									image_cap__cap)) {
								dialogIntensity(calendarContext, date);
							}
						}
					}

				});
			}

			// Every cell starts with only the leading 1, meaning no flags are set.
			tableSave = new int[days.length];
			for (int i = 0; i < days.length; i++) {
				tableSave[i] = 1;
			}

			// Getting links to the names of the days of the week
			id = R.string.Sunday;
			// Weekday names rely on their string resources being declared consecutively from
			// R.string.Sunday; only each name's first letter is shown.
			int idTV = R.id.wd1;
			for (int i = 0; i < quantityWeekDays; i++) {
				week_days[i] = (TextView) view.findViewById(idTV++);
				String str = getString(id++);
				week_days[i].setText(str.subSequence(0, 1));
			}
			title = (TextView) view.findViewById(R.id.title);
			setTitle(calendarContext);
			// Getting links to the buttons
			plusMonth = (ImageButton) view.findViewById(R.id.plusMonth);
			// In all four step buttons, the first press after another control shows the button's
			// content description as a toast; lastFocus records the last control pressed.
			plusMonth.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (lastFocus != v) {
						lastFocus = v;
						try {
							MyToast toast = new MyToast(calendarContext, v
									.getContentDescription().toString());
							toast.MakeToast(v);
						} catch (WindowManager.BadTokenException exception) {
							exception.printStackTrace();
						}
					}

					if (null != vIntens)
						rl.removeView(vIntens);
					plusMonth();
					// The day is clamped to the new month's length: day 31 moving into a 30-day
					// month selects the 30th. load then reads day, month and year back from
					// currentDate.
					currentDate = ConceptioDeMente.getDate(calendarContext,
							null, Math.min(day, ConceptioDeMente.getNumberOfDaysInMonth(year, month + 1)) + "/" + (month+1) + "/" + year);
					calendar.set(year, month, currentDay);
					setTitle(calendarContext);
					try {
						// load runs before reset because reset reads the dates load wrote into the
						// first and last cells.
						load(calendarContext);
					} catch (IOException e) {
					}
					reset(calendarContext);
					lastFocus = v;
				}
			});

			minusMonth = (ImageButton) view.findViewById(R.id.minusMonth);
			minusMonth.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (lastFocus != v) {
						lastFocus = v;
						try {
							MyToast toast = new MyToast(calendarContext, v
									.getContentDescription().toString());
							toast.MakeToast(v);
						} catch (WindowManager.BadTokenException exception) {
							exception.printStackTrace();
						}
					}
					if (null != vIntens)
						rl.removeView(vIntens);
					minusMonth();
					currentDate = ConceptioDeMente.getDate(calendarContext,
							null, Math.min(day, ConceptioDeMente.getNumberOfDaysInMonth(year, month + 1)) + "/" + (month+1) + "/" + year);
					calendar.set(year, month, currentDay);
					setTitle(calendarContext);
					try {
						load(calendarContext);
					} catch (IOException e) {
					}
					reset(calendarContext);
					lastFocus = v;
				}
			});

			plusYear = (ImageButton) view.findViewById(R.id.plusYear);
			plusYear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (lastFocus != v) {
						lastFocus = v;
						try {
							MyToast toast = new MyToast(calendarContext, v
									.getContentDescription().toString());
							toast.MakeToast(v);
						} catch (WindowManager.BadTokenException exception) {
							exception.printStackTrace();
						}
					}
					if (null != vIntens)
						rl.removeView(vIntens);
					// Uses the same clamp as the month buttons, so a February 29 moved into a
					// common year selects the 28th.
					year++;
					calendar.set(year, month, currentDay);
					currentDate = ConceptioDeMente.getDate(calendarContext,
							null, Math.min(day, ConceptioDeMente.getNumberOfDaysInMonth(year, month + 1)) + "/" + (month+1) + "/" + year);
					setTitle(calendarContext);
					try {
						load(calendarContext);
					} catch (IOException e) {
					}
					reset(calendarContext);
					lastFocus = v;
				}
			});

			minusYear = (ImageButton) view.findViewById(R.id.minusYear);
			minusYear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (lastFocus != v) {
						lastFocus = v;
						try {
							MyToast toast = new MyToast(calendarContext, v
									.getContentDescription().toString());
							toast.MakeToast(v);
						} catch (WindowManager.BadTokenException exception) {
							exception.printStackTrace();
						}
					}
					if (null != vIntens)
						rl.removeView(vIntens);
					year--;
					currentDate = ConceptioDeMente.getDate(calendarContext,
							null, Math.min(day, ConceptioDeMente.getNumberOfDaysInMonth(year, month + 1)) + "/" + (month+1) + "/" + year);
					calendar.set(year, month, currentDay);
					setTitle(calendarContext);
					try {
						load(calendarContext);
					} catch (IOException e) {
					}
					reset(calendarContext);
					lastFocus = v;
				}
			});
			buttonEdit = (ImageButton) view.findViewById(R.id.buttonEdit);
			// Edit, feeling and symptom buttons are laid out hidden but stay enabled; each
			// switches to its tab.
			buttonEdit.setVisibility(View.INVISIBLE);
			buttonEdit.setEnabled(true);
			buttonEdit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (lastFocus != v) {
						lastFocus = v;
						try {
							MyToast toast = new MyToast(calendarContext, v
									.getContentDescription().toString());
							toast.MakeToast(v);
						} catch (WindowManager.BadTokenException exception) {
							exception.printStackTrace();
						}
					}
					TabsPager.editTab.select();
				}
			});
			buttonFeeling = (ImageButton) view.findViewById(R.id.buttonFeeling);
			buttonFeeling.setVisibility(View.INVISIBLE);
			buttonFeeling.setEnabled(true);
			buttonFeeling.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (lastFocus != v) {
						lastFocus = v;
						try {
							MyToast toast = new MyToast(calendarContext, v
									.getContentDescription().toString());
							toast.MakeToast(v);
						} catch (WindowManager.BadTokenException exception) {
							exception.printStackTrace();
						}
					}
					TabsPager.feelingTab.select();
				}
			});
			buttonSymptoms = (ImageButton) view
					.findViewById(R.id.buttonSymptoms);
			buttonSymptoms.setVisibility(View.INVISIBLE);
			buttonSymptoms.setEnabled(true);
			buttonSymptoms.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (lastFocus != v) {
						lastFocus = v;
						try {
							MyToast toast = new MyToast(calendarContext, v
									.getContentDescription().toString());
							toast.MakeToast(v);
						} catch (WindowManager.BadTokenException exception) {
							exception.printStackTrace();
						}
					}
					TabsPager.healthTab.select();
				}
			});

			cap__cap = (ImageView) view.findViewById(R.id.cap__cap);
			cap__cap.setTag("cap");
			// The cap is hidden once a menopause date is set and today has reached it.
			cap__cap.setVisibility(0 < settingsFragment.menopause && NOW >= settingsFragment.menopause ? View.INVISIBLE
					: View.VISIBLE);
			cap__cap.setOnTouchListener(new onImageTouchListener());

			heart = (ImageView) view.findViewById(R.id.heart);
			// The hint runs only for an instance whose counter is still 0; later instances start
			// over because the counter is an instance field.
			if (timesToAnimate == 0) {
				Animation animHint = AnimationUtils.loadAnimation(calendarContext, R.anim.hint);
				heart.startAnimation(animHint);
				animHint.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					
					public void onAnimationRepeat(Animation arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						Animation animation; 
						if (timesToAnimate % 2 == 0) {
							animation = AnimationUtils.loadAnimation(calendarContext, R.anim.hint);
						} else {
							animation = AnimationUtils.loadAnimation(calendarContext, R.anim.hint_back);
						}
						
						animation.setAnimationListener(this);
						if (2 <= timesToAnimate) {
							animation.cancel();
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									cap__cap.getLayoutParams());
							params.addRule(RelativeLayout.ALIGN_TOP, R.id.selectedDate);
							params.addRule(RelativeLayout.LEFT_OF, R.id.selectedDate);
							params.setMargins(0, 0, 16, 0);
							heart.setLayoutParams(params);
						} else {
							timesToAnimate++;
							heart.startAnimation(animation);
						}
					}
				});
			}
			heart.setTag("heart");
			heart.setOnTouchListener(new onImageTouchListener());

			// Receives drops of the cap or heart anywhere on the layout and works out which day
			// cell lies under the drop point.
			rl.setOnDragListener(new View.OnDragListener() {
				public float x, y = 0;

				@SuppressLint("NewApi")
				@Override
				public boolean onDrag(View v, DragEvent event) {
					boolean result = false;
					// The layout gets the same touch listener; touching the layout itself only
					// clears the drag notice.
					v.setOnTouchListener(new onImageTouchListener());
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							imageDropped.getLayoutParams());
					// Returning true on ACTION_DRAG_STARTED is what makes the view receive later
					// events, including ACTION_DROP.
					if (DragEvent.ACTION_DRAG_STARTED == event.getAction()) {
						result = true;
					} else if (DragEvent.ACTION_DROP == event.getAction()) {
						// Drop coordinates are relative to rl; isPointInsideView converts each
						// cell's position to match them.
						x = event.getX();
						y = event.getY();

						imageDropped.setX(x);
						imageDropped.setY(y);
						if (tvNotice != null)
							rl.removeView(tvNotice);
						// Only the first cell that contains the point is handled, then the loop
						// stops.
						for (TextView tvDay : days) {
							if (isPointInsideView(calendarContext, x, y, tvDay)) {
								dateCellToDrop(calendarContext, tvDay);
								int newDate = getDateFromTextView(
										calendarContext, tvDay);
								if (IsDateInObservationPeriod(
										calendarContext, newDate)) {
									// A cap drop extends the latest menstruation when the date is
									// next to it. If the date is no earlier than one period before
									// lastMenstruation, the user is asked whether it starts a new
									// one. An older date is stored with intensity 1.
									if (cap__cap == imageDropped) {
										if (isProlongationOfTheLastMenstruation(
												calendarContext,
												newDate)) {
											dialogIntensity(
													calendarContext,
													newDate);
										} else if (newDate >= settingsFragment.lastMenstruation
												- settingsFragment.menstrualPeriod) {
											QuestionAboutRecount(
													calendarContext,
													newDate);
										} else
											healthFragment.changeTodayDataByMasque(
													calendarContext,
													newDate,
													"mns",
													1);
									} else if (heart == imageDropped) {
										setSex(calendarContext,
												newDate, tvDay);
									}
								} else {
									// A date outside the observation period is refused with a
									// toast: one text for future dates and another for past dates.
									if (NOW < newDate) {
										try {
											MyToast toast = new MyToast(
													calendarContext,
													calendarContext
															.getString(R.string.notForFuture),
													Toast.LENGTH_LONG);
											toast.MakeToast(tvDay);
										} catch (WindowManager.BadTokenException exception) {
											exception.printStackTrace();
										}
									} else if (NOW > newDate) {
										try {
											MyToast toast = new MyToast(
													calendarContext,
													calendarContext
															.getString(R.string.uncorrectDate),
													Toast.LENGTH_LONG);
											toast.MakeToast(tvDay);
										} catch (WindowManager.BadTokenException exception) {
											exception.printStackTrace();
										}
									}

								}
								break;
							}
						}
						// The dragged view is removed and a new image with the same tag is placed
						// at its home spot, the cap at the left edge and the heart left of the
						// selected date, so it can be dragged again.
						if (cap__cap == imageDropped) {
							rl.removeView(imageDropped);
							cap__cap = new ImageView(calendarContext);
							imageDropped = cap__cap;
							cap__cap.setImageDrawable(calendarContext
									.getResources().getDrawable(
											image_cap__cap));
							cap__cap.setTag("cap");
							params.addRule(RelativeLayout.ALIGN_TOP,
									R.id.selectedDate);
							params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						} else {
							rl.removeView(imageDropped);
							heart = new ImageView(calendarContext);
							imageDropped = heart;
							heart.setImageDrawable(calendarContext
									.getResources().getDrawable(
											image_heart));
							heart.setTag("heart");
							params.addRule(RelativeLayout.ALIGN_TOP,
									R.id.selectedDate);
							params.addRule(RelativeLayout.LEFT_OF,
									R.id.selectedDate);
							params.setMargins(0, 0, 16, 0);
						}
						imageDropped.setBackgroundResource(R.drawable.text_space);
						imageDropped.setLayoutParams(params);
						rl.addView(imageDropped);
						imageDropped.setVisibility(View.VISIBLE);
						// The new view needs its own touch listener, since the listener belonged
						// to the view that was removed.
						imageDropped
								.setOnTouchListener(new onImageTouchListener());

						result = true;
					}

					return result;
				}
			});

			// Line above the grid that shows the weekday and date of the selected day.
			selectedDate = (TextView) view.findViewById(R.id.selectedDate);
			selectedDate.setTextColor(calendarContext.getResources().getColor(
					ConceptioDeMente.textColorRegular));

			// A first load numbers the cells, then reset draws the cycle marks on them.
			try {
				load(calendarContext);
			} catch (IOException e) {
			}
			reset(calendarContext);
			isFragmentLoaded = true;
			// Keeps the soft keyboard hidden while the calendar is shown.
			act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (!isFragmentLoaded && null != calendarContext) {
				reset(calendarContext);
				isFragmentLoaded = true;
			}
		}
	}
	
	/**
	 * Redraws every cycle mark for the shown 42 days. It needs a positive motherBD and
	 * lastMenstruation; otherwise it only selects and loads today's cell. It first wipes the cap,
	 * ovulation and heart marks, draws sex marks, and applies pregnancy and menopause cut-offs.
	 * Then it walks each date, using stored data up to NOW and predictions from lastMenstruation,
	 * menstrualPeriod and menstrualDuration for the rest.
	 */
	static void reset(final Context context) {
		if (null != context) {
			if (null != vIntens) {
				rl.removeView(vIntens);
			}

			if (0 < settingsFragment.motherBD
					&& 0 < settingsFragment.lastMenstruation) {
				// Records are read only when none are cached; saveEntryCurrent refreshes them
				// after each write.
				if (null == dates || 0 >= dates.length)
					dates = ConceptioDeMente.datesFromFile(context, "today");

				if (null == days)
					return;
				// Wipe out the tables of all of birth control and ovulation
				for (TextView tv : days) {
					if (isMarked(context, tv, image_cap__cap))
						delImage(context, image_cap__cap, tv);

					if (isMarked(context, tv, R.drawable.small_ov))
						delImage(context, R.drawable.small_ov, tv);

					if (isMarked(context, tv, R.drawable.small_heart))
						delImage(context, R.drawable.small_heart, tv);
				}

				// Date numbers of the first and last cell, which may belong to the previous and
				// next month.
				int firstDate = calendarFragment.getDateFromTextView(context,
						days[0]);
				int endDate = calendarFragment.getDateFromTextView(context,
						days[days.length - 1]);

				// Sex marks run up to the later of today and the last cell, so a drop made today
				// still shows when it lies in the grid.
				for (int d = firstDate; d <= Math.max(NOW, endDate); d++)
					setSexDate(context, d, true);

				// With no stored records both bounds are past the last cell, so no date in the
				// loop counts as recorded.
				int firstRec = endDate + 1;
				int lastRec = endDate + 1;
				if (null != dates && 0 < dates.length) {
					firstRec = dates[0];
					lastRec = dates[dates.length - 1];
				}

				// Outside pregnancy, green day numbers go back to the normal colour, and a
				// menopause date inside the grid ends the cycle marks the day before it.
				if (0 >= settingsFragment.pregnancy) {
					for (TextView tv : days) {
						if (context.getResources().getColor(
								R.color.myColorGreen) == tv
								.getCurrentTextColor())
							tv.setTextColor(context.getResources().getColor(
									ConceptioDeMente.textColorRegular));
					}

					if (firstDate <= settingsFragment.menopause
							&& settingsFragment.menopause <= endDate)
						endDate = settingsFragment.menopause - 1;
				} else {
					// When the whole grid falls in pregnancy, all days turn green and past days
					// without records get pregnancy_correction. endDate is pulled back before
					// pregnancy start, which can empty the date loop.
					if (healthFragment.isPregnancyTime(context, firstDate,
							endDate)) {
						for (TextView tv : days) {
							if (context.getResources().getColor(
									ConceptioDeMente.textColorRegular) == tv
									.getCurrentTextColor())
								tv.setTextColor(context.getResources().getColor(
										R.color.myColorGreen));
						}
						for (int date = firstDate; date <= endDate; date++) {
							if (date <= NOW 
									&& (firstRec > date || lastRec < date))
								healthFragment.pregnancy_correction(context, date);
						}
						endDate = settingsFragment.pregnancy - 1;
					} else {
						// A pregnancy that starts inside the grid colours its days green up to
						// pregnancy_finished when that is set. It resets the colour of the days
						// after that, and when it runs to the grid's end the cycle marks stop
						// before the pregnancy start.
						if (settingsFragment.pregnancy <= endDate) {
							int lastDate = endDate;
							if (0 < settingsFragment.pregnancy_finished)
								lastDate = Math.min(endDate,
										settingsFragment.pregnancy_finished);
							for (int d = settingsFragment.pregnancy; d <= endDate; d++) {
								String strDate = ConceptioDeMente
										.getCorrectDate(d);
								int mn = ConceptioDeMente.getMonth(strDate) - 1;
								int dy = ConceptioDeMente.getDay(strDate);
								TextView tv = getDayTextView(dy, mn);
								if (null != tv) {
									if (d < lastDate) {
										if (context.getResources().getColor(
												ConceptioDeMente.textColorRegular) == tv
												.getCurrentTextColor())
											tv.setTextColor(context
													.getResources()
													.getColor(
															R.color.myColorGreen));
									} else if (d >= lastDate
											&& context.getResources().getColor(
													R.color.myColorGreen) == tv
											.getCurrentTextColor()) {
										tv.setTextColor(context.getResources()
												.getColor(
														ConceptioDeMente.textColorRegular));
									}
								}
							}
							if (lastDate == endDate)
								endDate = settingsFragment.pregnancy - 1;
						}
					}
				}
				// No cycle marks are drawn when pregnancy covers the grid, menopause began before
				// it, or settingsFragment.motherCD lies after the grid's last drawn day; the cap
				// is hidden then.
				if (healthFragment.isPregnancyTime(context, firstDate, endDate)
						|| settingsFragment.menopause > 0
						&& firstDate >= settingsFragment.menopause
						|| settingsFragment.motherCD > endDate) {
					cap__cap.setVisibility(View.GONE);
					if (null != selectedCell)
						SelectDay(context, selectedCell);
					return;
				}

				if (0 > settingsFragment.lastMenstruation) {
					cap__cap.setVisibility(View.VISIBLE);
					if (null != selectedCell) {
						SelectDay(context, selectedCell);
					}
					return;
				} else {
					cap__cap.setVisibility(View.VISIBLE);
				}

				// Finds the cycle that contains currentDate by shifting the latest real start in
				// whole periods. Example: start 100, period 28 and currentDate 150 give 128, since
				// 150 - 128 = 22 is not above 28; currentDate 90 gives 72.
				int startCycle = healthFragment.getLastFirstMenstruationDay(
						context, NOW);
				startLastCycle = startCycle;
				if (0 < settingsFragment.menstrualPeriod) {
					while (currentDate < startCycle)
						startCycle -= settingsFragment.menstrualPeriod;
					while (settingsFragment.menstrualPeriod < currentDate
							- startCycle)
						startCycle += settingsFragment.menstrualPeriod;
				}
				// The previous, current and next cycle are handled together. Each flag records
				// that an ovulation was already found in that cycle, so no predicted one is added
				// to it.
				boolean bOvulation = false;
				int nextTime = startCycle + settingsFragment.menstrualPeriod;
				boolean bNextOvulation = false;
				int prevTime = startCycle - settingsFragment.menstrualPeriod;
				boolean bPrevOvulation = false;
				int realMenstruationDays = 0;
				for (int date = firstDate; date <= endDate; date++) {
					// Recorded dates up to today show only what is stored: the cap for stored
					// intensity and ovulation marks from the "ovl" value.
					if (firstRec <= date && lastRec >= date && NOW >= date) {
						setCap__Cap(context, date, true);
						if (setOvulation(context, date, true)) {
							if (ConceptioDeMente.IsDateInPeriod(startCycle,
									true, startCycle + settingsFragment.menstrualPeriod,
									false, date)) {
								bOvulation = true;
							} else if (ConceptioDeMente.IsDateInPeriod(nextTime,
									true, nextTime + settingsFragment.menstrualPeriod,
									false, date)) {
								bNextOvulation = true;
							} else if (ConceptioDeMente.IsDateInPeriod(prevTime,
									true, prevTime + settingsFragment.menstrualPeriod,
									false, date)) {
								bPrevOvulation = true;
							}
						} else if (NOW == date && date > startCycle + settingsFragment.menstrualPeriod/2 
								&& date <= startCycle + settingsFragment.menstrualPeriod/2 + 2) {
							checkEvent(context, date, context.getString(R.string.m_cycle));
						}
					} else {
						// Predicted dates outside all three menstruation windows can only get the
						// predicted mid-cycle ovulation, at start plus half the period, for a
						// cycle with no ovulation found yet.
						if (!ConceptioDeMente.IsDateInPeriod(startCycle, true,
								startCycle + settingsFragment.menstrualDuration, false, date)
								&& !ConceptioDeMente.IsDateInPeriod(nextTime,
										true, nextTime + settingsFragment.menstrualDuration,
										false, date)
								&& !ConceptioDeMente.IsDateInPeriod(prevTime,
										true, prevTime + settingsFragment.menstrualDuration,
										false, date)) {
							if ((!bOvulation && date == startCycle + settingsFragment.menstrualPeriod/2)
									|| (!bNextOvulation && date == nextTime +  settingsFragment.menstrualPeriod/2)
									|| (!bPrevOvulation && date == prevTime + settingsFragment.menstrualPeriod/2)) {
								checkEvent(context, date, context.getString(R.string.m_cycle));
								// Only the latest real cycle's predicted ovulation, when not in
								// the future, is written as data with value 25.
								if (date == startLastCycle + settingsFragment.menstrualPeriod/2 && date <= NOW)
									healthFragment.changeTodayDataByMasque(context, date,
											"ovl", 25);
								setOvulation(context, date, false);
								if (ConceptioDeMente.IsDateInPeriod(settingsFragment.menstrualPeriod/2
										+ startCycle - 1, true, settingsFragment.menstrualPeriod/2 + startCycle + 1, true,
										date)) {
									bOvulation = true;
								} else if (ConceptioDeMente.IsDateInPeriod(settingsFragment.menstrualPeriod/2 + nextTime - 1,
										true, settingsFragment.menstrualPeriod/2 + nextTime + 1, true, date)) {
									bNextOvulation = true;
								} else if (ConceptioDeMente.IsDateInPeriod(settingsFragment.menstrualPeriod/2 + prevTime - 1,
										true, settingsFragment.menstrualPeriod/2 + prevTime + 1, true, date)) {
									bPrevOvulation = true;
								}
							}
						} else {
							// Inside a menstruation window a counter tracks the predicted flow
							// days. A cycle start day brings a counter above 1 back to 1, and each
							// other day adds one.
							if (startCycle == date || nextTime == date
									|| prevTime == date) {
								checkEvent(context, date, context.getString(R.string.menstruation));
								if (1 < realMenstruationDays)
									realMenstruationDays = 1;
							} else
								realMenstruationDays++;
							// Only days while the counter is within menstrualDuration get the
							// predicted cap; past days from the latest real start are also stored
							// with intensity 1, and reaching the duration sets the counter back to
							// 0.
							if (realMenstruationDays <= settingsFragment.menstrualDuration) {
								if (NOW >= date && startLastCycle <= date)
									healthFragment.changeTodayDataByMasque(context, date,
										"mns", 1);
								setCap__Cap(context, date, false);
								if (realMenstruationDays == settingsFragment.menstrualDuration)
									realMenstruationDays = 0;
							}
						}
					}
				}

				if (null != selectedCell)
					SelectDay(context, selectedCell);
			} else {
				// Without the needed settings, today's cell is selected when nothing is selected
				// yet, and onDay loads it.
				if (null == selectedCell && 0 < NOW) {
					selectedCell = getDayTextView(day, month);
				}
				if (null != selectedCell) {
					try {
						onDay(context, selectedCell);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Adds strEvent to the calendar for dateEvent only when that date's stored reminder does not
	 * already contain it, so repeated resets do not add duplicates.
	 */
	private static void setEventInInternalDataBase(Context context,
			int dateEvent, String strEvent) {
		if (null != strEvent && 0 < strEvent.length()) {
			String strRemind = null;
			String strDate = ConceptioDeMente.getCorrectDate(dateEvent);
			sqlRemindBase remindDatabase = new sqlRemindBase(context,
					"remind", null, 1);
			// search of this date in the database
			Remind remind = remindDatabase.findRemind("date", strDate);
			if (null != remind) {
				strRemind = remind.getRemind();
			}
			remindDatabase.close();
			if (null == strRemind || !strRemind.contains(strEvent))
				ConceptioDeMente.addToConceptioCalendar(context, strEvent,
						dateEvent);
		}
	}

	/**
	 * Adds strEvent to dateEvent's reminder only in reminder mode, and only when there is no
	 * reminder yet or the existing one lacks the event and has a reminder id of 0 or less. Any
	 * existing text is kept, with the event on a new line.
	 */
	static void setEventOnTheDate(Context context, int dateEvent,
			String strEvent, int dateForWriting) {
		if (settingsFragment.bModeRemind) {
			String strRemind = null;
			sqlRemindBase remindDatabase = new sqlRemindBase(context,
					"remind", null, 1);
			Remind remindEvent = remindDatabase
					.findRemind("date",
							ConceptioDeMente.getCorrectDate(dateEvent));
			remindDatabase.close();

			if (null == remindEvent
					|| (!remindEvent.getRemind().contains(strEvent) && 0L >= remindEvent
							.getIdReminder())) {
				if (null != remindEvent)
					strRemind = remindEvent.getRemind();
				if (null != strRemind && 0 < strRemind.length()) {
					// it is necessary to make remind for this day
					strRemind += "\n" + strEvent;
				} else {
					strRemind = strEvent;
				}
				
				ConceptioDeMente.addToConceptioCalendar(context, strRemind, dateEvent);
			}
		}
	}

	/**
	 * Builds reminder texts for a menstruation or ovulation event. Day-ahead notices for events
	 * one to four days away, and an after-ovulation notice up to two days later, are stored on
	 * NOW. Every event within the next menstrualPeriod days also gets a note on its own date.
	 */
	private static void checkEvent(Context context, int date, String strEvent) {
		if (settingsFragment.bModeRemind) {
			String strMessage = null;
			// Example: NOW 1000 and a menstruation on 1003 give days = 3 and a notice with the
			// count, the plural day word and the event's date.
			if (date > NOW && 4 >= date - NOW) {
				int days = date - NOW;
				if (strEvent.equals(context.getString(R.string.menstruation))) {
					strMessage = context.getString(R.string.before_menstruation)
							+ " "
							+ days
							+ " "
							+ (1 == days ? context.getString(R.string.day)
									: context.getString(R.string.day_s)) + 
							" (" + ConceptioDeMente.getCorrectDate(date) + ")";
				} else {
					if (strEvent.equals(context.getString(R.string.m_cycle))) {
						// The conception probability is capped at 99 before rounding, so a notice
						// never shows 100%.
						int prsOv = Math.round(Math.min(99,
								ovulationFragment.getOvulationPossibility(
										context, NOW)));
						strMessage = context
								.getString(R.string.before_ovulation)
								+ " "
								+ days
								+ " "
								+ (1 == days ? context
										.getString(R.string.day) : context
										.getString(R.string.day_s)) + "\n";
						strMessage += context
								.getString(R.string.conception_probability)
								+ ": " + prsOv + "%";
					}
				}
				setEventInInternalDataBase(context, NOW, strMessage);
			} else {
				if (strEvent.equals(context.getString(R.string.m_cycle))) {
					if (date < NOW && 2 >= NOW - date) {
						int prsOv = Math.round(Math.min(99, ovulationFragment
								.getOvulationPossibility(context, NOW)));
						strMessage = context
								.getString(R.string.after_ovulation) + "\n";
						strMessage += context
								.getString(R.string.conception_probability)
								+ ": " + prsOv + "%";
						setEventInInternalDataBase(context, NOW, strMessage);
					}
				}
			}
			// Only menstruation and m_cycle reach this method, so any event that is not
			// menstruation is written as ovulation time with its own date's probability.
			if (NOW < date && date <= NOW + settingsFragment.menstrualPeriod) {
				int prsOv = 0;
				if (strEvent.equals(context.getString(R.string.m_cycle))) {
					prsOv = Math.round(Math.min(99, ovulationFragment
							.getOvulationPossibility(context, date)));
				}

				if (strEvent.equals(context.getString(R.string.menstruation)))
					strMessage = context.getString(R.string.menstruation_time);
				else
					strMessage = context.getString(R.string.ovulation_time)
							+ ", "
							+ context.getString(R.string.conception_probability)
							+ ": " + prsOv + "%";
				setEventOnTheDate(context, date, strMessage, date);
			}
		}
	}

	@SuppressLint("NewApi")
	private static void setCap__Cap(Context context, int date, boolean check) {
		String strDate = ConceptioDeMente.getCorrectDate(date);
		int m = ConceptioDeMente.getMonth(strDate) - 1;
		int d = ConceptioDeMente.getDay(strDate);
		TextView tv = getDayTextView(d, m);
		if (null != tv) {
			int intens = 0;
			if (check)
				intens = healthFragment.getMenstruationIntensity(context, date);
			boolean set = true;
			if (check && 0 >= intens)
				set = false;
			if (set) {
				changeOneImageToAnother(context, d, d, m, image_cap__cap,
						image_clear__cap);
				// A prediction with intensity 0 still gives the selected day menstruation 1.
				if (currentDate == date)
					healthFragment.menstruation = Math.max(intens, 1);
				addContentDescription(tv,
						context.getString(R.string.menstruation));
				// An ovulation probability between 1 and 89 on a menstruation day is stored as -1.
				int probability = healthFragment.getOvulationProbability(context, date);
				if (0 < probability && 90 > probability) {
					healthFragment.changeTodayDataByMasque(
						context, date, "ovl", -1);
				}
			} else if (check && -1 == intens) {
				changeOneImageToAnother(context, d, d, m, -1, image_cap__cap);
				if (currentDate == date)
					healthFragment.menstruation = -1;
			}
		}
	}

	@SuppressLint("NewApi")
	private static boolean setOvulation(Context context, int date, boolean check) {
		String strDate = ConceptioDeMente.getCorrectDate(date);
		int m = ConceptioDeMente.getMonth(strDate) - 1;
		int d = ConceptioDeMente.getDay(strDate);
		TextView tv = getDayTextView(d, m);
		if (null != tv) {
			int intens = 0;
			// A stored value that is not an Integer leaves the intensity at 0, so no mark is
			// drawn.
			if (check) {
				Object object = healthFragment.getValueByMasque(context, date,
						"ovl");
				if (null != object) {
					try {
						intens = (Integer) object;
					} catch (Exception e) {
					}
				}
			}
			boolean set = true;
			if (check && 0 >= intens)
				set = false;

			if (set) {
				if (null == period)
					period = getActualPeriod(context);

				if (null != period) {
					// Inside the displayed month the cell also gets flag 12 in tableSave, which
					// SelectDay lists as the ovulation line, and the girl_color text.
					if (period[0] <= date && period[1] >= date) {
						fixValue(tv, 12);
						changeTextColor(context, d, d, m, ConceptioDeMente.girl_color);
					}
				}
				// The selected day's ovulation is at least 25 whenever a mark is drawn.
				if (currentDate == date)
					healthFragment.ovulation = Math.max(intens, 25);
				
				// The small icon fits only in landscape or on tablets; otherwise just the text
				// colour and description show the mark.
				if (Configuration.ORIENTATION_LANDSCAPE == context
						.getResources().getConfiguration().orientation || dialogs.isTablet(context))
					setImageForDays(context, d, d, m, R.drawable.small_ov, leftPosition);

				addContentDescription(tv,
						context.getString(R.string.m_cycle) + ", "
								+ context.getString(R.string.conception_probability) + 
								" " + context.getString(R.string.in_max));
				return true;
			} else if (check && -1 == intens) {
				if (currentDate == date)
					healthFragment.ovulation = -1;
				changeTextColor(context, d, d, m,
						ConceptioDeMente.textColorRegular);
				changeOneImageToAnother(context, d, d, m, -1,
						R.drawable.small_ov);
				unfixValue(tv, 12);
			}
		}
		return false;
	}

	/**
	 * Draws the heart for date's cell when the date is in the displayed month or no month range is
	 * known. With check set, the stored "sex" value is a date string, and the heart shows only
	 * when it equals this date.
	 */
	private static void setSexDate(Context context, int date, boolean check) {
		if (null == period || ConceptioDeMente.IsDateInPeriod(period[0], true,
				period[1], true, date)) {
			boolean set = true;
			String strDate = ConceptioDeMente.getCorrectDate(date);
			int m = ConceptioDeMente.getMonth(strDate) - 1;
			int d = ConceptioDeMente.getDay(strDate);
			TextView tv = getDayTextView(d, m);
			if (null != tv) {
				int sexDate = 0;
				if (check) {
					Object obj = healthFragment.getValueByMasque(context, date,
							"sex");
					if (null != obj) {
						String strDateFromBase = null;
						try {
							strDateFromBase = (String) obj;
						} catch (Exception e) {
						}
						if (null != strDateFromBase
								&& 0 < strDateFromBase.length())
							sexDate = ConceptioDeMente.getDate(strDateFromBase);
					}
				}
				if (check && date != sexDate)
					set = false;

				if (set) {
					// The selected day takes the stored sex date, or 0 when nothing was stored.
					if (currentDate == date)
						healthFragment.sex = Math.max(sexDate, 0);
					changeOneImageToAnother(context, d, d, m, image_heart,
							image_clear__cap);
					addContentDescription(tv, context.getString(R.string.last_sex));
				} else if (check && -1 == sexDate) {
					changeOneImageToAnother(context, d, d, m, -1, image_heart);
					if (currentDate == date)
						healthFragment.sex = -1;
				}
			}
		}
	}

	/**
	 * Removes every line of date's reminder that contains strPartOfMessage. The kept lines are
	 * saved as a new reminder, or the reminder is dropped when none remain. Example: lines "A", "B
	 * x" and "C" with part "x" become A, then a new line with the bullet prefix and C.
	 */
	static void removeRemind(Context context, int date, String strPartOfMessage) {
		String strRemind = null;
		String strDate = ConceptioDeMente.getCorrectDate(date);
		sqlRemindBase remindDatabase = new sqlRemindBase(context,
				"remind", null, 1);
		Remind remind = remindDatabase.findRemind("date",
				strDate);
		if (null != remind) {
			strRemind = remind.getRemind();
		}

		if (null != strRemind && strRemind.contains(strPartOfMessage)) {
			// all messages except our
			List<String> allReminds = null;
			allReminds = ConceptioDeMente.getAllReminds(context, date);
			String strNewRemind = "";
			if (null != allReminds && 0 < allReminds.size()) {
				for (String str : allReminds) {
					if (!str.contains(strPartOfMessage))
						strNewRemind += strNewRemind.length() > 0 ? "\n"
								+ strStartOfRemind + str : str;
				}
			}
			remindDatabase.deleteRemind(remind);
			if (0 < strNewRemind.length())
				remindDatabase.addRemind(new Remind(-1, strDate, strNewRemind,
						-1L));
		}

		remindDatabase.close();
	}

	/**
	 * Runs removeRemind from endDate down to startDate, both included; nothing happens when
	 * startDate is after endDate.
	 */
	private static void removeAllReminds(Context context, int startDate,
			int endDate, String strPartOfMessage) {
		for (int date = endDate; date >= startDate; date--) {
			removeRemind(context, date, strPartOfMessage);
		}
	}

	/**
	 * Decides whether a cap dropped on aDate extends the latest menstruation, and adjusts the
	 * settings when it does. One case is the day before lastMenstruation, or before its predicted
	 * next start. The other is a day right after a flow day, within lastMenstruation plus
	 * menstrualDuration.
	 */
	static boolean isProlongationOfTheLastMenstruation(Context context,
			int aDate) {
		boolean bProlongationLastMenstruation = false;
		if (NOW >= aDate
				&& ((aDate + 1 == settingsFragment.lastMenstruation) || (aDate + 1 == settingsFragment.lastMenstruation
						+ settingsFragment.menstrualPeriod))
				&& (!IsDateInObservationPeriod(context, aDate + 1) || healthFragment
						.getMenstruationIntensity(context, aDate + 1) > 0)) {
			bProlongationLastMenstruation = true;
			// Example: lastMenstruation 500, duration 5, period 28 and a drop on 499 give duration
			// 6, lastMenstruation 499 and period 27, when min and max limits allow each change.
			// prev values keep the old settings.
			if (settingsFragment.menstrualDuration + 1 >= settingsFragment.minQuantityMDays
					&& settingsFragment.menstrualDuration + 1 <= settingsFragment.maxQuantityMDays) {
				settingsFragment.prevMDuration = settingsFragment.menstrualDuration;
				settingsFragment.prevMData = settingsFragment.lastMenstruation;
				settingsFragment.menstrualDuration++;
				settingsFragment.lastMenstruation--;
			}
			if (settingsFragment.menstrualPeriod - 1 >= settingsFragment.minPeriod
					&& settingsFragment.menstrualPeriod - 1 <= settingsFragment.maxPeriod) {
				settingsFragment.prevMPeriod = settingsFragment.menstrualPeriod;
				settingsFragment.menstrualPeriod--;
			}
		} else {
			if (IsDateInObservationPeriod(context, aDate - 1)
					&& aDate <= settingsFragment.lastMenstruation
							+ settingsFragment.menstrualDuration
					&& healthFragment
							.getMenstruationIntensity(context, aDate - 1) > 0) {
				bProlongationLastMenstruation = true;
				int firstDay = healthFragment.getLastFirstMenstruationDay(
						context, aDate);
				// Example: flow started on 500 and the drop is on 505, which has no flow yet, so
				// duration becomes 505 - 500 + 1 = 6 and 505 is stored with intensity 1. If 505
				// already had flow, duration would be 5.
				if (settingsFragment.minQuantityMDays <= aDate - firstDay + 1
						&& settingsFragment.maxQuantityMDays >= aDate
								- firstDay + 1) {
					settingsFragment.prevMDuration = settingsFragment.menstrualDuration;
					if (healthFragment
							.getMenstruationIntensity(context, aDate) <= 0) {
						settingsFragment.menstrualDuration = aDate - firstDay
								+ 1;
					} else {
						settingsFragment.menstrualDuration = aDate - firstDay;
					}
					if (healthFragment
							.getMenstruationIntensity(context, aDate) <= 0) {
						healthFragment.changeTodayDataByMasque(context, aDate,
								"mns", 1);
					}
				}
			}
		}
		// Derived menstrual data is cleared from the earlier of the old and new start, and the
		// settings screen is refreshed when it is current.
		if (bProlongationLastMenstruation) {
			int firstDay = settingsFragment.prevMData > 0 ? 
					Math.min(settingsFragment.prevMData, settingsFragment.lastMenstruation)
					: settingsFragment.lastMenstruation;
			settingsFragment.clearAllMenstrualInfo(context, firstDay);
			if ("settingsFragment".equals(TabsPager.currentFragment.getClass().getSimpleName())) {
				settingsFragment.reset(context);
			}
		}
		return bProlongationLastMenstruation;
	}

	/**
	 * Brings lastMenstruation, menstrualDuration and menstrualPeriod in line with stored data or
	 * with a new ovulation or first day. A value of -1 means that argument was not given. With
	 * bOnlyReminders set only the start date and old reminders change. Any change is saved, stale
	 * predicted reminders are removed and the grid is redrawn.
	 */
	static void checkSettingsValues(Context context, boolean bOnlyReminders,
			int newOvulation, int newFirstDay) {
		int dateOvulation = settingsFragment.lastMenstruation
				+ settingsFragment.menstrualPeriod / 2;
		int startCycle = healthFragment.getLastFirstMenstruationDay(context,
				NOW);
		boolean areChangingHappened = false;
		if ((-1 != newOvulation && newOvulation != dateOvulation)
				|| (-1 != newFirstDay && newFirstDay != startCycle))
			areChangingHappened = true;
		if (-1 != newFirstDay)
			startCycle = newFirstDay;
		if ((!bOnlyReminders || (-1 != newFirstDay))
				&& settingsFragment.lastMenstruation != startCycle) {
			settingsFragment.prevMData = settingsFragment.lastMenstruation;
			settingsFragment.lastMenstruation = startCycle;
			areChangingHappened = true;
		}

		if (!bOnlyReminders) {
			int checkingDate = startCycle;
			int duration = 0;
			// Duration counts the days with flow in a row from startCycle up to today. A run that
			// reaches today and is still shorter than the setting keeps the setting, since the
			// flow may go on.
			while (checkingDate <= NOW
					&& healthFragment.getMenstruationIntensity(
							context, checkingDate) > 0) {
				checkingDate++;
				duration++;
			}
			if (checkingDate > NOW && duration < settingsFragment.menstrualDuration)
				duration = settingsFragment.menstrualDuration;
			if (settingsFragment.menstrualDuration != duration
					&& settingsFragment.minQuantityMDays <= duration
					&& settingsFragment.maxQuantityMDays >= duration) {
				settingsFragment.prevMDuration = settingsFragment.menstrualDuration;
				settingsFragment.menstrualDuration = duration;
				areChangingHappened = true;
			}

			// The period is the gap between the two latest starts: starts on 472 and 500 give 28,
			// used only within minPeriod and maxPeriod.
			int prevStartCycle = healthFragment.getLastFirstMenstruationDay(context,
					startCycle - 1);
			if (0 < prevStartCycle && prevStartCycle < startCycle) {
				int periodCycle = startCycle - prevStartCycle;
				if (periodCycle != settingsFragment.menstrualPeriod
						&& settingsFragment.minPeriod <= periodCycle
						&& settingsFragment.maxPeriod >= periodCycle) {
					settingsFragment.prevMPeriod = settingsFragment.menstrualPeriod;
					settingsFragment.menstrualPeriod = periodCycle;
					areChangingHappened = true;
				}
			}
		}
		if (areChangingHappened) {
			settingsFragment.saveSettings(context);
			if (!bOnlyReminders)
				settingsFragment.unconditionalScript(context);
			// Example: old start 500 and old period 28 put the old next flow on 528. With NOW 526,
			// matching estimate reminders are removed from 526 through 528.
			if (settingsFragment.prevMData + settingsFragment.prevMPeriod > NOW) {
				String strPartOfMessage = context.getString(R.string.menstruation) + 
						" (" + context.getString(R.string.estimate) + "): " 
						+ context.getString(R.string.after);
				int oldValueOfNextFlow = settingsFragment.prevMData + settingsFragment.prevMPeriod;
				int startDate = Math.max(oldValueOfNextFlow - 3, NOW); 
				int endDate = oldValueOfNextFlow;
				removeAllReminds(context, startDate, endDate, strPartOfMessage);
			}
			if (-1 == newOvulation)
				newOvulation = settingsFragment.lastMenstruation
						+ settingsFragment.menstrualPeriod / 2;
			if (dateOvulation != newOvulation) {
				if (dateOvulation > NOW) {
					String strPartOfMessage = context.getString(R.string.m_cycle) + 
							" (" + context.getString(R.string.estimate) + "): " 
							+ context.getString(R.string.after);
					int startDate = Math.max(dateOvulation - 3, NOW); 
					int endDate = dateOvulation;
					removeAllReminds(context, startDate, endDate, strPartOfMessage);
				}
				// In full mode a weak ovulation value on the old predicted day is set to 0. The
				// new predicted day gets 25 when it has no probability; both changes apply only to
				// past days.
				if (!bOnlyReminders) {
					if (NOW > dateOvulation) {
						int probability = healthFragment.getOvulationProbability(context, dateOvulation);
						if (90 > probability && 0 < probability)
							healthFragment.changeTodayDataByMasque(
								context, dateOvulation, "ovl", 0);
					}
					if (NOW > newOvulation) {
						int probability = healthFragment.getOvulationProbability(context, newOvulation);
						if (0 >= probability)
							healthFragment.changeTodayDataByMasque(
								context, newOvulation, "ovl", 25);
					}
				}
				if (!bOnlyReminders)
					reset(context);
			}
		}
	}

	/**
	 * Asks whether newDate starts a new menstruation. Cancel stores intensity 0 for the date. OK
	 * makes newDate the lastMenstruation, keeps the old settings in the prev fields and clears
	 * derived data from the earlier start. Both refresh whichever fragments are visible.
	 */
	static void QuestionAboutRecount(final Context context, final int newDate) {
		String strQuest = "(" + ConceptioDeMente.getCorrectDate(newDate) + ") "
				+ context.getString(R.string.lastMenstruation) + "?";
		AlertDialog.Builder builder = dialogs.dialogCrypto(context, null,
				new SpannableStringBuilder(strQuest),
				dialogs.getDrawable(context, R.drawable.ic_blood));
		builder.setCancelable(false).setNegativeButton(
				context.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// on 'cancel' the date is not a menstruation day
						if (currentDate == newDate)
							healthFragment.menstruation = 0;
						healthFragment.changeTodayDataByMasque(context,
								newDate, "mns", 0);
						calendarFragment.saveEntryCurrent(context,
								currentDate, "mns",
								healthFragment.menstruation);
						dialog.cancel();
						if (tabsAdapter.bModeLargeScreen
								|| "settingsFragment".equals(
										TabsPager.currentFragment.getClass()
												.getSimpleName())) {
							settingsFragment.reset(context);
						}
						if (tabsAdapter.bModeLargeScreen
								|| "calendarFragment".equals(
										TabsPager.currentFragment.getClass()
												.getSimpleName())
								|| tabsAdapter.bModeLargeScreen) {
							reset(context);
						}
						if (tabsAdapter.bModeLargeScreen
								|| "editFragment".equals(
										TabsPager.currentFragment.getClass()
												.getSimpleName())
								|| tabsAdapter.bModeLargeScreen) {
							editFragment.reset(context, editFragment.cbMenstruation);
						}
					}
				}).setPositiveButton(context.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						calendarFragment.saveEntryCurrent(context,
								currentDate, "mns",
								healthFragment.menstruation);
						settingsFragment.prevMPeriod = settingsFragment.menstrualPeriod;
						settingsFragment.prevMDuration = settingsFragment.menstrualDuration;
						settingsFragment.prevMData = settingsFragment.lastMenstruation;
						settingsFragment.lastMenstruation = newDate;

						// When no earlier start was kept, the clearing begins at newDate.
						int firstDay = 0 < settingsFragment.prevMData ? Math.min(settingsFragment.prevMData, settingsFragment.lastMenstruation) : newDate;
						settingsFragment.clearAllMenstrualInfo(context, firstDay);
						if (tabsAdapter.bModeLargeScreen
								|| "settingsFragment".equals(
										TabsPager.currentFragment.getClass()
												.getSimpleName())) {
							settingsFragment.reset(context);
						}
						if (tabsAdapter.bModeLargeScreen
								|| "calendarFragment".equals(
										TabsPager.currentFragment.getClass()
												.getSimpleName())
								|| tabsAdapter.bModeLargeScreen) {
							reset(context);
						}
					}
				});
		AlertDialog alDialog = builder.create();
		alDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The second call replaces the first, so the dialog window keeps the hidden keyboard with
		// resize mode.
		alDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        		| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alDialog.show();
		// The dialog buttons exist only after show, so they are styled after it.
		Button buttonPositive = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		buttonPositive.setBackgroundResource(R.drawable.action_button_oval);
		buttonPositive.setTextColor(context
				.getResources().getColor(R.color.myColorBlack));
		if (dialogs.isTablet(context))
			buttonPositive.setTextSize(35);
		Button buttonNegative = alDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		buttonNegative.setTextColor(context
				.getResources().getColor(R.color.myColorBlack));
		buttonNegative.setBackgroundResource(R.drawable.action_button_oval);
		if (dialogs.isTablet(context))
			buttonNegative.setTextSize(35);
	}

	@Override
	protected void finalize() throws Throwable {
		System.gc();
		super.finalize();
	}

	/**
	 * Returns false when it closed the intensity popup, so the caller does not leave the calendar
	 * on that back press.
	 */
	static boolean goBack(Context context) throws Throwable {
		boolean bReturnFromCalendar = true;
		if (null != vIntens) {
			rl.removeView(vIntens);
			vIntens = null;
			bReturnFromCalendar = false;
		}
		return bReturnFromCalendar;
	}

	/**
	 * Steps back one month; January wraps to December of the year before.
	 */
	void minusMonth() {
		month--;
		if (Calendar.JANUARY > month) {
			month = Calendar.DECEMBER;
			year--;
		}
	}

	/**
	 * Steps forward one month; December wraps to January of the next year.
	 */
	void plusMonth() {
		month++;
		if (Calendar.DECEMBER < month) {
			month = Calendar.JANUARY;
			year++;
		}
	}

	/**
	 * Tests whether a drop point relative to rl falls inside view. The cell's Y in the window is
	 * shifted up by the display height minus rl's height, then down by the status bar height;
	 * edges count as inside.
	 */
	boolean isPointInsideView(Context context, float x, float y, View view) {
		int location[] = new int[2];
		view.getLocationInWindow(location);
		int viewX = location[0];
		int viewY = location[1];
		DisplayMetrics displayMetrics = new DisplayMetrics();
		dialogs.unwrap(context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int topDelta = displayMetrics.heightPixels - rl.getMeasuredHeight();
		viewY -= topDelta;
		viewY += getStatusBarHeight(context);
		return ((x >= viewX && x <= viewX + view.getWidth()) && (y >= viewY && y <= viewY
				+ view.getHeight()));
	}

	/**
	 * Confirms the drop target with a toast of the cell's date and a fade animation.
	 */
	void dateCellToDrop(Context context, TextView tv) {
		if (null != tv) {
			int date = getDateFromTextView(context, tv);
			try {
				MyToast toast = new MyToast(context,
						ConceptioDeMente.getCorrectDate(date));
				toast.MakeToast(tv);
			} catch (WindowManager.BadTokenException exception) {
				exception.printStackTrace();
			}
			tv.startAnimation(dialogs.fadeAnimation());
		}
	}

	/**
	 * Reads the platform's status_bar_height dimension and returns 0 when the platform has none.
	 */
	int getStatusBarHeight(Context context) { 
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
	  return result;
	} 

	/**
	 * Finds the cell showing aDay of the 0-based needMonth. It searches the displayed month's
	 * range when needMonth equals month, the leading cells for an earlier month and the trailing
	 * cells for a later one. December and January count as neighbours across the year. Returns
	 * null when no cell matches.
	 */
	private static TextView getDayTextView(int aDay, int needMonth) {
		TextView view = null;
		// Example: while January is shown, a December cell has needMonth 11, which becomes -1 and
		// is searched in the leading cells. While December is shown, January's 0 becomes 12 and is
		// searched in the trailing cells.
		if (11 == Math.abs(needMonth - month))
			needMonth += needMonth < month ? 12 : -12;
		if (null != days && 0 < days.length)
			for (int i = 0; i < quantityDays; i++) {
				String strDay = days[i].getText().toString();
				// Numbers below 10 are padded with a space, so only the text after the last space
				// is compared.
				while (-1 != strDay.indexOf(' '))
					strDay = strDay.substring(strDay.indexOf(' ') + 1);
				if (strDay.equals(aDay + "")) {
					if (month == needMonth 
							&& i >= firstCellOfCurrentMonth
							&& i <= lastCellOfCurrentMonth
						|| needMonth < month 
							&& i < firstCellOfCurrentMonth					
						|| needMonth > month 
							&& i > lastCellOfCurrentMonth)
						return days[i];
				}
			}

		return view;
	}

	/**
	 * Returns the number after the last space in the cell's text, or -1 when there is no cell.
	 */
	private static int getDayFromTextView(TextView tv) {
		int i = -1;
		if (null != tv) {
			String strDay = tv.getText().toString();
			while (-1 != strDay.indexOf(' ')) {
				strDay = strDay.substring(strDay.indexOf(' ') + 1);
			}
			return Integer.parseInt(strDay);
		}

		return i;
	}

	/**
	 * Turns a cell into a date number. Clickable cells belong to the displayed month. Other cells
	 * are neighbouring days: numbers below 14 are read as next month and larger ones as the
	 * previous month, with the year changing at the ends. Any result of 0 or less becomes -1.
	 */
	private static int getDateFromTextView(Context context, TextView tv) {
		int date = -1;
		if (null != tv) {
			int aDay = getDayFromTextView(tv);
			if (-1 != aDay) {
				if (tv.isClickable())
					date = ConceptioDeMente.getDate(aDay + "/" + (month+1)
							+ "/" + year);
				else {
					if (14 > aDay) {
						if (Calendar.DECEMBER <= month)
							date = ConceptioDeMente.getDate(aDay + "/"
									+ 1 + "/" + (year + 1));
						else 
							date = ConceptioDeMente.getDate(aDay + "/"
									+ (month + 2) + "/" + year);
					} else {
						if (Calendar.JANUARY == month)
							date = ConceptioDeMente.getDate(aDay + "/"
									+ 12 + "/" + (year - 1));
						else 
							date = ConceptioDeMente.getDate(aDay + "/"
									+ (month) + "/" + year);
					}
				}
				if (0 >= date) {
					date = -1;
				} else {
					// When the day read back from the date number is one off from the cell's day,
					// including across a month end, the date is shifted by one so the two agree.
					// Example: cell 1 read back as the last day of the previous month gives date + 1.
					String strDate = ConceptioDeMente.getCorrectDate(date);
					int dayFromDate = ConceptioDeMente.getDay(strDate);
					if (dayFromDate != aDay) {
						int y = ConceptioDeMente.getYear(strDate);
						int m = ConceptioDeMente.getMonth(strDate);
						if (1 == aDay && dayFromDate == ConceptioDeMente.getNumberOfDaysInMonth(y, m)) {
							date++;
						} else {
							if (1 == dayFromDate) {
								if (aDay == (1 == m ? ConceptioDeMente.getNumberOfDaysInMonth(y - 1, 12) 
										: ConceptioDeMente.getNumberOfDaysInMonth(y, m - 1))) {
									date--;
								}
							} else {
								if (1 == Math.max(aDay, dayFromDate) - Math.min(aDay, dayFromDate)) {
									date = aDay > dayFromDate ? date - 1 : date + 1;
								}
							}
						}
					}
				}
			}
		}

		return date;
	}

	/**
	 * Highlights today's cell when today lies in the displayed month or no month range is known.
	 * It also greets once per NOW value on the mother's birthday or around the new year.
	 */
	private static void checkNow(Context context) {
		if (null == period || NOW >= period[0] && NOW <= period[1]) {
			String strDate = ConceptioDeMente.getCorrectDate(NOW);
			int aDay = ConceptioDeMente.getDay(strDate);
			int aMonth = ConceptioDeMente.getMonth(strDate) - 1;
			TextView tvNOW = getDayTextView(aDay, aMonth);
			if (null != tvNOW) {
				// The compound images are read before the background changes and set back
				// afterwards, so the cell keeps its marks.
				Drawable[] drawables = tvNOW.getCompoundDrawables();
				if (selectedCell == tvNOW) {
					tvNOW.setBackgroundResource(R.drawable.selected_day_now);
				} else {
					tvNOW.setBackgroundResource(R.drawable.table_border_now);
				}
				tvNOW.setCompoundDrawables(drawables[0], drawables[1],
						drawables[2], drawables[3]);
				tvNOW.setTextColor(context.getResources().getColor(
						biorhythm.colorReper));
			}
			if (NOW != lastReminderCongratulations) {
				int congrDay = ConceptioDeMente.getDay(NOW);
				int congrMonth = ConceptioDeMente.getMonth(NOW) - 1;
				String strCongratulations = null;
				if (ConceptioDeMente.getDay(settingsFragment.motherBD) == congrDay
						&& ConceptioDeMente.getMonth(settingsFragment.motherBD) - 1 == congrMonth) {
					strCongratulations = context.getString(R.string.happy_birthday);
				} else {
					// Greets on day 31 of month 11 or day 1 of month 0; months here are 0-based.
					if (31 == congrDay && 11 == congrMonth || 1 == congrDay && 0 == congrMonth) {
						strCongratulations = context.getString(R.string.happy_new_year);
					}
				}
				if (null != strCongratulations) {
					dialogs.Beep(context);
					TabsPager.messageAbout(context, null, 
								new SpannableStringBuilder(strCongratulations), 
								dialogs.getDrawable(context, R.drawable.small_heart));
				}
				lastReminderCongratulations = NOW;
			}
		}
	}

	/**
	 * Records one changed field, named by the code in strMasq, for date in entryCurrent. With
	 * nothing pending it reads the stored entry. If one exists, entryCurrent is set only when the
	 * value differs and the method returns. Otherwise a new entry is built from the current screen
	 * values. object must have the type each code expects.
	 */
	static void saveEntryCurrent(Context context, int date, String strMasq,
			Object object) {
		String strDate = ConceptioDeMente.getCorrectDate(date);
		if (null == calendarFragment.entryCurrent) {
			sqlDatabase db = new sqlDatabase(context, "today", null, 1);
			Entry entryFromDatabase = db.findEntry("date", strDate);
			db.close();
			if (null != entryFromDatabase) {
				if ("wgt".equals(strMasq)) {
					float wgt = (Float) object;
					if (wgt != entryFromDatabase.getWeight()) {
						calendarFragment.entryCurrent = entryFromDatabase;
						calendarFragment.entryCurrent.setWeight(wgt);
					}
				} else if ("tmp".equals(strMasq)) {
					float tmp = (Float) object;
					if (tmp != entryFromDatabase.getTemperature()) {
						calendarFragment.entryCurrent = entryFromDatabase;
						calendarFragment.entryCurrent.setTemperature(tmp);
					}
				} else if ("fln".equals(strMasq)) {
					String codeFeeling = (String) object;
					if (StringFromBinaryToInt(codeFeeling) != entryFromDatabase
							.getCodeFeeling()) {
						calendarFragment.entryCurrent = entryFromDatabase;
						calendarFragment.entryCurrent
								.setCodeFeeling(StringFromBinaryToInt(codeFeeling));
					}
				}
				if ("mns".equals(strMasq)) {
					int mns = (Integer) object;
					if (mns != entryFromDatabase.getMnsIntensity()) {
						calendarFragment.entryCurrent = entryFromDatabase;
						calendarFragment.entryCurrent.setMnsIntensity(mns);
					}
				} else {
					if ("ovl".equals(strMasq)) {
						int ovl = (Integer) object;
						if (ovl != entryFromDatabase.getOvlIntensity()) {
							calendarFragment.entryCurrent = entryFromDatabase;
							calendarFragment.entryCurrent.setOvlIntensity(ovl);
						}
					} else if ("hlh".equals(strMasq)) {
						String strCode = (String) object;
						if (!strCode.equals(entryFromDatabase.getCodeHealth())) {
							calendarFragment.entryCurrent = entryFromDatabase;
							calendarFragment.entryCurrent.setCodeHealth(strCode);
						}
					} else if ("sex".equals(strMasq)) {
						// A sex value of 0 or less is stored as an empty date string.
						int sex = (Integer) object;
						String s = sex <= 0 ? "" : ConceptioDeMente
								.getCorrectDate(sex); // sex value is date last
														// sex
						calendarFragment.entryCurrent = entryFromDatabase;
						calendarFragment.entryCurrent.setLastSexDate(s);
					}
				}
				return;
			} else {
				// With no stored entry, the new entry takes weight, temperature, flags and feeling
				// from the fragments' static fields, and then gets the one changed field below.
				if (null == calendarFragment.entryCurrent)
					calendarFragment.entryCurrent = new Entry(-1, strDate,
							feelingFragment.weight, feelingFragment.temperature,
							healthFragment.menstruation,
							healthFragment.ovulation,
							healthFragment.sex > 0 ? ConceptioDeMente
									.getCorrectDate(healthFragment.sex) : null,
							healthFragment.code,
							StringFromBinaryToInt(feelingFragment.feeling));
			}
		}
		if ("wgt".equals(strMasq))
			calendarFragment.entryCurrent.setWeight((Float) object);
		else if ("tmp".equals(strMasq))
			calendarFragment.entryCurrent.setTemperature((Float) object);
		else if ("fln".equals(strMasq))
			calendarFragment.entryCurrent
					.setCodeFeeling(StringFromBinaryToInt((String) object));
		else if ("mns".equals(strMasq))
			calendarFragment.entryCurrent.setMnsIntensity((Integer) object);
		else if ("ovl".equals(strMasq))
			calendarFragment.entryCurrent.setOvlIntensity((Integer) object);
		else if ("hlh".equals(strMasq))
			calendarFragment.entryCurrent.setCodeHealth((String) object);
	}

	/**
	 * Writes the pending entry as a copy with id -1 and reloads the record dates, so the
	 * observation period takes in the new record.
	 */
	static void saveEntryCurrent(Context context) {
		if (null != entryCurrent) {
			sqlDatabase db = new sqlDatabase(context, "today", null, 1);
			Entry newEntry = entryCurrent.copyEntry();
			newEntry.setId(-1);
			db.updateEntry(newEntry);
			db.close();
			dates = ConceptioDeMente.datesFromFile(context, "today");
		}
	}

	@SuppressLint("NewApi")
	private static void onDay(Context context, View v) throws IOException {
		TextView tv = (TextView) v;
		if (null != tv && lastSelectedCell != tv) {
			lastSelectedCell = tv;
			if (null != entryCurrent)
				saveEntryCurrent(context);

			entryCurrent = null;
			currentDate = getDateFromTextView(context, tv);
			// when click to the days that are not in the range
			// cancel the selection of day
			if (null != period
					&& (period[0] <= currentDate && period[1] >= currentDate)) {
				// In diary mode, a future day disables the feeling and health pages and their
				// tabs, and any other day enables them again.
				if (settingsFragment.bModeDiary) {
					if (NOW < currentDate) {
						int index = TabsPager.mTabsAdapter
								.indexForVisibleFragment("feelingFragment");
						if (index >= 0 && TabsPager.tabsViewPager.getChildCount() > index)
							TabsPager.tabsViewPager.getChildAt(index)
									.setEnabled(false);
						TabsPager.changeBackgroundDisabledTab(context, TabsPager.feelingTab);
						index = TabsPager.mTabsAdapter
								.indexForVisibleFragment("healthFragment");
						if (index >= 0 && TabsPager.tabsViewPager.getChildCount() > index)
							TabsPager.tabsViewPager.getChildAt(index)
									.setEnabled(false);
						TabsPager.changeBackgroundDisabledTab(context, TabsPager.healthTab);
					} else {
						int index = TabsPager.mTabsAdapter
								.indexForVisibleFragment("feelingFragment");
						if (index >= 0 && TabsPager.tabsViewPager.getChildCount() > index)
							TabsPager.tabsViewPager.getChildAt(index).setEnabled(true);
						TabsPager.changeBackgroundEnabledTab(context, TabsPager.feelingTab);
						index = TabsPager.mTabsAdapter
								.indexForVisibleFragment("healthFragment");
						if (index >= 0 && TabsPager.tabsViewPager.getChildCount() > index)
							TabsPager.tabsViewPager.getChildAt(index).setEnabled(true);
						TabsPager.changeBackgroundEnabledTab(context, TabsPager.healthTab);
					}
				}
				if (null != period
						&& (period[0] <= currentDate && period[1] >= currentDate)
						|| null == selectedCell) {
					// gets the number of the day (delete space)
					String strDay = tv.getText().toString();
					// Removes the single padding space, as in " 5" to "5", before parsing the day.
					if (-1 != strDay.indexOf(' '))
						strDay = strDay.substring(0, strDay.indexOf(' '))
								+ strDay.substring(strDay.indexOf(' ') + 1);
					currentDay = Integer.parseInt(strDay);

					floatViewToPlace();

					if (null != selectedCell)
						selectedCell.setBackgroundResource(R.drawable.table_border);

					healthFragment.readTodayFile(context, currentDate);
					// Lost-notes checking runs only once per date, since lastWarning remembers the
					// last date checked.
					if (0 < currentDate && lastWarning != currentDate) {
						editFragment.checkLoseNotes(context, currentDate);
						lastWarning = currentDate;
					}

					selectedCell = tv;
					tv.setBackgroundResource(R.drawable.selected_day);
					checkNow(context);
					SelectDay(context, tv);
					String strContentDescription = tv.getContentDescription().toString();
					if (null != strContentDescription && 0 < strContentDescription.length())
						notes = strContentDescription;
					else
						notes = "";
					// Health and feeling pages cannot show a future day, so a future selection
					// switches to the edit tab.
					String strCurrentFragment = TabsPager.currentFragment
							.getClass().getSimpleName();
					if ("healthFragment".equals(strCurrentFragment)) {
						if (currentDate > NOW)
							TabsPager.editTab.select();
						else
							healthFragment.reset(context, null);
					}

					if ("feelingFragment".equals(strCurrentFragment)) {
						if (currentDate > NOW)
							TabsPager.editTab.select();
						else 
							feelingFragment.reset(context);
					}
					if ("editFragment".equals(strCurrentFragment))
						editFragment.reset(context, null);
					if ("chartFragment".equals(strCurrentFragment))
						chartFragment.reset(context);
				}
			} else {
				if (null != selectedCell) {
					SelectDay(context, selectedCell);
					// A tap on a neighbouring day also clicks the settings float button when it is
					// visible.
					if (null != settingsFragment.floatButton && 
							View.VISIBLE == settingsFragment.floatButton.getVisibility()) {
						settingsFragment.floatButton.performClick();
					}
				}
			}
		}
	}

	/**
	 * Paints a background colour on the cells for days firstDay to lastDay of needMonth; days
	 * without a cell are skipped.
	 */
	void setPeriodMarked(Context context, int firstDay, int lastDay,
			int needMonth, int colorId) {
		for (int aDay = firstDay; aDay <= lastDay; aDay++) {
			TextView tv = getDayTextView(aDay, needMonth);
			if (null != tv)
				tv.setBackgroundColor(context.getResources().getColor(colorId));
		}
	}

	private static void changeTextColor(Context context, int firstDay,
			int lastDay, int needMonth, int aColor) {
		for (int aDay = firstDay; aDay <= lastDay; aDay++) {
			TextView tv = getDayTextView(aDay, needMonth);
			if (null != tv) {
				tv.setTextColor(context.getResources().getColor(aColor));
			}
		}
	}

	void setPeriodUnmarked(Context context, int firstDay, int lastDay,
			int needMonth) {
		for (int aDay = firstDay; aDay <= lastDay; aDay++) {
			TextView tv = getDayTextView(aDay, needMonth);
			if (null != tv) {
				tv.setBackgroundColor(context.getResources().getColor(
						android.R.color.transparent));
			}
		}
	}

	@SuppressLint("NewApi")
	private static void setUnmarkedAll(Context context) {
		for (int i = 0; i < quantityDays; i++)
			setUnmarked(context, days[i]);
		notes = "";
		if (null != days && 0 < days.length && null != tableSave) {
			for (int i = 0; i < days.length; i++) {
				tableSave[i] = 1;
			}
		}
	}

	/**
	 * Adds a line to the cell's spoken description unless that text is already in it.
	 */
	protected static void addContentDescription(TextView tv, String additionContentDescription) {
		String strContentDescription = tv.getContentDescription().toString();
		if (null == strContentDescription) {
			strContentDescription = "";
		} else {
			 if (strContentDescription.length() > 0)
				 strContentDescription += "\n";
		}
		
		if (!strContentDescription.contains(additionContentDescription))
			tv.setContentDescription(strContentDescription + additionContentDescription);
	}

	/**
	 * True when any non-null image in the array matches anImage by areImagesEqual.
	 */
	private static boolean doesImageConsist(Drawable[] images, Drawable anImage) {
		boolean found = false;

		for (Drawable image : images) {
            if (null != image && areImagesEqual(image, anImage)) {
                    found = true;
                    break;
            }
		}

		return found;
	}

	/**
	 * Compares two bitmap drawables by encoding both as JPEG at quality 100 and comparing the
	 * bytes. Any drawable that is not a BitmapDrawable, or any error, gives false.
	 */
	protected static boolean areBitmapEqual(Drawable anImage,
			Drawable anotherImage) {
		boolean equal = false;
		try {
			Bitmap aBitmap = ((BitmapDrawable) anImage).getBitmap();
			ByteArrayOutputStream aStream = new ByteArrayOutputStream();
			aBitmap.compress(Bitmap.CompressFormat.JPEG, 100, aStream);
			aStream.flush();
			byte[] aBitmapdata = aStream.toByteArray();
			aStream.close();

			Bitmap anotherBitmap = ((BitmapDrawable) anotherImage).getBitmap();
			ByteArrayOutputStream anotherStream = new ByteArrayOutputStream();
			anotherBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					anotherStream);
			anotherStream.flush();
			byte[] anotherBitmapdata = anotherStream.toByteArray();
			anotherStream.close();

			equal = Arrays.equals(aBitmapdata, anotherBitmapdata);
		} catch (Exception e) {
		}
		return equal;
	}

	/**
	 * Drawables from the same resource share a constant state, which is checked first; the byte
	 * comparison covers the scaled copies.
	 */
	static boolean areImagesEqual(Drawable anImage, Drawable anotherImage) {
		return (anImage.getConstantState().equals(anotherImage
				.getConstantState())) || areBitmapEqual(anImage, anotherImage);
	}

	/**
	 * Decodes a resource and scales it to a 25-pixel square on large screens or a 50-pixel square
	 * otherwise.
	 */
	private static Drawable decreasedImage(Context context, int idImage) {
		Bitmap bitmap = BitmapFactory.decodeResource(
				context.getResources(), idImage);
		return new BitmapDrawable(
				context.getResources(), 
				Bitmap.createScaledBitmap(bitmap, 
						tabsAdapter.bModeLargeScreen ? 25 : 50, tabsAdapter.bModeLargeScreen ? 25 : 50, true));
	}

	/**
	 * Finds the row of cell tv and counts the row's cells that hold any compound image. More than
	 * four, for example five of seven, counts as crowded.
	 */
	private static boolean AreImagesInRowMoreThan4(TextView tv) {
		boolean crowded = false;
		for (int i = 0; i < days.length; i++)
			if (days[i].getId() == tv.getId()) {
				int firstRowNumber = -1;
				if (0 <= i && 7 > i)
					firstRowNumber = 0;
				else if (7 <= i && 14 > i)
					firstRowNumber = 7;
				else if (14 <= i && 21 > i)
					firstRowNumber = 14;
				else if (21 <= i && 28 > i)
					firstRowNumber = 21;
				else if (28 <= i && 35 > i)
					firstRowNumber = 28;
				else if (35 <= i && 42 > i)
					firstRowNumber = 35;
				if (-1 < firstRowNumber) {
					int quantityImages = 0;
					for (int cellInRow = firstRowNumber; cellInRow < firstRowNumber + 7; cellInRow++) {
						Drawable[] drws = days[cellInRow].getCompoundDrawables();
						for (Drawable drw : drws)
							if (null != drw) {
								quantityImages++;
								break;
							}
					}
					
					if (4 < quantityImages)
						crowded = true;
					break;
				}
			}
		return crowded;
	}

	@SuppressLint("NewApi")
	private static void setImageForDays(Context context, int firstDay,
			int lastDay, int needMonth, int idImage, int position) {
		for (int aDay = firstDay; aDay <= lastDay; aDay++) {
			TextView tv = getDayTextView(aDay, needMonth);
			if (!isMarked(context, tv, idImage)) {
				// Removing Image unmarked
				delImage(context, image_clear__cap, tv);

				if (null != tv) {
					Drawable image = context.getResources().getDrawable(idImage);
					// place the image in the background
					Drawable background = tv.getBackground();
					// The background is used for the centre position only when the cell has none.
					if (null == background && centerPosition == position) {
						tv.setBackground(image);
						return;
					} else if (null != background && areImagesEqual(image, background) && centerPosition == position)
						return;

					Drawable[] images = tv.getCompoundDrawables();
					image = getImage(context, idImage);
					boolean bExistsImage = doesImageConsist(images, image);
					if (!bExistsImage) {
						int quantityImages = 0;
						for (Drawable anImage : images)
							if (null != anImage)
								quantityImages++;
						// A cell that already holds two compound images takes no more.
						if (2 <= quantityImages)
							bExistsImage = true;
					}
					// The centre position puts the image in the background; when that is not
					// possible it falls back to the left slot.
					if (!bExistsImage && centerPosition == position) {
						tv.setBackgroundResource(idImage);
						image = background;
					} else if (centerPosition == position)
						position = leftPosition;
					
					// A left image in a row with more than four marked cells moves to the top
					// slot.
					if (!bExistsImage && leftPosition == position
							&& AreImagesInRowMoreThan4(tv)) {
						position = topPosition;
					}
					
					if (!bExistsImage) {
						// Only one biorhythm icon is allowed per cell, and only one of the
						// ovulation, girl and boy icons.
						int idCheck[] = { R.drawable.phys_fun,
								R.drawable.phys_sad, R.drawable.emo_fun,
								R.drawable.emo_sad, R.drawable.int_fun,
								R.drawable.int_sad, };
						for (int i = 0; i < idCheck.length; i++) {
							if (idImage == idCheck[i])
								for (int iDrw = 0; iDrw < idCheck.length; iDrw++) {
									if (doesImageConsist(images, getImage(context, idCheck[iDrw]))) {
										bExistsImage = true;
										break;
									}
								}
						}
						
						if (!bExistsImage) {
							idCheck = new int[] { R.drawable.small_ov,
									R.drawable.small_girl, R.drawable.small_boy };
							for (int i = 0; i < idCheck.length; i++) {
								if (idImage == idCheck[i])
									for (int iDrw = 0; iDrw < idCheck.length; iDrw++) {
										if (doesImageConsist(images, getImage(context, idCheck[iDrw]))) {
											bExistsImage = true;
											break;
										}
									}
							}
						}
					}
					if (!bExistsImage) {
						// A taken slot passes the image to the first free slot among left, right,
						// top and bottom. Example: a request for left with left taken and right
						// free goes right; with all taken it is not added.
						int realPos = -1;
						if (null != images[position]) {
							int[] positions = new int[] {leftPosition, 2, topPosition, 3};
							for (int iPos = 0; iPos < positions.length; iPos++) {
								if (position != positions[iPos]) {
									if (null == images[positions[iPos]]) {
										realPos = positions[iPos];
										break;
									}
								}
							}
						} else 
							realPos = position;
						// Text moves right of a left icon and to the bottom right for a top icon;
						// other slots keep it centred.
						if (leftPosition == realPos) {
							tv.setGravity(Gravity.END);
						} else if (topPosition ==  realPos){
							tv.setGravity(Gravity.END
									| Gravity.BOTTOM);
						} else {
							tv.setGravity(Gravity.CENTER);
						}
						switch (realPos) {
						case 0:
							tv.setCompoundDrawablesWithIntrinsicBounds(image, images[1], images[2], images[3]);
							break;
						case 1:
							tv.setCompoundDrawablesWithIntrinsicBounds(images[0], image, images[2], images[3]);
							break;
						case 2:
							tv.setCompoundDrawablesWithIntrinsicBounds(images[0], images[1], image, images[3]);
							break;
						case 3:
							tv.setCompoundDrawablesWithIntrinsicBounds(images[0], images[1], images[2], image);
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private static void clearImageForDays(Context context, int firstDay,
			int lastDay, int needMonth, int idImage) {
		for (int aDay = firstDay; aDay <= lastDay; aDay++) {
			TextView tv = getDayTextView(aDay, needMonth);
			delImage(context, idImage, tv);
		}
	}

	@SuppressLint("InlinedApi")
	private static boolean delImage(Context context, int idImage, TextView tv) {
		boolean removed = false;
		if (null != tv) {
			Drawable drawable = getImage(context, idImage);
			Drawable background = tv.getBackground();
			if (null != background && areImagesEqual(drawable, background)) {
				if (selectedCell == tv) {
					tv.setBackgroundResource(R.drawable.selected_day);
				} else {
					tv.setBackgroundResource(R.drawable.table_border);
				}
				checkNow(context);
				removed = true;
			} else {
				Drawable[] drawables = tv.getCompoundDrawables();
				for (int i = 0; i < drawables.length; i++) {
					if (null != drawables[i]
							&& areImagesEqual(drawables[i], drawable)) {
						drawables[i] = null;
						tv.setCompoundDrawables(drawables[0], drawables[1],
								drawables[2], drawables[3]);
						
						// Without a left icon the text is centred again; a left icon left alone
						// keeps the text to the right.
						if (i == 0) {
							tv.setGravity(Gravity.CENTER);
						} else if (null != drawables[0]) {
							if (null == drawables[1] 
									&& null == drawables[2] 
									&& null == drawables[3]) {
								tv.setGravity(Gravity.END);
							}
						}
						
						removed = true;
						break;
					}
				}
			}
		}

		return removed;
	}

	@SuppressLint("NewApi")
	private static void changeOneImageToAnother(Context context, int firstDay,
			int lastDay, int needMonth, int imageForChange, int imageForClear) {
		clearImageForDays(context, firstDay, lastDay, needMonth, imageForClear);
		if (-1 != imageForChange) {
			setImageForDays(context, firstDay, lastDay, needMonth,
					imageForChange, leftPosition);
		}
	}

	/**
	 * Returns the cached scaled copy for the cap, clear and heart marks, a fresh resource drawable
	 * for any other id, and null for -1.
	 */
	private static Drawable getImage(Context context, int idImage) {
		Drawable drawable = null;
		if (-1 == idImage) {
			;
		} else if (image_cap__cap == idImage) {
			if (null == drwCap)
				drwCap = decreasedImage(context, idImage);
			drawable = drwCap;
		} else if (image_clear__cap == idImage) {
			if (null == drwClear)
				drwClear = decreasedImage(context, idImage);
			drawable = drwClear;
		} else if (image_heart == idImage) {
			if (null == drwHeart)
				drwHeart = decreasedImage(context, idImage);
			drawable = drwHeart;
		} else
			drawable = context.getResources().getDrawable(idImage);
		return drawable;
	}

	private static void setTitle(Context context) {
		if (null != title) {
			// Month names rely on their string resources being declared consecutively from
			// R.string.January.
			String strMonth = context.getString(R.string.January + month);
			strMonth += " " + year;
			title.setText(strMonth);
		}
	}

	/**
	 * Makes sure the calendar, NOW and currentDate are set. It then moves day, month and year to
	 * currentDate and returns the weekday name and date of that day.
	 */
	static String getDateTitle(Context context) {
		if (null == calendar) {
			// setting current values of day, month and year
			calendar = Calendar.getInstance(TimeZone.getDefault());
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.set(year, month, day);
		}
		if (0 >= NOW)
			NOW = ConceptioDeMente
					.getDate(context, null, day + "/" + (month + 1) + "/" + year);
		if (0 >= currentDate) {
			currentDate = NOW;
		}

		String strDate = ConceptioDeMente.getCorrectDate(currentDate);
		year = ConceptioDeMente.getYear(strDate);
		month = ConceptioDeMente.getMonth(strDate) - 1;
		day = ConceptioDeMente.getDay(strDate);
		calendar.set(year, month, day);
		// DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 gives the offset from
		// R.string.Sunday.
		return context.getString(R.string.Sunday + calendar.get(Calendar.DAY_OF_WEEK) - 1) 
				+ ", " + ConceptioDeMente.getCorrectDate(currentDate);
	}

	@SuppressLint("HandlerLeak")
	private static void loadDiagrams(final Context context,
			final RelativeLayout layout) {
		period = getActualPeriod(context);
		// Show the spinner
		final View spinnerView = View.inflate(context, R.layout.spinner, null);
		if (null != layout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			layout.addView(spinnerView, params);
		}

		// Created on the calling thread, so the handler's marking and the onDay call run on that
		// thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (null != layout)
					layout.removeView(spinnerView);

				if (biorhythmFragment.diaFemale != null) {
					float prsPhys = -100, prsEmo = -100, prsInt = -100;
					int markerPhys = -1, markerEmo = -1, markerInt = -1;
					float minPrsPhys = 100, minPrsEmo = 100, minPrsInt = 100;
					int minPhys = -1, minEmo = -1, minInt = -1;
					float phys, emo, intel;

					// Row 0 holds date numbers, and rows 1, 2 and 5 hold the physical, emotional
					// and intellectual values, mapped to -100..100 by (v - 50) * 2; a value of 90
					// becomes 80. The scan stops at the first date after the month.
					for (int i = 0; i < biorhythmFragment.diaFemale[0].length; i++) {
						if (period[0] <= biorhythmFragment.diaFemale[0][i]
								&& biorhythmFragment.diaFemale[0][i] <= period[1]) {
							phys = (biorhythmFragment.diaFemale[1][i] - 50) * 2f;
							if (phys > prsPhys) {
								prsPhys = phys;
								markerPhys = i;
							}
							if (phys < minPrsPhys) {
								minPrsPhys = phys;
								minPhys = i;
							}

							emo = (biorhythmFragment.diaFemale[2][i] - 50) * 2f;
							if (emo > prsEmo) {
								prsEmo = emo;
								markerEmo = i;
							}
							if (emo < minPrsEmo) {
								minPrsEmo = emo;
								minEmo = i;
							}

							intel = (biorhythmFragment.diaFemale[5][i] - 50) * 2f;
							if (intel > prsInt) {
								prsInt = intel;
								markerInt = i;
							}
							if (intel < minPrsInt) {
								minPrsInt = intel;
								minInt = i;
							}
						} else {
							if (biorhythmFragment.diaFemale[0][i] > period[1]) {
								break;
							}
						}
					}

					// A maximum is marked only when it reaches biorhythmFragment.peak, and a
					// minimum only when it is at or below biorhythmFragment.hole. The intellectual
					// low only has to be below 0.
					if (-1 != markerPhys
							&& biorhythmFragment.peak <= prsPhys) {
						String strDate = ConceptioDeMente
								.getCorrectDate((int) biorhythmFragment.diaFemale[0][markerPhys]);
						int aMonth = ConceptioDeMente.getMonth(strDate) - 1;
						int aDay = ConceptioDeMente.getDay(strDate);
						TextView tv = getDayTextView(aDay, aMonth);
						if (null != tv) {
							// Flags 0 to 5 set digits 1 to 6, which SelectDay lists with the
							// matching icon and description.
							fixValue(tv, 0);
							changeTextColor(context, aDay, aDay, month,
									ConceptioDeMente.girl_color);
							if (Configuration.ORIENTATION_LANDSCAPE == context
									.getResources().getConfiguration().orientation || dialogs.isTablet(context))
								setImageForDays(context, aDay, aDay, month,
										R.drawable.phys_fun, leftPosition);
							addContentDescription(
									tv,
									context.getString(R.string.physical_biorhythm) + " " + context
											.getString(R.string.in_max));
						}
					}
					if (-1 != minPhys
							&& biorhythmFragment.hole >= minPrsPhys) {
						String strDate = ConceptioDeMente
								.getCorrectDate((int) biorhythmFragment.diaFemale[0][minPhys]);
						int aMonth = ConceptioDeMente.getMonth(strDate) - 1;
						int aDay = ConceptioDeMente.getDay(strDate);
						TextView tv = getDayTextView(aDay, aMonth);
						if (null != tv) {
							fixValue(tv, 1);
							changeTextColor(context, aDay, aDay, month,
									ConceptioDeMente.girl_color);
							if (Configuration.ORIENTATION_LANDSCAPE == context
									.getResources().getConfiguration().orientation || dialogs.isTablet(context))
								setImageForDays(context, aDay, aDay, month,
										R.drawable.phys_sad, leftPosition);
							addContentDescription(tv,
									context.getString(R.string.physical_biorhythm) + " " + context
											.getString(R.string.in_min));
						}
					}

					if (-1 != markerEmo
							&& biorhythmFragment.peak <= prsEmo) {
						String strDate = ConceptioDeMente
								.getCorrectDate((int) biorhythmFragment.diaFemale[0][markerEmo]);
						int aMonth = ConceptioDeMente.getMonth(strDate) - 1;
						int aDay = ConceptioDeMente.getDay(strDate);
						TextView tv = getDayTextView(aDay, aMonth);
						if (null != tv) {
							fixValue(tv, 2);
							changeTextColor(context, aDay, aDay, month,
									ConceptioDeMente.girl_color);
							if (Configuration.ORIENTATION_LANDSCAPE == context
									.getResources().getConfiguration().orientation || dialogs.isTablet(context))
								setImageForDays(context, aDay, aDay, month,
										R.drawable.emo_fun, leftPosition);
							addContentDescription(
									tv,
									context.getString(R.string.emotional_biorhythm) + " " + context
											.getString(R.string.in_max));
						}
					}
					if (-1 != minEmo
							&& biorhythmFragment.hole >= minPrsEmo) {
						String strDate = ConceptioDeMente
								.getCorrectDate((int) biorhythmFragment.diaFemale[0][minEmo]);
						int aMonth = ConceptioDeMente.getMonth(strDate) - 1;
						int aDay = ConceptioDeMente.getDay(strDate);
						TextView tv = getDayTextView(aDay, aMonth);
						if (null != tv) {
							fixValue(tv, 3);
							changeTextColor(context, aDay, aDay, month,
									ConceptioDeMente.girl_color);
							if (Configuration.ORIENTATION_LANDSCAPE == context
									.getResources().getConfiguration().orientation || dialogs.isTablet(context))
								setImageForDays(context, aDay, aDay, month,
										R.drawable.emo_sad, leftPosition);
							addContentDescription(tv,
									context.getString(R.string.emotional_biorhythm) + " " + context
											.getString(R.string.in_min));
						}
					}

					if (-1 != markerInt
							&& biorhythmFragment.peak <= prsInt) {
						String strDate = ConceptioDeMente
								.getCorrectDate((int) biorhythmFragment.diaFemale[0][markerInt]);
						int aMonth = ConceptioDeMente.getMonth(strDate) - 1;
						int aDay = ConceptioDeMente.getDay(strDate);
						TextView tv = getDayTextView(aDay, aMonth);
						if (null != tv) {
							fixValue(tv, 4);
							changeTextColor(context, aDay, aDay, month,
									ConceptioDeMente.girl_color);
							if (Configuration.ORIENTATION_LANDSCAPE == context.getResources()
									.getConfiguration().orientation || dialogs.isTablet(context))
								setImageForDays(context, aDay, aDay, month,
										R.drawable.int_fun, leftPosition);
							addContentDescription(tv,
									context.getString(R.string.intellectual_biorhythm) + " " + context
											.getString(R.string.in_max));
						}
					}

					if (-1 != minInt && 0 > minPrsInt) {
						String strDate = ConceptioDeMente
								.getCorrectDate((int) biorhythmFragment.diaFemale[0][minInt]);
						int aMonth = ConceptioDeMente.getMonth(strDate) - 1;
						int aDay = ConceptioDeMente.getDay(strDate);
						TextView tv = getDayTextView(aDay, aMonth);
						if (null != tv) {
							fixValue(tv, 5);
							changeTextColor(context, aDay, aDay, month,
									ConceptioDeMente.girl_color);
							if (Configuration.ORIENTATION_LANDSCAPE == context.getResources()
									.getConfiguration().orientation || dialogs.isTablet(context))
								setImageForDays(context, aDay, aDay, month,
										R.drawable.int_sad, leftPosition);
							addContentDescription(tv,
									context.getString(R.string.intellectual_biorhythm) + " " + context
											.getString(R.string.in_min));
						}
					}
				}
				// Reselecting the cell lets SelectDay list the new marks. When currentDate is not
				// the day onDay loaded last (lastWarning), as after a month step onto the same
				// cell, the cell is selected anew so that day is loaded.
				if (lastWarning != currentDate)
					lastSelectedCell = null;
				try {
					onDay(context, selectedCell);
				} catch (IOException e) {
				}
				super.handleMessage(msg);
			}
		};

		// The worker waits two seconds and then computes the curves from period, so period must be
		// set before it starts.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(2000);
				} catch (Exception e) {
				}
				int firstDate = period[0];
				int lastDate = period[1];
				biorhythmFragment.diaFemale = new biorhythm(context, firstDate,
						lastDate, currentDate)
						.getBiorhythmDiagram(quantityPoints);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Puts the cap back at the left edge and the heart left of the selected date, both level with
	 * it.
	 */
	private static void floatViewToPlace() {
		if (null != cap__cap) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					cap__cap.getLayoutParams());
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.selectedDate);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			cap__cap.setLayoutParams(params);

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					heart.getLayoutParams());
			params1.addRule(RelativeLayout.ALIGN_TOP, R.id.selectedDate);
			params1.addRule(RelativeLayout.LEFT_OF, R.id.selectedDate);
			params1.setMargins(0, 0, 16, 0);
			heart.setLayoutParams(params1);
		}
	}

	@SuppressLint("NewApi")
	static void load(Context context) throws IOException {
		if (null == days || 0 >= days.length || null == calendar)
			return;

		startLastCycle = healthFragment.getLastFirstMenstruationDay(context, NOW);

		// delete all selected cells (return in origin type)
		setUnmarkedAll(context);
		setTitle(context);
		floatViewToPlace();

		if (0 < currentDate) {
			String strDate = ConceptioDeMente.getCorrectDate(currentDate);
			day = ConceptioDeMente.getDay(strDate);
			month = ConceptioDeMente.getMonth(strDate) - 1;
			year = ConceptioDeMente.getYear(strDate);
		}
		// The calendar goes to the 1st so that DAY_OF_WEEK gives the first cell of the month.
		currentDay = 1;
		calendar.set(year, month, currentDay);
		currentDate = ConceptioDeMente.getDate(context, null, day + "/"
				+ (month + 1) + "/" + year);

		// Example: a month starting on Wednesday has offs 4, so cells 0 to 2 hold the previous
		// month. A 31-day month then ends in cell 33 and cells 34 to 41 hold days 1 to 8 of the
		// next month.
		int offs = calendar.get(Calendar.DAY_OF_WEEK);
		firstCellOfCurrentMonth = offs - 1;
		int numberOfDays = ConceptioDeMente.getNumberOfDaysInMonth(year, month + 1);
		lastCellOfCurrentMonth = firstCellOfCurrentMonth + numberOfDays - 1;
		// get the day from the previous month
		int dayNextMonth = 1;
		// Example: a previous month of 30 days with offs 4 gives 30 - 4 + 2 = 28, so the leading
		// cells read 28, 29 and 30.
		int dayPreviousMonth = ConceptioDeMente.getNumberOfDaysInMonth(year, month) 
										- offs + 2;
		for (int d = 0; d < quantityDays; d++) {
			if (d < offs - 1) {
				days[d].setText(10 > dayPreviousMonth ? " " + dayPreviousMonth
						: dayPreviousMonth + "");
				days[d].setClickable(false);
				changeTextColor(context, dayPreviousMonth, dayPreviousMonth,
						month - 1, R.color.myColorYellowDirty);
				dayPreviousMonth++;
			} else if (d >= firstCellOfCurrentMonth
					&& d <= lastCellOfCurrentMonth) {
				days[d].setText(10 > currentDay ? " " + currentDay : currentDay
						+ "");
				currentDay++;
				// Today's number gets the reference colour when today is in the displayed month.
				if (NOW == getDateFromTextView(context, days[d]))
					days[d].setTextColor(context.getResources().getColor(
							biorhythm.colorReper));
			} else {
				days[d].setText(10 > dayNextMonth ? " " + dayNextMonth
						: dayNextMonth + "");
				days[d].setClickable(false);
				changeTextColor(context, dayNextMonth, dayNextMonth,
						month + 1, R.color.myColorYellowDirty);
				dayNextMonth++;
			}
		}
		currentDay = day;
		calendar.set(year, month, currentDay);

		selectedCell = getDayTextView(currentDay, month);
		selectedDate.setText(getDateTitle(context));

		if (0 < settingsFragment.motherBD)
			loadDiagrams(context, rl);
	}

	/**
	 * Records a sex date from a heart drop. It keeps the latest date in healthFragment.sex, stores
	 * the date in the day's data, and in reminder mode, before menopause and outside pregnancy,
	 * shows the conception probability. It then draws the heart and refreshes the edit page for
	 * the selected day.
	 */
	private static void setSex(Context context, int newDate, TextView tvActual) {
		if (healthFragment.sex < newDate)
			healthFragment.sex = newDate;
		if (null != entryCurrent && newDate == currentDate) {
			entryCurrent.setLastSexDate(ConceptioDeMente.getCorrectDate(newDate));
		}
		healthFragment.changeTodayDataByMasque(context, newDate,
				"sex", newDate);
		if (settingsFragment.bModeRemind
				&& (0 >= settingsFragment.menopause || newDate < settingsFragment.menopause)
				&& !healthFragment.isPregnancyTime(context, newDate, newDate)) {
			float prs = Math.round(Math.min(
					ovulationFragment.getOvulationPossibility(context, newDate),
					99));
			TabsPager.messageAbout(context, null, new SpannableStringBuilder(context
					.getString(R.string.conception_probability) + " "
					+ prs + "%"), dialogs.getDrawable(context, R.drawable.small_ov));
		}
		if (!isMarked(context, tvActual, image_heart)) {
			String strDate = ConceptioDeMente.getCorrectDate(newDate);
			int iDay = ConceptioDeMente.getDay(strDate);
			int iMonth = ConceptioDeMente.getMonth(strDate);
			setImageForDays(context, iDay, iDay, iMonth - 1, image_heart, leftPosition);
			addContentDescription(tvActual, context.getString(R.string.last_sex));
		}

		if (newDate == currentDate) {
			String strCurrentFragment = TabsPager.currentFragment.getClass()
					.getSimpleName();
			if ("editFragment".equals(strCurrentFragment))
				editFragment.reset(context, editFragment.cbSex);
		}
	}

	/**
	 * Opens the intensity popup in the middle of the layout for a day of the displayed month. OK
	 * redraws the cap or cleared mark and stores a changed intensity, which can trim the latest
	 * menstruation. The close button only removes the popup.
	 */
	void dialogIntensity(final Context context, final int date) {
		if (null != period && (period[0] <= date && period[1] >= date)) {
			if (null != vIntens) {
				rl.removeView(vIntens);
			}
			String strDate = ConceptioDeMente.getCorrectDate(date);
			final int needMonth = ConceptioDeMente.getMonth(strDate) - 1;
			final int needDay = ConceptioDeMente.getDay(strDate);
			final TextView viewForImage = getDayTextView(needDay, needMonth);

			if (null != viewForImage) {
				vIntens = View.inflate(context, R.layout.seek_bar, null);
				// Id 21 is given to the popup's root view.
				vIntens.setId(21);
				final TextView tvIntens = (TextView) vIntens
						.findViewById(R.id.intens);

				TextView tvTitle = (TextView) vIntens
						.findViewById(R.id.titleIntens);
				tvTitle.setCompoundDrawablesWithIntrinsicBounds(drwCap, null,
						null, null);
				final SeekBar seekBar = (SeekBar) vIntens
						.findViewById(R.id.seekBar);

				Button buttonSet = (Button) vIntens.findViewById(R.id.ok);
				buttonSet.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(View v) {
						rl.removeView(vIntens);
						int progress = seekBar.getProgress();
						// A positive intensity turns a cleared mark into the cap or adds the cap;
						// zero turns the cap into the cleared mark.
						if (0 < seekBar.getProgress()) {
							if (isMarked(context, viewForImage,
									image_clear__cap)) {
								changeOneImageToAnother(context, needDay,
										needDay, needMonth, image_cap__cap,
										image_clear__cap);
							} else {
								if (!isMarked(context, viewForImage,
										image_cap__cap)) 
										setImageForDays(context, needDay, needDay, 
												needMonth, image_cap__cap, leftPosition);
							}
						} else {
							if (isMarked(context, viewForImage, image_cap__cap)) {
								changeOneImageToAnother(context, needDay, 
										needDay, needMonth, image_clear__cap, image_cap__cap);
							}
						}
						if (progress != healthFragment
								.getMenstruationIntensity(context, date)) {
							healthFragment.changeTodayDataByMasque(context,
									date, "mns",
									progress);
							// Zero inside the latest menstruation trims it. Example: start 500,
							// duration 5 and a zero on 504, with flow on 503 and none on 505,
							// leave duration 4. A zero on 500, with flow on 501 and none on 499,
							// moves the start to 501 with duration 4.
							if (0 == progress
									&& ConceptioDeMente
											.IsDateInPeriod(
													settingsFragment.lastMenstruation,
													true,
													settingsFragment.lastMenstruation
															+ settingsFragment.menstrualDuration,
													false, date)) {
								if (healthFragment.getMenstruationIntensity(context,
										date + 1) <= 0
										&& healthFragment
												.getMenstruationIntensity(
														context, date - 1) > 0) {
									settingsFragment.prevMDuration = settingsFragment.menstrualDuration;
									settingsFragment.menstrualDuration = settingsFragment.menstrualDuration - 1;
									settingsFragment.clearAllMenstrualInfo(context, settingsFragment.lastMenstruation);
								} else if (healthFragment
										.getMenstruationIntensity(context,
												date - 1) <= 0
										&& healthFragment
												.getMenstruationIntensity(
														context, date + 1) > 0) {
									settingsFragment.prevMData = settingsFragment.lastMenstruation;
									settingsFragment.lastMenstruation++;
									settingsFragment.prevMDuration = settingsFragment.menstrualDuration;
									settingsFragment.menstrualDuration = settingsFragment.menstrualDuration - 1;
									settingsFragment.clearAllMenstrualInfo(context, settingsFragment.prevMData);
								}
							}

							if (currentDate == date) {
								healthFragment.menstruation = progress;
								saveEntryCurrent(context, date,
										"mns",
										healthFragment.menstruation);
							}

							String strCurrentFragment = TabsPager.currentFragment
									.getClass().getSimpleName();
							if ("editFragment".equals(
									strCurrentFragment)) {
								editFragment.reset(context, editFragment.ivHer);
								editFragment.reset(context,
										editFragment.cbMenstruation);
							} else if ("settingsFragment".equals(
									strCurrentFragment))
								settingsFragment.reset(context);
						}
					}
				});
				// Intensity runs from 0 to 4; the label for n is the string declared n - 1 places
				// after R.string.light, and 0 shows no label.
				seekBar.setMax(4);
				int intens = healthFragment.getMenstruationIntensity(
						context, date);
				// The popup opens with at least intensity 1, even for a day with nothing stored.
				if (0 >= intens)
					intens = 1;
				seekBar.setProgress(intens);
				healthFragment.setBackgroundForSeekBar(context, intens,
						seekBar);
				if (0 < intens) {
					int idIntens = R.string.light + intens - 1;
					tvIntens.setText(context.getString(idIntens));
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						healthFragment.setBackgroundForSeekBar(context, progress, seekBar);
						if (0 >= progress)
							tvIntens.setText("");
						else {
							int idIntens = R.string.light + progress - 1;
							tvIntens.setText(context.getString(idIntens));
						}
					}

				});

				ImageButton buttonNegative = (ImageButton) vIntens
						.findViewById(R.id.close);
				buttonNegative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						rl.removeView(vIntens);
					}
				});

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl.addView(vIntens, params);
			}
		}
	}

	/**
	 * Returns the date numbers of the first and last cell of the displayed month. It returns null
	 * when the cell range has not been laid out with more than one cell. A last date of 0 or less
	 * is replaced by the first date.
	 */
	private static int[] getActualPeriod(Context context) {
		int[] period = null;
		if (0 <= firstCellOfCurrentMonth
				&& lastCellOfCurrentMonth > firstCellOfCurrentMonth) {
			period = new int[2];
			TextView tv = days[firstCellOfCurrentMonth];
			if (null != tv) {
				int aDay = getDayFromTextView(tv);
				period[0] = ConceptioDeMente.getDate(context, null, aDay + "/"
						+ (month+1) + "/" + year);
			}
			tv = days[lastCellOfCurrentMonth];
			if (null != tv) {
				int aDay = getDayFromTextView(tv);
				period[1] = ConceptioDeMente.getDate(context, null, aDay + "/"
						+ (month+1) + "/" + year);
			}
		}

		if (null != period && 0 < period[0] && 0 >= period[1])
			period[1] = period[0];

		return period;
	}

	/**
	 * A cell counts as marked when its background or any compound image matches either the cached
	 * scaled copy or the resource version of imageId.
	 */
	private static boolean isMarked(Context context, TextView tv, int imageId) {
		boolean marked = false;
		if (null != tv && -1 != imageId) {
			Drawable drawable = tv.getBackground();
			Drawable drwForCompare = getImage(context, imageId);
			Drawable drwFromResource = context.getResources().getDrawable(
					imageId);
			if ((null != drawable && areImagesEqual(drawable, drwForCompare))
					|| (null != drawable && areImagesEqual(drawable, drwFromResource))
					|| doesImageConsist(tv.getCompoundDrawables(), drwForCompare)
					|| doesImageConsist(tv.getCompoundDrawables(), drwFromResource)) {
				marked = true;
			}
		}

		return marked;
	}

	/**
	 * Sets digit position+1 of the cell's flag word, appending zeros as needed. Example: the start
	 * value 1 ("1") with position 0 becomes "11", which is 3. Position 12 appends twelve zeros and
	 * a 1, giving a 14-digit word.
	 */
	private static void fixValue(TextView tv, int position) {
		int tableNumber = tv.getId() - R.id.txt1; // index of the day cell
		if (tableNumber < tableSave.length) {
			int value = tableSave[tableNumber];
			String strBinary = Integer.toBinaryString(value);
			for (int i = 1; i <= position + 1; i++) {
				if (i >= strBinary.length()) {
					if (i == position + 1)
						strBinary += '1';
					else
						strBinary += '0';
				} else {
					if (i == position + 1)
						strBinary = strBinary.substring(0, position + 1) + '1'
								+ strBinary.substring(position + 2);
				}
			}
			value = StringFromBinaryToInt(strBinary);
			tableSave[tableNumber] = value;
		}
	}

	/**
	 * Clears digit position+1 of the cell's flag word, appending zeros when the word is shorter.
	 */
	private static void unfixValue(TextView tv, int position) {
		int tableNumber = tv.getId() - R.id.txt1; // index of the day cell
		if (tableNumber < tableSave.length) {
			int value = tableSave[tableNumber];
			String strBinary = Integer.toBinaryString(value);
			for (int i = 1; i <= position + 1; i++) {
				if (i >= strBinary.length()) {
					strBinary += '0';
				} else {
					if (i == position + 1)
						strBinary = strBinary.substring(0, position + 1) + '0'
								+ strBinary.substring(position + 2);
				}
			}
			value = StringFromBinaryToInt(strBinary);
			tableSave[tableNumber] = value;
		}
	}

	/**
	 * Parses a binary string after dropping leading zeros; "0011" gives 3, "000" gives 0 and the
	 * empty string gives 0.
	 */
	static int StringFromBinaryToInt(String str) {
		if (0 < str.length()) {
			int i = 0;
			while (i < str.length() && '0' == str.charAt(i) && 1 < str.length())
				str = str.substring(1);
			return Integer.parseInt(str, 2);
		}
		return 0;
	}

	@SuppressLint("NewApi")
	private static void setUnmarked(Context context, TextView tv) {
		if (null != tv) {
			tv.setTextColor(context.getResources().getColor(
					ConceptioDeMente.textColorRegular));
			tv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			tv.setBackgroundResource(R.drawable.table_border);
			tv.setClickable(true);
			tv.setContentDescription("");
			tv.setGravity(Gravity.CENTER);
		}
	}

	@SuppressLint("NewApi")
	private static void SelectDay(final Context context, final TextView tv) {
		final int date = getDateFromTextView(context, tv);
		String strDate = ConceptioDeMente.getCorrectDate(date);
		
		// setting the months, day and day of week
		calendar.set(year, month, currentDay);
		selectedDate.setText(context.getString(R.string.Sunday + calendar.get(Calendar.DAY_OF_WEEK) - 1) 
				+ ", " + strDate);

		// Rows listed earlier use ids from 111 upward without gaps, so removal stops at the first
		// missing id.
		int lastId = 111;
		LinearLayout basement = (LinearLayout) mainView.findViewById(R.id.basementLayout);
		while (true) {
			if (null == basement.findViewById(lastId))
				break;
			else
				basement.removeView(basement.findViewById(lastId++));
		}
		final int needMonth = ConceptioDeMente.getMonth(strDate) - 1;
		final int needDay = ConceptioDeMente.getDay(strDate);
		int number = tv.getId() - R.id.txt1; // index of the day cell
		selectedDrawables = new Drawable[4];
		Drawable[] saveDrawables = tv.getCompoundDrawables();
		List<Drawable> images = new ArrayList<Drawable>();

		lastId = 111; // index of Textview for Image
		if (0 <= number && tableSave.length > number) {
			int value = tableSave[number];
			String strBinary = Integer.toBinaryString(value);
			for (int i = 1; i < strBinary.length(); i++) {
				// Digits 1 to 6 and 13 to 15 turn the number red. Digits 7 to 12 repeat the icons
				// of 1 to 6, and 14 and 15 add no row.
				if ('1' == strBinary.charAt(i)) {
					int drw = -1;
					String strContent = "";
					/*
					 * physical biorhythm -- emotional biorhythm --
					 * intellectual biorhythm
					 * 
					 * high -- min -- borderline
					 */
					// red color for dates, bad for health
					if (1 <= i && 7 > i || 13 <= i && 15 >= i)
						tv.setTextColor(context.getResources().getColor(R.color.myColorRed));
					switch (i) {
					case 1:
					case 7:
						drw = R.drawable.phys_fun;
						strContent = context.getString(R.string.physical_biorhythm) + " " + context
								.getString(R.string.in_max);
						break;
					case 2:
					case 8:
						drw = R.drawable.phys_sad;
						strContent = context.getString(R.string.physical_biorhythm) + " " + context
								.getString(R.string.in_min);
						break;
					case 3:
					case 9:
						drw = R.drawable.emo_fun;
						strContent = context.getString(R.string.emotional_biorhythm) + " " + context
								.getString(R.string.in_max);
						break;
					case 4:
					case 10:
						drw = R.drawable.emo_sad;
						strContent = context.getString(R.string.emotional_biorhythm) + " " + context
								.getString(R.string.in_min);
						break;
					case 5:
					case 11:
						drw = R.drawable.int_fun;
						strContent = context.getString(R.string.intellectual_biorhythm) + " " + context
								.getString(R.string.in_max);
						break;
					case 6:
					case 12:
						drw = R.drawable.int_sad;
						strContent = context.getString(R.string.intellectual_biorhythm) + " " + context
								.getString(R.string.in_min);
						break;
					case 13:
						drw = R.drawable.small_ov;
						strContent = context.getString(R.string.m_cycle) + ", "
								+ context.getString(R.string.conception_probability) + " " + context
								.getString(R.string.in_max);
						break;
					case 14:
					case 15:
						drw = -1;
						break;
					}
					// The icon is also drawn on the cell so its compound images can be saved
					// below. Each row is placed under the one before it.
					if (-1 != drw) {
						// Set the image at the table
						setImageForDays(context, needDay, needDay, needMonth,
								drw, leftPosition);
						// Create a list of pictures, in addition to table
						Drawable drawable = getImage(context, drw);
						images.add(drawable);

						// view with the image for them, except table
						final TextView tvImage = new TextView(context);
						TextViewCompat.setTextAppearance(tvImage,
								R.style.additionalText);
						tvImage.setId(lastId);
						tvImage.setClickable(true);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.BELOW, R.id.table);
						params.addRule(RelativeLayout.ALIGN_LEFT, R.id.table);
						if (111 < lastId) {
							params.addRule(RelativeLayout.BELOW, lastId - 1);
							params.setMargins(16, 0, 0, 0);
						}

						basement.addView(tvImage, params);
						tvImage.setClickable(true);
						if (null != strContent && 0 < strContent.length())
							tvImage.setText(strContent);
						addContentDescription(tv, strContent);

						drawable.setBounds(new Rect(0, 0, drawable
								.getIntrinsicWidth(), drawable
								.getIntrinsicHeight()));
						tvImage.setCompoundDrawables(drawable, null, null, null);
						// Rows about the ovulation cycle open the ovulation chart; all others open
						// the biorhythm chart.
						tvImage.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialogs.clearHint(v);
								String strContent = tvImage.getText()
										.toString();
								if (strContent.startsWith(context
										.getString(R.string.m_cycle))) {
									showFragment(context, 2);
								} else {
									showFragment(context, 1);
								}
							}
						});
						if (111 == lastId)
							dialogs.activeHint(context, tvImage);
						lastId++;
					}
				}
			}
		}
		// The cell gets its earlier images back after the marks drawn above are saved, so the grid
		// keeps its own icons.
		selectedDrawables = tv.getCompoundDrawables();
		// back to the earlier picture
		tv.setCompoundDrawables(saveDrawables[0], saveDrawables[1],
				saveDrawables[2], saveDrawables[3]);
		checkNow(context);
		if (settingsFragment.bModeRemind && lastReminder != currentDate) {
			String strRemind = null;
			sqlRemindBase remindDatabase = new sqlRemindBase(context,
					"remind", null, 1);
			Remind remind = remindDatabase.findRemind("date", strDate);
			remindDatabase.close();

			if (null != remind)
				strRemind = remind.getRemind();
			if (null != strRemind && 0 < strRemind.length()) {
				boolean warning_about_menstruation_or_ovulation = false;
				// Reminders holding the estimated menstruation or ovulation text are predictions,
				// and are shown only outside pregnancy and before menopause.
				if (strRemind.contains(context.getString(R.string.menstruation)
						+ " (" + context.getString(R.string.estimate) + "): " 
						+ context.getString(R.string.after))
						|| strRemind.contains(context.getString(R.string.m_cycle)
						+ " (" + context.getString(R.string.estimate) + "): " 
						+ context.getString(R.string.after))) {
					warning_about_menstruation_or_ovulation = true;
				}
				if (!warning_about_menstruation_or_ovulation
						|| !healthFragment.isPregnancyTime(context, date, date) 
						&& (0 == settingsFragment.menopause || date < settingsFragment.menopause)) {
					TabsPager.messageAbout(context, ConceptioDeMente.getCorrectDate(date) + " "
							+ context.getString(R.string.day_info), 
							strRemind == null ? null : new SpannableStringBuilder(strRemind), 
									dialogs.getDrawable(context, R.drawable.ic_editor));
				}
			}
			lastReminder = currentDate;
		}
	}

	/**
	 * Sets the shared chart mode and date to the selected day, resets the chosen chart's range and
	 * selects its tab: 1 is biorhythm and 2 is ovulation.
	 */
	static void showFragment(Context context, int mode_graphics) {
		ConceptioDeMente.modeGraphics = mode_graphics;
		ConceptioDeMente.needDate = currentDate;
		ConceptioDeMente.reper = 0;
		if (1 == mode_graphics) {
			biorhythmFragment.start = 0;
			biorhythmFragment.end = 0;
			biorhythmFragment.getBioParameters(context, currentDate, false);
			if (TabsPager.checkTabs(context, "biorhythmFragment"))
				biorhythmFragment.reset(context);
			if (null != TabsPager.biorhythmTab)
				TabsPager.biorhythmTab.select();
		} else if (2 == mode_graphics) {
			ovulationFragment.start = 0;
			ovulationFragment.end = 0;
			if (TabsPager.checkTabs(context, "ovulationFragment"))
				ovulationFragment.reset(context);
			if (null != TabsPager.ovulationTab)
				TabsPager.ovulationTab.select();
		}
	}

	/**
	 * Asks before saving strMessage to the calendar for date; a date of 0 or less does nothing.
	 * After saving, a message with the errorCalendar text and no title is shown.
	 */
	static void aboutReminder(final Context context, String strTitle, final String strMessage,
			final int date) {
		if (0 < date) {
			// The title asks about the given date by adding the date and a question mark.
			if (null != strTitle) {
				String strDate = ConceptioDeMente.getCorrectDate(date);
				strTitle += " " + strDate + "?";
			}
			AlertDialog.Builder builder;
			builder = dialogs.dialogCrypto(context, strTitle, 
					strMessage == null ? null : new SpannableStringBuilder(strMessage), 
							dialogs.getDrawable(context, R.drawable.ic_clock));
			builder.setCancelable(false)
					.setNegativeButton(context.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// if the 'cancel', do nothing
									dialog.cancel();
								}
							})
					.setPositiveButton(context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									ConceptioDeMente.saveToConceptioCalendar(
											context, strMessage, date);
									TabsPager.messageAbout(context, null,
											new SpannableStringBuilder(context.getString(R.string.errorCalendar)),
											dialogs.getDrawable(context, R.drawable.ic_clock));
								}
							});
			AlertDialog alDialog = builder.create();
			alDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			alDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			alDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alDialog.show();
			Button button = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			button.setBackgroundResource(R.drawable.action_button_oval);
			button.setTextColor(context.getResources().getColor(
					R.color.myColorBlack));
			if (dialogs.isTablet(context))
				button.setTextSize(35);
			Button buttonNegative = alDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			buttonNegative.setBackgroundResource(R.drawable.action_button_oval);
			buttonNegative.setTextColor(context.getResources().getColor(
					R.color.myColorBlack));
			if (dialogs.isTablet(context))
				buttonNegative.setTextSize(35);
		}
	}

	/**
	 * Lists the device calendars from the platform calendar provider as id and display-name pairs,
	 * leaving out names that start with the celebrations text. It returns null when the query
	 * fails, finds no rows, or a row cannot be read.
	 */
	static ArrayList<String[]> getCalendar(Context context) {
		ArrayList<String[]> listOfCalendars = new ArrayList<String[]>();
		String[] projection = new String[] { "_id", "calendar_displayName" };

		Uri UriCalendars = Uri.parse("content://com.android.calendar/calendars");

		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(UriCalendars, projection,
					null, null, null);
		} catch (Exception e) {
			// deny access to the calendar
		}
		if (null != cur) {
			if (cur.moveToFirst()) {
				boolean moveToNext;
				do {
					try {
						String[] strCalendar = { "", "" };
						strCalendar[0] = cur.getString(cur.getColumnIndex(projection[0]));
						strCalendar[1] = cur.getString(cur.getColumnIndex(projection[1]));
						if (strCalendar[1] != null) {
							String strNameCalendar = strCalendar[1];
							if (!strNameCalendar.startsWith(context.getString(R.string.celebrations))
									&& !listOfCalendars.contains(strCalendar)) {
								listOfCalendars.add(strCalendar);
							}
						}
						moveToNext = cur.moveToNext();
					} catch (Exception e) {
						listOfCalendars = null;
						break;
					}
				} while (moveToNext);
			} else {
				listOfCalendars = null;
			}
			cur.close();
		} else {
			listOfCalendars = null;
		}
		return listOfCalendars;
	}

	/**
	 * A date is in the observation period when it lies from the first stored record up to the
	 * later of today and the last record. With no records only today qualifies. Example: records
	 * 900 to 950 and NOW 960 accept 900 to 960.
	 */
	static boolean IsDateInObservationPeriod(Context context, int date) {
		boolean inPeriod = true;
		if (null == dates || 0 >= dates.length)
			dates = ConceptioDeMente.datesFromFile(context, "today");

		if (null != dates && 0 < dates.length) {
			if (dates[0] > date
					|| Math.max(NOW, dates[dates.length - 1]) < date) {
				inPeriod = false;
			}
		} else {
			if (date != NOW)
				inPeriod = false;
		}
		return inPeriod;
	}

	/**
	 * Starts dragging the cap or heart image when it is pressed and shows a label under it naming
	 * what the drop will record.
	 */
	private class onImageTouchListener implements View.OnTouchListener {

		@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
		public boolean onTouch(View v, MotionEvent event) {
			final Context context = v.getContext();
			// Every earlier notice is removed first, so only one is ever shown.
			while (null != rl.findViewById(idTvNotice)) {
				rl.removeView(rl.findViewById(idTvNotice));
			}
			boolean result = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Class c = v.getClass();
				// A touch on the layout itself only clears the notice and starts no drag.
				if (RelativeLayout.class == c) {
					;
				} else {
					imageDropped = (ImageView) v;
					// The view's tag ("cap" or "heart") goes into the clip data as plain text.
					ClipData.Item item = new ClipData.Item((CharSequence) v
							.getTag());
					String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
					ClipData data = new ClipData(v.getTag().toString(),
							mimeTypes, item);

					View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
							imageDropped);
					v.startDrag(data, // данные, которые перемещаются
							shadowBuilder, // тень, порождающая перемещение
							v, // локальное состояние объекта
							0 // флаги, пока не используются
					);

					// add notice
					tvNotice = new TextView(context);
					tvNotice.setId(idTvNotice);
					if (cap__cap == imageDropped)
						tvNotice.setText(context.getString(R.string.menstruation));
					else
						tvNotice.setText(context.getString(R.string.last_sex));
					tvNotice.setBackgroundResource(R.drawable.text_space);
					tvNotice.setTextColor(context.getResources().getColor(
							ConceptioDeMente.textColorRegular));
					RelativeLayout.LayoutParams paramsNotice = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramsNotice.addRule(RelativeLayout.ALIGN_LEFT,
							cap__cap == imageDropped ? R.id.cap__cap : R.id.heart);
					paramsNotice.addRule(RelativeLayout.BELOW,
							cap__cap == imageDropped ? R.id.cap__cap : R.id.heart);
					tvNotice.setLayoutParams(paramsNotice);
					rl.addView(tvNotice);

					result = true;
				}
			}
			return result;
		}
	}

}
