package com.brasalia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The Info page: one text about the app's pages, with a link opened in postView.
 */
public class infoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

		ScrollView scrollView = new ScrollView(context);
		TextView tvInfo = new TextView(context);
		tvInfo.setPadding(padding, padding, padding, padding);
		TextViewCompat.setTextAppearance(tvInfo, R.style.QuoText);

		final SpannableString span = dialogs.addLink(context, context.getString(R.string.info_text));
		tvInfo.setText(span);
		// The span of addLink covers the whole text, so a tap anywhere opens the link. No
		// movement method: it would hand taps on the link itself to its URLSpan instead.
		tvInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickableSpan[] links = span.getSpans(0, span.length(), dialogs.InternalURLSpan.class);
				if (0 < links.length)
					links[0].onClick(v);
			}
		});

		scrollView.addView(tvInfo);
		return scrollView;
	}
}
