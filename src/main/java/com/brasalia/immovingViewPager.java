/*
 * Restricts ViewPager swiping: touch and intercept events reach the pager when isSwipeAllowed
 * passes or paging is enabled, and an IllegalStateException from the pager is swallowed and
 * reported as unhandled.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class immovingViewPager extends ViewPager 
{
	  private float initialXValue = 0;
	  private boolean enabled=true;
	  
	  public void setPagingEnabled(boolean enabled){this.enabled=enabled;}
	  
	  enum SwipeDirection 
	  {
	    BOTH, LEFT, RIGHT, NONE;
	  }

	  public SwipeDirection direction = SwipeDirection.BOTH;

	  public immovingViewPager(Context context) {super(context);}
	  public immovingViewPager(Context context, AttributeSet attrs) {super(context, attrs);}

	  @SuppressLint("ClickableViewAccessibility")
	  @Override
	  public boolean onTouchEvent(MotionEvent event) 
	  {
	    try   
	    {
	      if (this.isSwipeAllowed(event)) return super.onTouchEvent(event);
	      else if(enabled)return super.onTouchEvent(event);
	    }catch(IllegalStateException e){}
	    return false;
	  }

	  @Override
	  public boolean onInterceptTouchEvent(MotionEvent event) 
	  {
	    try   
	    {
	      if (this.isSwipeAllowed(event)) return super.onInterceptTouchEvent(event);
	      else if(enabled)return super.onInterceptTouchEvent(event);
	    }catch(IllegalStateException e){}
	    return false;
	  }

	  /**
	   * With BOTH the answer follows enabled and with NONE it is false; for LEFT or RIGHT,
	   * ACTION_DOWN records the start x and a later move in the forbidden direction is refused.
	   * Because the callers also accept enabled alone, direction only blocks touches while paging
	   * is disabled.
	   */
	  private boolean isSwipeAllowed(MotionEvent event) 
	  {
	    if (direction == SwipeDirection.BOTH)return enabled;
	    if (direction == SwipeDirection.NONE)return false; //disable any touch event
	    if (event.getAction() == MotionEvent.ACTION_DOWN) 
	    {
	      initialXValue = event.getX();
	      return true;
	    }
	    if (event.getAction() == MotionEvent.ACTION_MOVE) 
	    {
	      try 
	      {
	    	  // diffX is positive when the finger has moved left of where it went down.
	    	  float diffX = initialXValue - event.getX();
	    	  if (diffX > 0 && direction == SwipeDirection.RIGHT)return false; // swipe from right to left not allowed
	    	  else if (diffX < 0 && direction == SwipeDirection.LEFT)return false; // swipe from left to right not allowed
	      } catch (Exception e) {e.printStackTrace();}
	    }return true;
	  }
}
