package com.brasalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsPagerTest {

	@Test
	public void firstRunShowsSettingsWithThePagerLocked() {
		Robolectric.buildActivity(TabsPager.class).setup().get();

		assertTrue(TabsPager.bFirstTime);
		assertTrue(TabsPager.currentFragment instanceof settingsFragment);
		assertEquals(immovingViewPager.SwipeDirection.NONE, TabsPager.tabsViewPager.direction);
		// A tab chosen while locked leaves the pager on Settings.
		TabsPager.calendarTab.select();
		assertEquals(0, TabsPager.tabsViewPager.getCurrentItem());
	}
}
