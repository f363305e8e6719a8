/*
 * Builds TabsPager through Robolectric and prints each action bar tab by the text of its custom
 * view. It then prints the texts of the page shown, depth-first, and draws the decor view into an
 * ARGB bitmap. Native graphics mode makes that drawing produce real pixels for the PNG.
 */
package com.brasalia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): builds TabsPager as the device would start it, prints the tabs and
 * the texts of the page shown, and writes a picture of the window to target/TabsPager.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// setup runs the activity through create, start and resume, so the views are laid out
		// before they are read and drawn.
		TabsPager activity = Robolectric.buildActivity(TabsPager.class).setup().get();
		ActionBar actionBar = activity.getSupportActionBar();
		StringBuilder tabs = new StringBuilder("Tabs:");
		for (int i = 0; i < actionBar.getTabCount(); i++)
			tabs.append(" [").append(((TextView) actionBar.getTabAt(i).getCustomView()).getText()).append(']');
		System.out.println(tabs);
		System.out.println("Page shown: " + TabsPager.currentFragment.getClass().getSimpleName());
		printTexts(TabsPager.currentFragment.getView());

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the size the decor view got from layout.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/TabsPager.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window picture: target/TabsPager.png");
	}

	private static void printTexts(View view) {
		// Only text views that are shown, with all their ancestors visible, and that have text are
		// printed.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
