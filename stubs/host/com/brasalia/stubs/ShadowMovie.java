/*
 * Stand-in for the host: Robolectric implements no android.graphics.Movie (decodeStream gives
 * null). This shadow reads a GIF's size and frame delays from the stream so gifPlay can run;
 * drawing is a plain fill. Registered in src/test/resources/robolectric.properties.
 */
package com.brasalia.stubs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@Implements(Movie.class)
public class ShadowMovie {

	private int width;
	private int height;
	private int duration;
	private int time;

	@Implementation
	protected static Movie decodeStream(InputStream is) {
		byte[] gif;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) > 0;) out.write(buffer, 0, n);
			gif = out.toByteArray();
		} catch (IOException e) {
			return null;
		}
		if (gif.length < 13 || !new String(gif, 0, 3).equals("GIF")) return null;
		Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
		ShadowMovie shadow = Shadow.extract(movie);
		shadow.width = (gif[6] & 0xff) | (gif[7] & 0xff) << 8;
		shadow.height = (gif[8] & 0xff) | (gif[9] & 0xff) << 8;
		// Graphic control extensions (21 F9 04) hold each frame's delay in hundredths of a second.
		for (int i = 0; i + 5 < gif.length; i++) {
			if ((gif[i] & 0xff) == 0x21 && (gif[i + 1] & 0xff) == 0xf9 && gif[i + 2] == 4)
				shadow.duration += 10 * ((gif[i + 4] & 0xff) | (gif[i + 5] & 0xff) << 8);
		}
		return movie;
	}

	@Implementation
	protected int width() {
		return width;
	}

	@Implementation
	protected int height() {
		return height;
	}

	@Implementation
	protected int duration() {
		return duration;
	}

	@Implementation
	protected boolean setTime(int relativeMilliseconds) {
		boolean changed = time != relativeMilliseconds;
		time = relativeMilliseconds;
		return changed;
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y, Paint paint) {
		Paint fill = new Paint();
		fill.setColor(Color.LTGRAY);
		canvas.drawRect(x, y, x + width, y + height, fill);
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y) {
		draw(canvas, x, y, null);
	}
}
