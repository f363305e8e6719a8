package com.brasalia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The main Activity: ActionBar tabs over an immovingViewPager that shows the pages of tabsAdapter.
 * The pages reach each other through the static fields below.
 */
public class TabsPager extends AppCompatActivity implements ActionBar.TabListener {

	static immovingViewPager tabsViewPager = null;
	static tabsAdapter mTabsAdapter = null;
	/** The page shown; never null once the Activity is created. */
	static Fragment currentFragment = null;
	/** True while no birth date is set. */
	static boolean bFirstTime = true;
	static View hintView = null;

	static ActionBar.Tab calendarTab = null;
	static ActionBar.Tab feelingTab = null;
	static ActionBar.Tab healthTab = null;
	static ActionBar.Tab editTab = null;
	static ActionBar.Tab lifeTab = null;
	static ActionBar.Tab biorhythmTab = null;
	static ActionBar.Tab ovulationTab = null;

	/** The chart pages share one place in the pager; ConceptioDeMente.modeGraphics picks the one shown. */
	private static final String[] chartPages = {"lifeDiagramFragment", "biorhythmFragment", "ovulationFragment"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built anew from tabsAdapter, not restored.
		super.onCreate(null);

		loadSettings(this);
		bFirstTime = 0 >= settingsFragment.motherBD;
		boolean bLargeScreen = dialogs.isTablet(this);

		tabsViewPager = new immovingViewPager(this);
		tabsViewPager.setId(View.generateViewId());
		mTabsAdapter = new tabsAdapter(this, getSupportFragmentManager(), bLargeScreen);
		tabsViewPager.setAdapter(mTabsAdapter);
		// Every shown page stays built: the pages' static reset methods reach each other's views.
		tabsViewPager.setOffscreenPageLimit(tabsAdapter.fragments.size());
		currentFragment = mTabsAdapter.getVisibleItem(0);

		LinearLayout root = new LinearLayout(this);
		if (bLargeScreen) {
			// The calendar is left out of the pager and shown beside it.
			FrameLayout calendarFrame = new FrameLayout(this);
			calendarFrame.setId(View.generateViewId());
			root.addView(calendarFrame, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			getSupportFragmentManager().beginTransaction().add(calendarFrame.getId(),
					tabsAdapter.fragments.get(mTabsAdapter.indexForFragment("calendarFragment"))).commit();
		}
		root.addView(tabsViewPager, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		setContentView(root);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int position = 0; position < mTabsAdapter.getCount(); position++)
			addTab(mTabsAdapter.getVisibleItem(position).getClass().getSimpleName(), position);
		actionBar.setSelectedNavigationItem(0);
		if (!settingsFragment.bModeDiary) {
			// Greyed out as the diary box does when it is switched off.
			changeBackgroundDisabledTab(this, feelingTab);
			changeBackgroundDisabledTab(this, healthTab);
		}

		tabsViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentFragment = mTabsAdapter.getVisibleItem(position);
				actionBar.setSelectedNavigationItem(position);
				// The pages stay built: a page shown again is filled for the current date and data.
				if (currentFragment instanceof feelingFragment) feelingFragment.reset(TabsPager.this);
				else if (currentFragment instanceof healthFragment) healthFragment.reset(TabsPager.this, null);
				else if (currentFragment instanceof chartFragment) chartFragment.reset(TabsPager.this);
			}
		});

		if (bFirstTime) {
			// The first run stays on Settings until QuiDatePicker gets the birth date.
			tabsViewPager.setPagingEnabled(false);
			tabsViewPager.direction = immovingViewPager.SwipeDirection.NONE;
		}
	}

	/**
	 * Reads back the profile that settingsFragment.saveSettings wrote. A key that is absent leaves
	 * its field as it is: zero values and true switches are not written.
	 */
	private static void loadSettings(Context context) {
		if (!context.getFileStreamPath(ConceptioDeMente.FILE_SETTINGS).exists()) return;
		settingsFragment.motherBD = getSavedDate(context, "mbd", settingsFragment.motherBD);
		// motherCD is not saved: it follows from the birth date as in settingsFragment.setDates.
		if (0 < settingsFragment.motherBD) settingsFragment.motherCD = ConceptioDeMente.minMotherAge + settingsFragment.motherBD;
		settingsFragment.lastMenstruation = getSavedDate(context, "lm", settingsFragment.lastMenstruation);
		settingsFragment.prevMData = getSavedDate(context, "plm", settingsFragment.prevMData);
		settingsFragment.menstrualDuration = getSavedInt(context, "md", settingsFragment.menstrualDuration);
		settingsFragment.menstrualPeriod = getSavedInt(context, "mp", settingsFragment.menstrualPeriod);
		settingsFragment.prevMDuration = getSavedInt(context, "pmd", settingsFragment.prevMDuration);
		settingsFragment.prevMPeriod = getSavedInt(context, "pmp", settingsFragment.prevMPeriod);
		feelingFragment.mode_weights = getSavedInt(context, "mwg", feelingFragment.mode_weights);
		feelingFragment.mode_temperature = getSavedInt(context, "mtm", feelingFragment.mode_temperature);
		settingsFragment.pregnancy = getSavedInt(context, "prg", settingsFragment.pregnancy);
		settingsFragment.pregnancy_finished = getSavedInt(context, "pfn", settingsFragment.pregnancy_finished);
		settingsFragment.menopause = getSavedInt(context, "mps", settingsFragment.menopause);
		Object weight = ConceptioDeMente.getValueFromSettingsByMasque(context, "wgt");
		try {
			if (null != weight) settingsFragment.weight = feelingFragment.weight = feelingFragment.weightCur = Float.parseFloat((String) weight);
		} catch (NumberFormatException e) {}
		settingsFragment.bModeDiary = 0 != getSavedInt(context, "dir", 1);
		settingsFragment.bModeRemind = 0 != getSavedInt(context, "rmd", 1);
		settingsFragment.bSound = 0 != getSavedInt(context, "snd", 1);
		settingsFragment.bVibration = 0 != getSavedInt(context, "vbr", 1);
		settingsFragment.hour = getSavedInt(context, "hur", settingsFragment.hour);
		settingsFragment.minute = getSavedInt(context, "mnt", settingsFragment.minute);
	}

	private static int getSavedInt(Context context, String strKey, int value) {
		Object saved = ConceptioDeMente.getValueFromSettingsByMasque(context, strKey);
		try {
			if (null != saved) value = Integer.parseInt((String) saved);
		} catch (NumberFormatException e) {}
		return value;
	}

	private static int getSavedDate(Context context, String strKey, int date) {
		Object saved = ConceptioDeMente.getValueFromSettingsByMasque(context, strKey);
		return null == saved ? date : ConceptioDeMente.getDate((String) saved);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (null == tabsViewPager) return;
		if (immovingViewPager.SwipeDirection.NONE == tabsViewPager.direction
				&& tab.getPosition() != tabsViewPager.getCurrentItem()) {
			// Locked: the tab of the page shown is selected again.
			getSupportActionBar().setSelectedNavigationItem(tabsViewPager.getCurrentItem());
			return;
		}
		tabsViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	private ActionBar.Tab addTab(String strName, int position) {
		ActionBar.Tab tab = getSupportActionBar().newTab().setTabListener(this);
		TextView tvTab = new TextView(this);
		tvTab.setGravity(Gravity.CENTER);
		tvTab.setText(getTabTitle(strName));
		tab.setCustomView(tvTab);
		getSupportActionBar().addTab(tab, position, false);
		setTabField(strName, tab);
		return tab;
	}

	private String getTabTitle(String strName) {
		if ("settingsFragment".equals(strName)) return getString(R.string.tab_settings);
		if ("calendarFragment".equals(strName)) return getString(R.string.tab_calendar);
		if ("feelingFragment".equals(strName)) return getString(R.string.tab_feeling);
		if ("healthFragment".equals(strName)) return getString(R.string.tab_health);
		if ("editFragment".equals(strName)) return getString(R.string.tab_edit);
		if ("chartFragment".equals(strName)) return getString(R.string.tab_chart);
		if ("lifeDiagramFragment".equals(strName))
			return getString(ConceptioDeMente.iMode_Temperature == ConceptioDeMente.modeGraphics ? R.string.temperature : R.string.weight);
		if ("biorhythmFragment".equals(strName)) return getString(R.string.biorhythm);
		if ("ovulationFragment".equals(strName)) return getString(R.string.m_cycle);
		return getString(R.string.tab_info);
	}

	private static void setTabField(String strName, ActionBar.Tab tab) {
		if ("calendarFragment".equals(strName)) calendarTab = tab;
		else if ("feelingFragment".equals(strName)) feelingTab = tab;
		else if ("healthFragment".equals(strName)) healthTab = tab;
		else if ("editFragment".equals(strName)) editTab = tab;
		else if ("lifeDiagramFragment".equals(strName)) lifeTab = tab;
		else if ("biorhythmFragment".equals(strName)) biorhythmTab = tab;
		else if ("ovulationFragment".equals(strName)) ovulationTab = tab;
	}

	/**
	 * Shows a message with an OK button. The title, the message and the icon may each be null.
	 */
	static void messageAbout(Context context, String strTitle, SpannableStringBuilder message, Drawable icon) {
		dialogs.dialogCrypto(context, strTitle, message, icon)
				.setPositiveButton(context.getString(R.string.ok), null).show();
	}

	/**
	 * True when the page is shown and its view is built, so its static reset may run. A chart
	 * page named here is first put in the chart place of the pager, and its tab field points at
	 * that place's tab.
	 */
	static boolean checkTabs(Context context, String strFragmentName) {
		if (null == mTabsAdapter) return false;

		for (String strChart : chartPages) {
			if (strChart.equals(strFragmentName)) {
				ActionBar.Tab chartTab = null;
				for (String strName : chartPages) {
					if (0 <= mTabsAdapter.indexForVisibleFragment(strName))
						chartTab = getTab(strName);
				}
				for (String strName : chartPages)
					mTabsAdapter.switchVisibilityForFragment(strName, strName.equals(strFragmentName));
				TabsPager activity = (TabsPager) dialogs.unwrap(context);
				if (null == chartTab) {
					// No chart page was shown: its tab is added at the page's place.
					activity.addTab(strFragmentName, mTabsAdapter.indexForVisibleFragment(strFragmentName));
				} else {
					setTabField(strFragmentName, chartTab);
					((TextView) chartTab.getCustomView()).setText(activity.getTabTitle(strFragmentName));
				}
			}
		}
		Fragment fragment = getExistFragment(strFragmentName);
		return null != fragment && fragment.isVisible();
	}

	private static ActionBar.Tab getTab(String strName) {
		if ("lifeDiagramFragment".equals(strName)) return lifeTab;
		if ("biorhythmFragment".equals(strName)) return biorhythmTab;
		return ovulationTab;
	}

	/**
	 * The page's fragment when its view is built, else null.
	 */
	static Fragment getExistFragment(String strFragmentName) {
		if (null == mTabsAdapter) return null;
		int index = mTabsAdapter.indexForFragment(strFragmentName);
		if (0 > index) return null;
		Fragment fragment = tabsAdapter.fragments.get(index);
		return null == fragment.getView() ? null : fragment;
	}

	static void changeBackgroundDisabledTab(Context context, ActionBar.Tab tab) {
		if (null == tab || null == tab.getCustomView()) return;
		tab.getCustomView().setEnabled(false);
		tab.getCustomView().setBackgroundColor(context.getResources().getColor(R.color.silvestris_grey));
	}

	static void changeBackgroundEnabledTab(Context context, ActionBar.Tab tab) {
		if (null == tab || null == tab.getCustomView()) return;
		tab.getCustomView().setEnabled(true);
		tab.getCustomView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
	}
}
