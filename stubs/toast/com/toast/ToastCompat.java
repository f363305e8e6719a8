/*
 * Stand-in for the outside library class com.toast.ToastCompat, which no served package holds
 * under this name. It is a Toast that hands every call MyToast makes on to the base toast it wraps.
 */
package com.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastCompat extends Toast {

	private final Toast baseToast;

	public ToastCompat(Context context, Toast base) {
		super(context);
		baseToast = base;
	}

	@Override
	public void setView(View view) {
		baseToast.setView(view);
	}

	@Override
	public void setDuration(int duration) {
		baseToast.setDuration(duration);
	}

	@Override
	public void setGravity(int gravity, int xOffset, int yOffset) {
		baseToast.setGravity(gravity, xOffset, yOffset);
	}

	@Override
	public void show() {
		baseToast.show();
	}
}
