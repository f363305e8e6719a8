/*
 * Uses a View subclass only to carry a message, stored as its content description, and to show
 * that text in a custom toast. Each MakeToast builds a LinearLayout holding a TextView, both
 * themed with QuoPopup, and wraps a plain Toast in ToastCompat. MakeToast(View) places the toast
 * at the given view's position in its window. MakeToast() leaves placement to the default. Nothing
 * is shown when the context is null or the message is empty.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.toast.ToastCompat;

public class MyToast extends View {

	private Context MyContext;
	private String strDescription;
	private int duration = Toast.LENGTH_SHORT;

	public MyToast(@NonNull final Context context, AttributeSet attr, final String message) throws WindowManager.BadTokenException{
		super(context, attr);
		MyContext = context;
		this.setContentDescription(message);
		// The message is read back from the content description, so strDescription holds its
		// String form; both MakeToast methods call length() on it.
		strDescription = this.getContentDescription().toString();
	}

	public MyToast(@NonNull final Context context, final String message) throws WindowManager.BadTokenException{
		super(context);
		MyContext = context;
		this.setContentDescription(message);
		strDescription = this.getContentDescription().toString();
	}

	public MyToast(@NonNull final Context context, final String message, int Duration) throws WindowManager.BadTokenException{
		super(context);
		MyContext = context;
		this.setContentDescription(message);
		strDescription = this.getContentDescription().toString();
		// A positive Duration replaces the default LENGTH_SHORT and is also passed to wait, so the
		// constructing thread waits on this object for up to that many milliseconds. With
		// Toast.LENGTH_LONG, whose value is 1, the wait lasts at most 1 ms. Any exception from the
		// wait is swallowed.
		if (0 < Duration) {
			this.duration = Duration;
			try {synchronized (this) {this.wait(duration);}} catch (Exception e) {}
		}
	}

	/**
	 * 
	 * @param view over which the tooltip is to be displayed
	 */
	@SuppressLint("ResourceAsColor")
	public void MakeToast(View view) throws WindowManager.BadTokenException {
		if (null != MyContext){
			int[] pos = new int[2];
			// pos receives the view's x and y within its window, and these become the toast's
			// offsets from the top-left corner.
			view.getLocationInWindow(pos);
			if (strDescription.length() > 0) {
				LinearLayout toastView = new LinearLayout(new ContextThemeWrapper(this.MyContext, R.style.QuoPopup));
				TextView textViewToast = new TextView(new ContextThemeWrapper(this.MyContext, R.style.QuoPopup));
				textViewToast.setText(strDescription);
				toastView.addView(textViewToast);
				Toast toastBase = new Toast(this.MyContext);
				// The plain Toast is handed to ToastCompat, and the wrapper is what gets
				// configured and shown.
				Toast toast = new ToastCompat(this.MyContext, toastBase);
				try {
					toast.setView(toastView);
					toast.setDuration(duration);
					toast.setGravity(Gravity.TOP | Gravity.LEFT, pos[0], pos[1]);
					
					toast.show();
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the same toast as MakeToast(View) but skips setGravity, so no position is set.
	 */
	public void MakeToast() throws WindowManager.BadTokenException {
		if ((null != this.MyContext) && (0 < strDescription.length())){
			LinearLayout toastView = new LinearLayout(new ContextThemeWrapper(this.MyContext, R.style.QuoPopup));
			TextView textViewToast = new TextView(new ContextThemeWrapper(this.MyContext, R.style.QuoPopup));
			textViewToast.setText(strDescription);
			toastView.addView(textViewToast);
			Toast toastBase = new Toast(this.MyContext);
			Toast toast = new ToastCompat(this.MyContext, toastBase);
			try {
				toast.setView(toastView);
				toast.setDuration(duration);
				toast.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
		}
	}

}
