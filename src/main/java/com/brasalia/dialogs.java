/*
 * Static helpers that build the app's themed alert dialogs, list popups and hint animations, plus
 * small display, network, notification and bitmap utilities. dialogCrypto and dialogSpan create
 * non-cancelable AlertDialog builders with inflated title and message views; singleChoice and
 * multiChoice add styled list adapters on top of dialogCrypto, and dialogNotes builds a full note
 * editor on it. unwrap finds the Activity behind a themed context, and inflation, window metrics
 * and isTablet depend on it. State shared across calls sits in static fields: strTextSave carries
 * unsaved note text between dialogNotes reopenings, keyboardView and keyboardAlert hold the
 * keyboard that onAddInsDateTouchListener reuses, and times counts hint animation restarts.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Work with dialogs.
 */
public class dialogs {

	static Button cntrlButton = null;
	/**
	 * Keyboard view and its controller, set by each dialogNotes call that has an Activity;
	 * onAddInsDateTouchListener reuses this view and builds a controller with the date layout only
	 * when none exists yet.
	 */
	private static KeyboardView keyboardView = null;
	private static cryptoKeyboard keyboardAlert = null;
	/**
	 * Item listener with an empty body, so any click routed through it has no effect.
	 */
	static AdapterView.OnItemClickListener singleChoiceListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(  
                AdapterView<?> p,  
                    View view,  
                    int position,  
                    long id)  {
		}
	};
	/**
	 * Note text carried from a cancelled dialogNotes into the dialog it reopens; while null, the
	 * editor starts from the target field's text instead.
	 */
	static String strTextSave = null;
	/**
	 * setView appends a formatted date to its error text only when its choice argument equals this
	 * value.
	 */
	static int multi_choice = 1;

	/**
	 * Builds the base dialog through dialogCrypto, turning a non-null message into a span, then
	 * attaches the icon list adapter with a null click listener, so the caller must wire item
	 * handling itself.
	 */
	static AlertDialog.Builder singleChoice(Context context, String[] items,
			Drawable[] images, String strTitle, String strMessage) {
		AlertDialog.Builder builder = null;

		builder = dialogCrypto(context, strTitle,
				strMessage == null ? null
						: new SpannableStringBuilder(strMessage), null);

		CustomSingleChoiceAdapter adapter = new CustomSingleChoiceAdapter(
				context, items, images);
		builder.setAdapter(adapter, null);
		return builder;
	}

	/**
	 * Same flow as singleChoice, but the list rows use the multiple-choice layout and check-box
	 * drawable and carry no icons.
	 */
	static AlertDialog.Builder multiChoice(Context context, String[] items,
			String strTitle, String strMessage) {
		AlertDialog.Builder builder = null;

		builder = dialogCrypto(context, strTitle,
				strMessage == null ? null
						: new SpannableStringBuilder(strMessage), null);

		CustomMultiAdapter adapter = new CustomMultiAdapter(context, items);
		builder.setAdapter(adapter, null);
		return builder;
	}

	/**
	 * Restyles each row produced by the single_choice_item layout: text appearance, radio-button
	 * check mark and an optional leading icon.
	 */
	static class CustomSingleChoiceAdapter extends ArrayAdapter<String> {

		private static Context context;
		private Drawable[] images;

		public CustomSingleChoiceAdapter(Context context, String[] data,
				Drawable images[]) {
			super(context, R.layout.single_choice_item, data);
			CustomSingleChoiceAdapter.context = context;
			this.images = images;
		}

		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			if (v instanceof CheckedTextView) {
				CheckedTextView checkedView = (CheckedTextView) v;
				TextViewCompat.setTextAppearance(checkedView, R.style.additionalText);
				
				checkedView.setCheckMarkDrawable(R.drawable.radiobutton_design);

				// The icon array may be shorter than the item list or null; rows past its end
				// simply get no icon.
				if (images != null && position < images.length) {
					// From API 17 the icon goes on the start side so it follows right-to-left
					// layouts; older versions can only place it on the left.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						checkedView.setCompoundDrawablesRelativeWithIntrinsicBounds(
								images[position], null, null, null);
					} else {
						checkedView.setCompoundDrawablesWithIntrinsicBounds(
								images[position], null, null, null);
					}
			
				}

				// 6 * 2 gives 12 dp between icon and text; on a screen with density 2.0 that
				// becomes 24 px.
				checkedView.setCompoundDrawablePadding((int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6 * 2,
								getContext().getResources().getDisplayMetrics()));
			}
			return v;
		}
	}

	/**
	 * Restyles rows from the multiple_choice_item layout with the shared text appearance and a
	 * check-box check mark.
	 */
	static class CustomMultiAdapter extends ArrayAdapter<String> {

		private static Context context;

		public CustomMultiAdapter(Context ctx, String[] data) {
			super(ctx, R.layout.multiple_choice_item, data);
			context = ctx;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			if (v instanceof CheckedTextView) {
				CheckedTextView checkedView = (CheckedTextView) v;
				TextViewCompat.setTextAppearance(checkedView, R.style.additionalText);
				checkedView.setCheckMarkDrawable(R.drawable.check_box_design);
			}
			return v;
		}
	}
	static final String csv_extension = "csv", txt_extension = "txt", arch_extension = "arh",zip_extension = "zip";
	static final char sep = '¸';
	static final String csv_file = "generalData",FILE_ARCHIVING = "archiving_", ZIP_FILE = "zip_archiving_", FILE_ARCHIVING_PATH = "/BrasaLia/";
	static final String [] FILES_FOR_ARCHIVING = {"settings", "remind", "today"};
	static final int BUFFER = 1024;
	
	/**
	 * Span that hands a click to an arbitrary listener instead of opening a URL, so code can react
	 * to taps on styled text.
	 */
	static class InternalURLSpan extends ClickableSpan {

		View.OnClickListener mListener;

		public InternalURLSpan(View.OnClickListener listener) {
			this.mListener = listener;
		}

		@Override
		public void onClick(View widget) {
			this.mListener.onClick(widget);
		}
	}

	/**
	 * Peels ContextThemeWrapper layers until an Activity appears. Callers need a context that is
	 * an Activity or wraps one this way; a null context stops the loop and comes back as null.
	 */
	static Activity unwrap(Context context) {
		while (!(context instanceof Activity) && context instanceof ContextThemeWrapper)
			context = ((ContextThemeWrapper) context).getBaseContext();

		return (Activity) context;
	}

	/**
	 * Builds a non-cancelable builder under the QuoAlert theme. The title is inflated from
	 * alert_title only when it is non-empty and an Activity was found; the message reuses the same
	 * layout, scrolls inside its TextView and shows the optional drawable to the right of the
	 * text.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	static AlertDialog.Builder dialogCrypto(Context context, String strTitle,
			SpannableStringBuilder strMessage, Drawable drawable) {
		AlertDialog.Builder builder = null;
		
		ContextThemeWrapper ctw = new ContextThemeWrapper( context, R.style.QuoAlert);
		Activity act = unwrap(context);
		LayoutInflater inflater = null;

		builder = new AlertDialog.Builder(ctw);

		if (strTitle != null && strTitle.length() > 0 && act != null) {
			inflater = act.getLayoutInflater();

			View viewTitleAlert = inflater.inflate(R.layout.alert_title, null);
			TextView tvTitle = (TextView) viewTitleAlert.findViewById(R.id.title);
			tvTitle.setText(strTitle);
			TextViewCompat.setTextAppearance(tvTitle, R.style.actionBarTitle);
			builder.setCustomTitle(viewTitleAlert);
		}

		// The message path reuses the inflater from the title step when there was one and
		// otherwise fetches it from the Activity here, so it relies on act being non-null.
		if (strMessage != null && strMessage.length() > 0) {
			if (inflater == null) {
				inflater = act.getLayoutInflater();
			}
			View viewMessageAlert = inflater.inflate(R.layout.alert_title, null);
			TextView tv = (TextView) viewMessageAlert.findViewById(R.id.title);
			tv.setText(strMessage);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,
					null);
			tv.setMovementMethod(new ScrollingMovementMethod());

			TextViewCompat.setTextAppearance(tv, R.style.additionalText);
			
			viewMessageAlert
					.setBackgroundResource(R.drawable.text_allert);
			builder.setView(viewMessageAlert);
		}
		// Set last so the dialog cannot be dismissed by back press or outside touch; every exit
		// goes through its buttons.
		builder.setCancelable(false);
		
		return builder;
	}

	/**
	 * Same construction as dialogCrypto but accepts styled spans for both title and message and
	 * draws no side image.
	 */
	@SuppressLint("InflateParams")
	public static AlertDialog.Builder dialogSpan(Context context, SpannableStringBuilder strTitle, SpannableStringBuilder strMessage) {
		AlertDialog.Builder builder = null;
		
		ContextThemeWrapper ctw = new ContextThemeWrapper( context, R.style.QuoAlert);
		Activity act = unwrap(context);
		LayoutInflater inflater = null;
		
		builder = new AlertDialog.Builder(ctw);

		if (strTitle != null && strTitle.length() > 0 && act != null) {
			inflater = act.getLayoutInflater();
			
			View viewTitleAlert = inflater.inflate(R.layout.alert_title, null);
			TextView tvTitle = (TextView) viewTitleAlert.findViewById(R.id.title);
			tvTitle.setText(strTitle);
			TextViewCompat.setTextAppearance(tvTitle, R.style.actionBarTitle);
			builder.setCustomTitle(viewTitleAlert);
		}

		if (strMessage != null && strMessage.length() > 0) {
			if (inflater == null) {
				inflater = act.getLayoutInflater();
			}
			
			View viewMessageAlert = inflater.inflate(R.layout.alert_title, null);
			TextView tv = (TextView) viewMessageAlert.findViewById(R.id.title);
			tv.setText(strMessage);
		
			tv.setMovementMethod(new ScrollingMovementMethod());

			TextViewCompat.setTextAppearance(tv, R.style.additionalText);
			
			viewMessageAlert.setBackgroundResource(R.drawable.text_allert);
			
			builder.setView(viewMessageAlert);
		}
		builder.setCancelable(false);
		
		return builder;
	}

	/**
	 * Builds a popup of tappable text rows from the given strings; tapping a row fills the anchor
	 * view, which must be an EditText, with that row's text. Returns null when the view or list is
	 * null or nothing non-blank remains.
	 */
	static PopupWindow showCompleteList(Context context, View view, ArrayList<String> stringMenu) {
		PopupWindow popUp = null;
		LinearLayout layoutOfCryptoPopup;
		int i;
		String menuString;
		
		if (view != null && stringMenu != null) {
			// Removes empty, null and single-space entries from the caller's list in place; i--
			// re-checks the slot that shifted down. For ["a", "", " ", "b"], index 1 removes "",
			// index 1 then removes " ", leaving ["a", "b"].
			for (i = 0; i < stringMenu.size(); i++) {
				menuString = stringMenu.get(i);
				if (menuString == null || menuString.length() <= 0 || menuString.equals(" ")) {
					stringMenu.remove(i);
					i--;
				}
			}
			
			if (stringMenu != null && !stringMenu.isEmpty()) {
				final EditText editText = (EditText)view;
				final Context tContext = context;
				ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, R.style.QuoPopup);
				
				layoutOfCryptoPopup = new LinearLayout(contextWrapper);
				// Tablets lay the choices out in a row, phones in a column; see isTablet.
				layoutOfCryptoPopup.setOrientation(isTablet(context) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
				
				// The PopupMenu only serves as a menu holder: items are added to it, read back as
				// TextViews, and then cleared, so it is never shown.
				PopupMenu popupMenu = new PopupMenu(context, view);
				
				for (String str: stringMenu) {
					popupMenu.getMenu().add(str);
				}
				
				i = 0;
				final PopupMenu popupMenuForTraversing = popupMenu;
				while (i < popupMenuForTraversing.getMenu().size()) {
					MenuItem item = popupMenuForTraversing.getMenu().getItem(i);
					int idItem = item.getItemId();
					final String strTitle = item.getTitle().toString();
					
					TextView tView = new TextView(contextWrapper);
					tView.setId(idItem);
					tView.setText(strTitle);
					tView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Each tap gives a 50 ms vibration and a half-volume key click before
							// writing the chosen text into the field.
							AudioManager am = (AudioManager) tContext.getSystemService(Context.AUDIO_SERVICE);	
							Vibrator vibr = (Vibrator)tContext.getSystemService(Context.VIBRATOR_SERVICE);
								
							vibr.vibrate(50);
							am.playSoundEffect(AudioManager.FX_KEY_CLICK,(float) 0.5);	
						
							editText.setText(strTitle);	
						}
					});
					i++;
					layoutOfCryptoPopup.addView(tView);
				}
				
				popupMenuForTraversing.getMenu().clear();
				
				// The caller still has to display the returned window; this method only builds it.
				popUp = new PopupWindow(layoutOfCryptoPopup, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
				popUp.setContentView(layoutOfCryptoPopup);
			}
		}
		
		return popUp;
	}
	
	/**
	 * Parses the HTML and covers the whole text with one InternalURLSpan, so a tap anywhere opens
	 * the first link found in it.
	 */
	static SpannableString addLink(final Context context, String strHtml) {
    	SpannableString span = new SpannableString(Html.fromHtml(strHtml));
    	final SpannableString span1 = span;
    	
    	span.setSpan(new InternalURLSpan(new View.OnClickListener() {
			@Override
			public void onClick(View widget) {
				 // Only the first URLSpan is used; with no links in the text a tap does nothing.
				 URLSpan[] urls = span1.getSpans(0, span1.length(), URLSpan.class);
				
				 if (urls.length > 0) {
					 // postView receives the link under the "mail" extra, together with a dontAdd
					 // flag set to true.
					 Intent intentLink = new Intent(context, postView.class);
		                
					 intentLink.putExtra("mail", urls[0].getURL());
					 intentLink.putExtra("dontAdd", true);
		                
					 context.startActivity(intentLink);
				}
			}
		}), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
    	return span;
    }
	
	/**
	 * Treats a screen as a tablet when its physical diagonal is at least 6 inches, worked out from
	 * pixel counts and per-axis dpi. Any failure, including a context with no Activity, yields
	 * false.
	 */
	static boolean isTablet(Context context) {
    	boolean bTablet = false;
    	
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			unwrap(context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Example: 1080 px at 400 dpi is 2.7 in and 1920 px at 400 dpi is 4.8 in; the diagonal
			// is about 5.5 in, below 6, so a phone.
			float screenWidth  = metrics.widthPixels / metrics.xdpi;
			float screenHeight = metrics.heightPixels / metrics.ydpi;

			if (Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2)) >= 6) {
				bTablet = true;
			}
		} catch (Throwable e) {
		}
		
		return bTablet;
	}

	/**
	 * True only when an active network exists and reports itself both available and connected; a
	 * missing service or any thrown error gives false.
	 */
	static boolean isNetworkConnectionEnabled(Context context) {
		boolean bNetwork = false;
		
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
						
			if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
				bNetwork = true;
			}
		} catch (Throwable e) {
		}
		return bNetwork;
	}
	
	/**
	 * Only DIALOG_FREE is handled: a translucent, untitled, non-cancelable dialog showing the
	 * spinner layout. Any other id returns null.
	 */
	static Dialog onCreateDialog(Context context, int id) {
		Dialog dialog = null;
	    switch(id) {
	        case DIALOG_FREE:
	            // Create program busy dialog
	        	dialog = new Dialog(context, android.R.style.Theme_Translucent);
	            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            dialog.setContentView(R.layout.spinner);
	            dialog.setCancelable(false);
	            break;
	    }
	    
	    return dialog;
	}

	/**
	 * Id accepted by onCreateDialog for the busy spinner.
	 */
	final static int DIALOG_FREE = 0;
	
	/**
	 * Shows a note editor for editText and, on save, hands the text and date to
	 * ConceptioDeMente.saveToConceptioCalendar. Cancel either clears the field or, when the text
	 * was edited, reopens this dialog with the changesAreExist title, holding the edit in
	 * strTextSave.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	static void dialogNotes(final Context context, String strTitle, final EditText editText, final int date) {
		int nHeight, nWidth;
		Activity act = unwrap(context);
		final EditText etNotes = new EditText(context);
		
		etNotes.setBackground(context.getResources().getDrawable(R.drawable.edit_text));
		// Tablets get a taller field and 35 sp text; the save and cancel buttons below are
		// enlarged the same way.
		if (isTablet(context)) {
			etNotes.setHeight(60);
			etNotes.setTextSize(35);
		}
		
		// A reopened dialog starts from the edit kept in strTextSave; a first open starts from the
		// target field.
		if (strTextSave != null) {
			etNotes.setText(strTextSave);
		} else {
			etNotes.setText(editText.getText().toString());
			strTextSave = null;
		}
		
		etNotes.setGravity(Gravity.TOP);
		etNotes.setBackgroundResource(R.drawable.text_allert);
		TextViewCompat.setTextAppearance(etNotes, R.style.additionalText);
		etNotes.setMinLines(3);
		etNotes.setMaxLines(20); 
		etNotes.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		etNotes.setVerticalScrollBarEnabled(true);
		etNotes.setMovementMethod(new ScrollingMovementMethod());
		
		etNotes.setSingleLine(false);
		
		// Asks the system keyboard to stay hidden, since input goes through the in-dialog keyboard
		// built below.
		InputMethodManager mInputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(etNotes.getWindowToken(), 0);
        
		etNotes.setId(1);
		
		AlertDialog.Builder builder;
		// The leading newline is added only for display; the cancel handler compares against the
		// raw title.
		builder = dialogCrypto(context, "\n" + strTitle, null, null);
	
		builder.setCancelable(false);
		builder.setNegativeButton(context.getString(R.string.cancel),	 	       
    		new DialogInterface.OnClickListener() {
        	@Override
	        public void onClick(DialogInterface dialog, int which) {
        		// Reading etNotes after cancel still works because the view object keeps its text
        		// after the dialog closes.
        		dialog.cancel();
        		
        		String strNotes = etNotes.getText().toString();
        		// Reopens with the changesAreExist title only while the edited text differs from
        		// the field, and this dialog is not already that one. Otherwise cancel clears the
        		// field. The raw title is compared, which is why the recursive call passes it
        		// without the leading newline.
        		if (!strNotes.equals(editText.getText().toString()) && !strTitle.equals(context.getString(R.string.changesAreExist))) {
        			strTextSave = strNotes;
        			dialogNotes(context, context.getString(R.string.changesAreExist), editText, date);
        		} else {
        			editText.setText("");
        		}
	        }
        })
        .setNeutralButton(context.getString(R.string.save),	      
    		new DialogInterface.OnClickListener() {
        	@SuppressLint({ "NewApi", "HandlerLeak" })
			@Override
	        public void onClick(DialogInterface dialog, int which) {
        		dialog.cancel();

        		String strNotes = etNotes.getText().toString();
 
        		// Empty text is not saved, but the field and strTextSave are reset either way.
        		if (strNotes.length() > 0) {
        			ConceptioDeMente.saveToConceptioCalendar(context, strNotes, date);
        		}
	        	
        		editText.setText("");
        		strTextSave = null;
	       }
        });
		
			
		// Without an Activity no keyboard is inflated, and the previous keyboardView, if any, is
		// still the one added to the layout below.
		if (act != null) {
			keyboardView = (KeyboardView)act.getLayoutInflater().inflate(R.layout.keyboard, null);
			alertKeyboard aKeyboard = new alertKeyboard();
								
			// The controller is registered for the note field and shown at once so typing can
			// start immediately.
			keyboardAlert = aKeyboard.editViewKeyboard(null, etNotes, keyboardView, alertKeyboard.iText);
			if (keyboardAlert != null) {
				keyboardAlert.registerEditText(R.id.keyboard, etNotes);
				keyboardAlert.showKeyboard(etNotes);
			}
		}
	
		LinearLayout lInsert = new LinearLayout(context);
		lInsert.setOrientation(LinearLayout.VERTICAL);
		
		// The container takes focus first and the field gives it up, so the field does not open
		// with focus.
		lInsert.setFocusable(true);
		lInsert.setFocusableInTouchMode(true);
		lInsert.requestFocus();
		lInsert.addView(etNotes);
		
		etNotes.clearFocus();

		if(keyboardView != null) {
			lInsert.addView(keyboardView);		
		}
		
		builder.setView(lInsert);
		
		final AlertDialog alDialog = builder.create();
		alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		alDialog.show();
		
		// Phones in portrait stretch the dialog to the whole display size; tablets and landscape
		// keep the default dialog size.
		if (!isTablet(context) && Configuration.ORIENTATION_LANDSCAPE != context.getResources().getConfiguration().orientation) {
		    nWidth = unwrap(context).getWindowManager().getDefaultDisplay().getWidth();
		    nHeight = unwrap(context).getWindowManager().getDefaultDisplay().getHeight();
		    alDialog.getWindow().setLayout(nWidth, nHeight);
		}
		
		
		// Buttons are styled only after show(), once the dialog has created them.
		Button buttonNeutral = alDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		buttonNeutral.setTextColor(context.getResources().getColor(R.color.myColorBlack));
		buttonNeutral.setBackgroundResource(R.drawable.action_button_oval);
		if (isTablet(context)) {
			buttonNeutral.setTextSize(35);
		}
		
		Button buttonNegative = alDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		buttonNegative.setTextColor(context.getResources().getColor(R.color.myColorBlack));
		buttonNegative.setBackgroundResource(R.drawable.action_button_oval);
		if (isTablet(context)) {
			buttonNegative.setTextSize(35);
		}
		
		buttonNeutral.requestFocus();
	}
	
	/**
	 * On touch-down over an EditText, shows the shared in-app keyboard with the date layout for
	 * that field and puts the cursor at the end of its text.
	 */
	static class onAddInsDateTouchListener implements View.OnTouchListener {
        
		@SuppressLint("ClickableViewAccessibility")
		@Override
        public boolean onTouch(View v, MotionEvent event) {
        	boolean bResult = false;
      	
        	EditText et = (EditText)v;
        	if (et != null) {
        		// The field is given a fresh instance of this listener on every touch.
        		et.setOnTouchListener(new onAddInsDateTouchListener());

        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			// The date keyboard is created only when no controller exists yet, reusing the
        			// keyboardView left by dialogNotes.
        			if (dialogs.keyboardAlert == null) {
        				dialogs.keyboardAlert = new cryptoKeyboard (null, dialogs.keyboardView, R.xml.date);	
        			}
        			
        			if (dialogs.keyboardAlert != null) {
        				dialogs.keyboardAlert.registerEditText(-1, et);
        				dialogs.keyboardAlert.showKeyboard(et);
        				et.setSelection(et.getText().toString().length());
        				et.setCursorVisible(true);

        			}
        			
        			// Only ACTION_DOWN is consumed; moves and lifts return false.
        			bResult = true;
        		}
        	}
        	
        	return bResult;
        }
    }
	
	/**
	 * Builds a title view whose text is the optional insert followed by the error in red, for
	 * example "Insert Error 12.05"; with no error it shows only the insert, and with neither it
	 * shows nothing.
	 */
	@SuppressLint("InflateParams")
	static View setView (Context context, String error, int choice, String strInsert, int BD)  {

		View view = unwrap(context).getLayoutInflater().inflate(R.layout.alert_title, null);
		SpannableStringBuilder sb = null;
		
		if (error != null && error.length() > 0) {
			SpannableStringBuilder strSpan = new SpannableStringBuilder();
			sb = new SpannableStringBuilder(error);

			sb.setSpan(new ForegroundColorSpan(Color.RED), 0, error.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			
			// The date is added only for the multi_choice case and only when BD is positive and
			// greater than calendarFragment.NOW; otherwise date becomes 0 and is skipped.
			if (multi_choice == choice && BD > 0) {
				int date = BD > calendarFragment.NOW ? BD : 0;
				
				if (date != 0) {
					sb.append(" " + ConceptioDeMente.getCorrectDate(date));
				}
			}
			
			if (strInsert != null) {
				strSpan.append(strInsert + " ");
			}
			
			strSpan.append(sb);
			sb = strSpan;
		} else if (strInsert != null) {
			sb = new SpannableStringBuilder (strInsert);
		}
		
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(sb);
		
		return view;
	}
	
	
	/**
	 * Shows "<- " then the month name directly followed by the year and " ->", with arrow icons on
	 * both sides.
	 */
	static void setTitleCalendar(Context context, TextView title, Calendar calendar) {
		
		// Relies on the twelve month strings having consecutive resource ids starting at jan, so
		// MONTH 2 reads jan + 2.
		String month = context.getString(R.string.jan + calendar.get(Calendar.MONTH));
		month = "<- " + month;
		month += calendar.get(Calendar.YEAR) + " ->";
		
		title.setText(month);
		title.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.small_arrow_down), null, context.getResources().getDrawable(R.drawable.small_arrow_up), null);
	}
	
	/**
	 * Inflates the group layout and wires its close button to remove it from parentView; the
	 * caller must add the returned view to that same parent.
	 */
	static View getRadioGroup (Context context, final ViewGroup parentView) {
		final View dialogView = View.inflate(context, R.layout.group, null);
	
		ImageButton ibClose = (ImageButton)dialogView.findViewById(R.id.close);
		
		ibClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentView.removeView(dialogView);
			}
		});

		return dialogView;
	}
	
	static int times = 0;
	
	/**
	 * One 1-second pulse: fade in over 0-500 ms with deceleration, then fade out over 500-1000 ms
	 * with acceleration.
	 */
	static Animation fadeAnimation() {
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator()); 
		fadeIn.setDuration(500);

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator()); 
		fadeOut.setStartOffset(500);
		fadeOut.setDuration(500);

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		
		return animation;
	}
	
	/**
	 * Plays the default notification sound; any failure, such as no ringtone being available, is
	 * ignored.
	 */
	static void Beep(Context context) {
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, notification);
			r.play();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Places a pulsing hint image below viewForHint and aligned with its right edge, in a parent
	 * that must be a RelativeLayout, and records it in TabsPager.hintView. Returns null for a null
	 * anchor.
	 */
	static ImageView activeHint(Context context, final View viewForHint) {
		ImageView hint = null;
		
		if (viewForHint == null) {
			
		} else {
			final ViewGroup viewGroup = (ViewGroup)viewForHint.getParent();
			
			// Only one hint is kept on screen: the previous one is removed from this parent before
			// the new one is added.
			if (TabsPager.hintView != null) {
				viewGroup.removeView(TabsPager.hintView);
			}
			
			hint = new ImageView(context);
			hint.setClickable(true);
			hint.setBackgroundResource(R.drawable.ic_hint);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, viewForHint.getId());
			params.setMargins(0, 10, 0, 0);
			params.addRule(RelativeLayout.ALIGN_RIGHT, viewForHint.getId());

			viewGroup.addView(hint, params);

			final ImageView hintImage = hint;
			final Animation animation = dialogs.fadeAnimation();
			
			// Tapping the hint stops the animation, detaches the listener so no restart follows,
			// and removes the image.
			hint.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					animation.cancel();
					animation.setAnimationListener(null);
					viewGroup.removeView(hintImage);
				}
			});
			
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.RESTART);
			
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				
				}
				
				// Each time an animation ends, a new pulse starts and the static times counter
				// goes up; once it reaches 15 the hint is hidden. The counter is shared across all
				// hints.
				@Override
				public void onAnimationEnd(Animation arg0) {
					Animation temp_animation = dialogs.fadeAnimation();
				
					temp_animation.setAnimationListener(this);

					if (15 <= dialogs.times) {
						temp_animation.cancel();
						hintImage.setVisibility(View.GONE);
					} else {
						dialogs.times++;
						hintImage.startAnimation(temp_animation);
					}
				}
				});
			
			hint.startAnimation(animation);
			TabsPager.hintView = hint;
		}
		
		return hint;
	}

	/**
	 * Removes the current hint from viewForHint's parent, if it has one; TabsPager.hintView keeps
	 * its reference.
	 */
	static void clearHint(View viewForHint) {
		if (TabsPager.hintView != null) {
			ViewGroup viewGroup = (ViewGroup)viewForHint.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(TabsPager.hintView);
			}
		}
	}
	
	/**
	 * On API 23 and above, animates the change over 2 s: showing slides in from the bottom with a
	 * fade, hiding slides toward the top. Older versions switch visibility at once.
	 */
	@SuppressLint("NewApi")
	static void setVisibilityFor(View view, int flag) {
		
		if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
			TransitionSet set = new TransitionSet()
		      .addTransition(new Slide(flag == View.VISIBLE ? Gravity.BOTTOM : Gravity.TOP))
		      .addTransition(new android.transition.Fade())
		      .setDuration(2000)
		      .setInterpolator(flag == View.VISIBLE ? new LinearOutSlowInInterpolator() : new FastOutLinearInInterpolator());
			TransitionManager.beginDelayedTransition((ViewGroup)view.getParent(), set);
		}
		
		view.setVisibility(flag);
	
	}

	/**
	 * Picks the color lookup that exists on each API level; before API 23 the theme-free resources
	 * call is used.
	 */
	@SuppressLint("NewApi")
	static void setBackgroundColor (Context context, View view, int id_color) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			view.setBackgroundColor(context.getResources().getColor(id_color));
		} else {
			view.setBackgroundColor(context.getColor(id_color));
		}
	}
	
	/**
	 * Before API 23 the drawable is fetched through getDrawable below and set directly; later
	 * versions set it by resource id.
	 */
	@SuppressLint("NewApi")
	static void setBackgroundDrawable (Context context, View view, int id_drawable) {
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			view.setBackgroundDrawable(getDrawable(context, id_drawable));
		} else {
			view.setBackgroundResource(id_drawable);
		}
	}
	
	@SuppressLint("NewApi")
	static Drawable getDrawable (Context context, int id_drawable) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? context.getResources().getDrawable(id_drawable) : context.getDrawable(id_drawable);
	}
	
	/**
	 * True only when Play services report SUCCESS; any other status, such as an update being
	 * required, counts as unavailable.
	 */
	static boolean isGooglePlayServicesAvailable(Context context) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
	    int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
	    return status == ConnectionResult.SUCCESS;
	}
	
	/**
	 * Mirrors a bitmap by building a source-coordinate map and passing it to offsetFilterAbs. With
	 * width 4 and bHorz set, output column 0 reads source column 3 and column 3 reads column 0.
	 */
	static Bitmap Flip(Bitmap src , boolean bHorz, boolean bVert) {
        final int width = src.getWidth();
        final int height = src.getHeight();
        final Point[][] pts = new Point[width][height];
        for (int x=0; x<width; x++) {
            for (int y=0; y<height; y++) {
                pts[x][y] = new Point();
                pts[x][y].x = x; pts[x][y].y = y;
            }
        }
        for (int x=0; x<width; x++) {
            for (int y=0; y<height; y++) {
                pts[x][y].x = bHorz ? (width - (x+1)) : x;
                pts[x][y].y = bVert ? (height - (y+1)) : y;
            }
        }
        return offsetFilterAbs(src, pts);
    }
	
    /**
     * Copies src to a mutable ARGB_8888 bitmap, then sets each output pixel (x, y) from src at
     * offset[x][y]. The offset array must be indexed [x][y] and cover the full width and height.
     */
    static Bitmap offsetFilterAbs(Bitmap src, Point[][] offset) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);

        final int nWidth = out.getWidth();
        final int nHeight = out.getHeight();

        for (int y=0; y<nHeight; y++) {
            int yOffset, xOffset;

            for (int x=0; x<nWidth; x++) {
                xOffset = offset[x][y].x;
                yOffset = offset[x][y].y;

                // Source coordinates outside the bitmap leave the copied pixel unchanged, and any
                // error while copying a pixel is swallowed.
                if (yOffset >= 0 && nHeight > yOffset) {
                    if (xOffset >= 0 && nWidth > xOffset) {
                        try {
                            out.setPixel(x, y, src.getPixel(xOffset, yOffset));
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }

        return out;
    }

/**
 * Returns a BitmapDrawable's own bitmap directly; any other drawable is drawn onto a new ARGB_8888
 * bitmap. A null drawable returns null.
 */
static Bitmap drawableToBitmap(Drawable drawable) {
        
        Bitmap bitmap = null;
        
        if (drawable != null) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        // Both branches compute the same size: the bounds when non-empty, else the intrinsic size,
        // else 1 px on that axis, so a plain color drawable with no size gives a 1x1 bitmap.
        if(drawable.getBounds().isEmpty()) {
            bitmap = Bitmap.createBitmap(!(drawable.getBounds().isEmpty()) ? drawable.getBounds().width() : drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1, 
            !(drawable.getBounds().isEmpty()) ? drawable.getBounds().height() : drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(!(drawable.getBounds().isEmpty()) ? drawable.getBounds().width() : drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1, 
            !(drawable.getBounds().isEmpty()) ? drawable.getBounds().height() : drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are overwritten to fill the canvas before drawing, and it keeps
        // these new bounds afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        }

        return bitmap;
    }
} //dialogs
