package com.brasalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TabsPagerTest extends AppTest {

	@Test
	public void firstRunShowsSettingsWithThePagerLocked() {
		startApp();

		assertTrue(TabsPager.bFirstTime);
		assertTrue(TabsPager.currentFragment instanceof settingsFragment);
		assertEquals(immovingViewPager.SwipeDirection.NONE, TabsPager.tabsViewPager.direction);
		// A tab chosen while locked leaves the pager on Settings.
		TabsPager.calendarTab.select();
		assertEquals(0, TabsPager.tabsViewPager.getCurrentItem());
	}
}
