/*
 * Feeds a ViewPager from a list of fragments, each paired by index with a visibility flag, and
 * shows only fragments whose flag is set. The constructor fills both lists in order, getCount
 * counts set flags, and instantiateItem turns a shown position into a full-list index before the
 * base class asks getItem for that fragment. isEnabled, setEnabled and indexForFragment use
 * full-list indexes, while indexForVisibleFragment and getVisibleItem use shown positions. Flag
 * changes call notifyDataSetChanged, after which getItemPosition tells the pager which pages moved
 * or left.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class tabsAdapter extends FragmentPagerAdapter 
{
	/**
	 * One flag per entry of fragments, at the same index; each add, insert and replace keeps the
	 * two lists the same length.
	 */
	private List<AtomicBoolean> flags = null;
	/**
	 * Static, so it is shared by every adapter and replaced with a new list each time one is
	 * constructed.
	 */
	static List<Fragment> fragments = null;
	
	private Context context = null;
	public FragmentManager fragmentManager = null;
	
	static boolean bModeLargeScreen = false;

	public tabsAdapter(Context context, FragmentManager fm, boolean bLargeScreen) {
		super(fm);
		
		fragmentManager = fm;
		this.context = context;
		
		fragments = new ArrayList<Fragment>();
		bModeLargeScreen = bLargeScreen;
		flags = new ArrayList<AtomicBoolean>();
		
		// The order here sets the full-list indexes: settings is 0 and info is 9. The calendar is
		// hidden in large-screen mode, and the life diagram shows when the graphics mode equals
		// either the weight or the temperature mode.
		addFragment(settingsFragment.class, null, true);
		addFragment(calendarFragment.class, null, !bModeLargeScreen);
		addFragment(feelingFragment.class, null, true);
		addFragment(healthFragment.class, null, true);
		addFragment(editFragment.class, null, true);
		addFragment(chartFragment.class, null, true);
		addFragment(lifeDiagramFragment.class, null, ((ConceptioDeMente.iMode_Weight == ConceptioDeMente.modeGraphics)
				|| (ConceptioDeMente.iMode_Temperature == ConceptioDeMente.modeGraphics)));
		addFragment(biorhythmFragment.class, null, (ConceptioDeMente.iMode_biorhythm == ConceptioDeMente.modeGraphics));
		addFragment(ovulationFragment.class, null, (ConceptioDeMente.iMode_ovulation == ConceptioDeMente.modeGraphics));
		addFragment(infoFragment.class, null, true);
		
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int index) {
		
		return fragments.get(index);
	}

	public void addFragment(Class<?> aClass, Bundle bundle, boolean visible)
	{ 
		String strFragmentName = aClass.getName();
		Fragment oldFragment;
	 
		// A fragment the manager holds under this class name is removed, and pending transactions
		// run at once so the removal is done before the new instance is created.
		if ((oldFragment = fragmentManager.findFragmentByTag(strFragmentName)) != null) {
	        FragmentTransaction ft = fragmentManager.beginTransaction();
	        
	        ft.remove(oldFragment).commit();
			fragmentManager.executePendingTransactions();
			
			fragments.add(Fragment.instantiate(this.context, strFragmentName, bundle));
	
		} else {
			fragments.add(Fragment.instantiate(this.context, strFragmentName, bundle));
		}
		flags.add(new AtomicBoolean(visible));
	}
	
	public void addFragment(Class<?> aClass, int position, Bundle bundle, boolean visible)
	{
		String strFragmentName = aClass.getName();
		Fragment oldFragment;
		
		if ((oldFragment = fragmentManager.findFragmentByTag(strFragmentName)) != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			
			ft.remove(oldFragment).commit();
			fragmentManager.executePendingTransactions();
		}
		
		// position may range from 0 to the list size; later entries and their flags shift up by
		// one, so full-list indexes held by callers move.
		fragments.add(position, Fragment.instantiate(this.context, strFragmentName, bundle));
		flags.add(position, new AtomicBoolean(visible));
	}
	
	@SuppressLint("Recycle")
	public void changeFragment(Class<?> aClass, int position, Bundle bundle, boolean visible)
	{
		String strFragmentName = aClass.getName();
		
		// The new fragment takes the old one's place in the list, and the old one leaves the
		// FragmentManager, so the pager builds the new one there.
		Fragment oldFragment = fragments.set(position, Fragment.instantiate(this.context, strFragmentName, bundle));
		if (null != oldFragment.getFragmentManager()) fragmentManager.beginTransaction().remove(oldFragment).commit();
		
		fragmentManager.executePendingTransactions();
		
		flags.remove(position);
		flags.add(position, new AtomicBoolean(visible));
		notifyDataSetChanged();
	}
	
	public boolean isEnabled(int position)
	{
		return flags.get(position).get();
	}
	
	public void setEnabled(int position, boolean flag)
	{
		flags.get(position).set(flag);
		
		notifyDataSetChanged();
	}

	public int indexForFragment(String strFragmentName) {
		int index = -1;
		
		for (Fragment fragment : fragments) {
			index++;
			
			// Matches on the simple class name, not the full name used as tag in addFragment, so
			// callers pass names like "chartFragment".
			if (fragment.getClass().getSimpleName().equals(strFragmentName)) {
				return index;
			}
		}
		return -1;
	}
	
	public int indexForVisibleFragment(String strFragmentName) {
		int index = -1;
		
		List<Fragment> visibleFragments = getEnabledFragments();
		
		for (Fragment fragment : visibleFragments) {
			index++;
			
			if (fragment.getClass().getSimpleName().equals(strFragmentName)) {
				return index;
			}
		}
		return -1;
	}
	
	public Fragment getVisibleItem(int index) {
		return getEnabledFragments().get(index);
	}
	
	public boolean switchVisibilityForFragment(String strFragmentName, boolean bVisible)
	{
		// Only the first fragment with the name is checked; true comes back only when its flag
		// actually changed, and no notification is sent otherwise.
		int index = -1;
		boolean result = false;
		
		for (Fragment fragment : fragments) {
			index++;
			if (fragment.getClass().getSimpleName().equals(strFragmentName)) {
				
				if ((bVisible) != flags.get(index).get()) {					
					flags.get(index).set(bVisible);
					
					notifyDataSetChanged();
					
					result = true;
				}
				break;
			}
		}
		return result;
	}
	
	private List<Fragment> getEnabledFragments()
	{
		List<Fragment> resultList = new ArrayList<Fragment>();
		
		for (int index = 0; index < fragments.size(); index++) {
			if (flags.get(index).get()) {
				
				resultList.add(fragments.get(index));
			}
		}
		
		return resultList;
	}
	
    static Fragment getNewFragmentByName(String strFragmentName)
	{
		Fragment fragment = null;
		
        // Builds a new, unattached fragment for one of the ten known simple class names; any other
        // name gives null.
        if ("settingsFragment".equals(strFragmentName)) {
            fragment = new settingsFragment();
        
        } else if ("calendarFragment".equals(strFragmentName)) {
        	fragment = new calendarFragment();
            
        } else if ("feelingFragment".equals(strFragmentName)) {
        	fragment = new feelingFragment();
            
        } else if ("healthFragment".equals(strFragmentName)) {
        	fragment = new healthFragment();
           
        } else if ("editFragment".equals(strFragmentName)) {
            fragment = new editFragment();
            
        } else if ("chartFragment".equals(strFragmentName)) {
            fragment = new chartFragment();
            
        } else if ("lifeDiagramFragment".equals(strFragmentName)) {
        	fragment = new lifeDiagramFragment();
            
        } else if ("biorhythmFragment".equals(strFragmentName)) {
        	fragment = new biorhythmFragment();
            
        } else if ("ovulationFragment".equals(strFragmentName)) {
        	fragment = new ovulationFragment();
            
        } else if ("infoFragment".equals(strFragmentName)) {
            fragment = new infoFragment();
        }
	
		return fragment;
	}
	
	@Override
	public int getCount() {
		int numberOfFragments = 0;
		
		// For example, with every flag set except the calendar's, the pager sees nine pages.
		for (AtomicBoolean flag : flags) {
			if (flag.get()) {
				numberOfFragments++;
			}
		}
		return numberOfFragments;
	}

	@Override
	public void notifyDataSetChanged() {
		// Any exception from the base notification is caught and dropped, so callers such as the
		// constructor and setEnabled carry on.
		try {
			super.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * A page that is no longer shown gets POSITION_NONE, so the pager puts the shown one in its place.
	 */
	@Override
	public int getItemPosition(Object object) {
		// A shown fragment's position is its index among enabled fragments, so hiding the page at
		// 1 moves later pages down by one.
		int position = getEnabledFragments().indexOf(object);
		return 0 > position ? POSITION_NONE : position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int internalPosition;
		
		// With the calendar at full index 1 hidden, shown position 1 maps to the feeling fragment
		// at full index 2, and the base class names and looks up its fragment by index 2, so a
		// page keeps the same stored fragment when others are hidden or shown.
		internalPosition = fragments.indexOf(getEnabledFragments().get(position));
		
		return super.instantiateItem(container, internalPosition);
	}
}
