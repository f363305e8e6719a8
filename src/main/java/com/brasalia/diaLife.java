/*
 * Draws a dated chart of one series over the whole canvas: a value grid with a unit caption on the
 * left, date ticks along the bottom, coloured vertical bands for days with bleeding, the five days
 * before them and days with an ovulation probability, then the series curve, a dashed marker at
 * the current date and a legend above the plot. Day numbers in dia[0] map to x through start,
 * finish and a 100-pixel left margin, and values in dia[1] map to y between yTop and yDate. The
 * static helpers draw dashed lines and shrink a TextView's text so its longest line fits a width.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class diaLife extends View
{
	/**
	 * Day range of the x axis; finish-start is spread across the canvas width minus the left
	 * margin.
	 */
	int start=0,finish=100;
	int mode=-1;//2 вероятность зачатия,3 вес,4 температура
	/**
	 * Row 0 holds day numbers and row 1 the value for each day; both rows are read at the same
	 * index, so they must be the same length.
	 */
	public float[][] dia=null;
	Context contextDia=null;
	
	public diaLife(Context context, int start, int finish, float[][] dia,int mode) 
	{
	    super(context);
	    contextDia=context;
	    this.start=start;
	    this.finish=finish;
	    this.dia=dia;
	    this.mode=mode;
	}
	@Override
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void onDraw(Canvas canvas)
	{
	    super.onDraw(canvas);
	    // строим что сможем
	    Paint paint = new Paint();
	    paint.setStyle(Paint.Style.FILL);
	    paint.setTypeface(Typeface.SERIF);
	    paint.setColor(contextDia.getResources().getColor(R.color.myColorYellow));
	    canvas.drawPaint(paint);
	    float xMargin=100;
	    float xLeft=100,yTop=100;
	    // yDate is the plot's baseline; the 70 pixels below it hold the date labels.
	    float yDate=canvas.getHeight()-70;
	    // Only the yellow background is drawn when there is no data; dia[0][0] is read later, so
	    // this check must stay ahead of the rest.
	    if(null==dia || dia[0].length<=0)return;
	    // рассчитываем параметры
	    float passX=(finish-start)/(canvas.getWidth()-xMargin);
	    float max=getMax(), min=getMin();
	    if(min==max){min-=1;max+=1;}
	    // A flat series is widened by one unit each side, and any range under one unit is padded
	    // evenly to one: min 36.5 and max 36.9 become 36.2 and 37.2 before both are rounded to one
	    // decimal.
	    float delta=Math.max(max-min, 1);
	    if(delta>max-min){min-=(delta-(max-min))/2;max+=(delta-(max-min))/2;}
	    min=Math.round(min*10);max=Math.round(max*10);min/=10;max/=10;
	    // passY is zero when max rounds to 0, which puts every point on the baseline.
	    float passY = 0==max ? 0 : (yDate-yTop)/(max-min);
	    // рисуем оцифровку осей
	    String strMeasure="";
	    // The caption depends on mode and on the unit choices held in feelingFragment's static
	    // fields.
	    if(ConceptioDeMente.iMode_Weight==mode)
	    {
		    if(1==feelingFragment.mode_weights)strMeasure=contextDia.getString(R.string.pounds);
		    else if(2==feelingFragment.mode_weights)strMeasure=contextDia.getString(R.string.stones);
		    else strMeasure=contextDia.getString(R.string.kilograms);
	    }
	    else if(ConceptioDeMente.iMode_Temperature==mode)
	    {
		    if(1==feelingFragment.mode_temperature)strMeasure=contextDia.getString(R.string.F);
		    else strMeasure=contextDia.getString(R.string.C);
	    }
	    else if(ConceptioDeMente.iMode_ovulation==mode)strMeasure="% "+contextDia.getString(R.string.conception_probability);
	    else strMeasure="%";
	    int numberPoints;
	    float y=yDate;
	    paint.setColor(contextDia.getResources().getColor(R.color.myColorBrown));
	    paint.setStyle(Paint.Style.FILL);
	    paint.setStrokeWidth(5);
	    if(dialogs.isTablet(contextDia))setPaintTextSize(contextDia, paint, 22);
	    else setPaintTextSize(contextDia, paint, 17);
	    if(dialogs.isTablet(contextDia))numberPoints=10;
	    else numberPoints=7;
	    paint.setStrokeWidth(1);
	    canvas.drawLine(xLeft, y, canvas.getWidth(), y, paint);
	    // Grid lines go up from the baseline (yDate-yTop)/numberPoints apart and stop one short of
	    // the top, where the unit caption sits instead; with 7 points, line i is labelled
	    // min+i*(max-min)/7.
	    for(int i=1;i<numberPoints;i++)
	    {
		    y-=(yDate-yTop)/(numberPoints);
		    paint.setStrokeWidth(1);
		    canvas.drawLine(xLeft, y, canvas.getWidth(), y, paint);
		    float value=min+i*(max-min)/(numberPoints);
		    String script=(ConceptioDeMente.iMode_Weight==mode ? ""+feelingFragment.getValue(value) : (ConceptioDeMente.iMode_Temperature==mode ? feelingFragment.getDegree(value) : ""+ConceptioDeMente.rounding(value, 1)));
		    paint.setStrokeWidth(5);
		    canvas.drawCircle((float)4, y,4, paint);
		    canvas.drawText(script, (float)10,y,paint);
	    }
	    paint.setStrokeWidth(1);
	    canvas.drawText(""+strMeasure, (float)10,yTop,paint);
	    // рисуем даты
	    numberPoints=Math.min(dialogs.isTablet(contextDia)? 6 : 4,dia[0].length);
	    float[]datePoints=new float[numberPoints];
	    // Ticks are spaced evenly from the first day, at least one day apart: days 100 to 129 with
	    // 4 ticks give a step of 30/4 = 7.5 and ticks at 100, 107.5, 115 and 122.5.
	    float pas=(dia[0][dia[0].length-1]-dia[0][0]+1)/numberPoints;
	    if(1>pas)pas=1;
	    for(int i=0;i<numberPoints;i++)datePoints[i]=dia[0][0]+i*pas;
	    for(int i=0;i<datePoints.length;i++)
	    {
			float point=datePoints[i];
			float xPoint=(point-start)/passX+xMargin;
			paint.setStrokeWidth(1);
			paint.setColor(contextDia.getResources().getColor(R.color.myColorBrown));
			canvas.drawLine(xPoint,yDate,xPoint,yTop,paint);
			paint.setStrokeWidth(5);
			paint.setColor(contextDia.getResources().getColor(R.color.myColorBrown));
			// With more than four ticks, odd ticks keep their vertical line but get no dot or
			// label.
			if(4 < datePoints.length && i>=0 && i%2!=0)continue;
			canvas.drawCircle(xPoint, (float)4+yDate, (float)4,paint);
			String strDate=ConceptioDeMente.getCorrectDate((int)point);
			// Everything from the last slash on is dropped from the formatted date.
			if(-1!=strDate.lastIndexOf('/'))strDate=strDate.substring(0,strDate.lastIndexOf('/'));
			canvas.drawText(""+strDate, xPoint-30, yDate+50, paint);
	    }
	    // рисуем кривую
	    float xStart=xMargin, yStart=yDate;
	    paint.setStrokeWidth(5);
	    paint.setColor(contextDia.getResources().getColor(R.color.myColorBrown));
	    // прогноз 
	    float point=dia[0][0];
	    float x ;
	    // The first data point gets a large blue dot only if it is inside the range, its value is
	    // not below min and its day is not later than calendarFragment.NOW.
	    if(start<=point && finish>=point)// рисуем точку 
	    {
	    	x =Math.round((point-start)/passX+xMargin);
	    	y = yDate-(dia[1][0]-min)*passY;
		    if(y<=yDate && calendarFragment.NOW>=dia[0][0])
		    {
		    	paint.setColor(contextDia.getResources().getColor(R.color.myColorBlueBlue));
		    	canvas.drawCircle(x, y, 20, paint);
		    }	 
	    	paint.setColor(contextDia.getResources().getColor(R.color.myColorBrown));
		}
	    // есть ли отображение интервалов ПМГ?
	    boolean pmg=false;
		boolean menstrual=false,ovulation=false;
	    int[]dates;
	    // These day lists only decide whether the bands are drawn at all; the band days themselves
	    // come from healthFragment lookups.
	    if(calendarFragment.dates != null && 1 < calendarFragment.dates.length)dates=calendarFragment.dates;
	    else 
	    {
	    	dates=ConceptioDeMente.datesFromFile(contextDia, "today");
	    }
	    if((ConceptioDeMente.iMode_Weight==mode || ConceptioDeMente.iMode_Temperature==mode || ConceptioDeMente.iMode_ovulation==mode ) && dates!=null && dates.length>0)
	    {
	    	int iStart=-1,iFinish=-1;
	    	// The scan covers the indices found for start and finish; iStart is clamped to 0 and
	    	// an unmatched finish falls back to the last index.
	    	iStart=ovulationFragment.getIndexForCompare(dia, start);iStart=Math.max(0, iStart);
	    	if(-1!=iStart){iFinish=ovulationFragment.getIndexForCompare(dia, finish);if(-1==iFinish)iFinish=dia[0].length-1;}
	    	if(-1!=iStart && -1!=iFinish)
	    	{
	    		// The loop walks whole days and, after drawing a band, jumps past its end, so each
	    		// bleeding run or probability span is drawn once.
	    		for(float iterator=dia[0][iStart];iterator<=dia[0][iFinish];iterator=iterator+1)
	    		{
	    			if(healthFragment.getMenstruationIntensity(contextDia,(int)iterator)>0)
	    			{
	    				paint.setStrokeWidth(1);
	    		    	// These loops stop on the first day without bleeding on each side of the run.
	    		    	int daysStart=(int) (iterator-1);
	    		    	while (healthFragment.getMenstruationIntensity(contextDia, daysStart) > 0)daysStart--;
	    		    	int daysFinish=(int) (iterator+1);
	    		    	while(healthFragment.getMenstruationIntensity(contextDia, daysFinish)>0)daysFinish++;
	    				pmg=menstrual=true;
	    				paint.setColor(contextDia.getResources().getColor(R.color.myColorRed));
	    		    	// Bleeding days lie strictly between daysStart and daysFinish; x is
	    		    	// clamped to the margin, so days before start stack on the left edge of
	    		    	// the plot rather than in the label area.
	    		    	for(int d=daysStart+1;d<daysFinish;d++)
	    		    	{
	    		    		x=(d-start)/passX+xMargin;
	    		    		x = Math.max(x, xMargin);
	    		    		canvas.drawLine(x, yTop, x, yDate, paint);
	    		    	}
	    		    	// ПМГ- пять дней перед менструацией
	    		    	paint.setColor(contextDia.getResources().getColor(R.color.myColorBlueBlue));
	    		    	// The five days daysStart-4 to daysStart, the last being the dry day just
	    		    	// before the run, are drawn blue.
	    		    	for(int d=daysStart-4;d<=daysStart;d++)
	    		    	{
	    		    		x=(d-start)/passX+xMargin;
	    		    		x = Math.max(x, xMargin);
	    		    		canvas.drawLine(x, yTop, x, yDate, paint);	    		    			
	    		    	}
	    				// The loop's increment then moves to the day after daysFinish, which
	    				// itself has no bleeding.
	    				iterator=daysFinish;
	    			}else 
	    			{
	    				int probability=healthFragment.getOvulationProbability(contextDia, (int)iterator);
	    				if(probability>0)
	    				{
	    					ovulation=true;
	    					float point_left, point_right;
	    	    			final int ARAX=14;
	    					// A probability of 25 or less gets a band of menstrualPeriod/ARAX days
	    					// each side, e.g. 2 days for a 28-day period; higher ones get one day
	    					// each side.
	    					if(25>=probability)
	    					{
	    						point_left=iterator-settingsFragment.menstrualPeriod/ARAX;
	    						point_right=iterator+settingsFragment.menstrualPeriod/ARAX;
	    					}
	    					else{point_left=iterator-1;point_right=iterator+1;}
	    		    		paint.setStrokeWidth(1);
	    		    		paint.setColor(contextDia.getResources().getColor(R.color.myColorGreenDark));
	    		    		for(float d=point_left;d<=point_right;d++)
	    		    		{
		    		    		x=(d-start)/passX+xMargin;
		    		    		x = Math.max(x, xMargin);
		    		    		canvas.drawLine(x, yTop, x, yDate, paint);	    		    			
	    		    		}
	    					iterator=point_right;
	    				}
	    			}
	    		}
	    	}
	    }
	    // рисуем кривую
	    int dateCreation=ConceptioDeMente.getDateOfFileCreation(contextDia,"settings");
	    paint.setStrokeWidth(5);
	    paint.setColor(contextDia.getResources().getColor(R.color.myColorBlueBlue));
	    for(int iM=0;iM<dia[0].length;iM++)
	    {
			point=dia[0][iM];
			x=(point-start)/passX+xMargin;
			y = yDate-(dia[1][iM]-min)*passY;
			if(iM>0)
			{
				// In ovulation mode only segments ending on future days are dashed.
				if(ConceptioDeMente.iMode_ovulation==mode)//вероятность зачатия- все изменяется дискретно
				{
					if(calendarFragment.NOW<point)// будущее
						makeDashedLine(xStart,yStart,x,y,canvas,paint);
					else canvas.drawLine(xStart, yStart, x, y, paint);
				}
				else
				{
				    // Otherwise a segment is dashed when it ends on a past day that follows
				    // skipped days, or on any day before the settings file was created.
				    if((calendarFragment.NOW>=point && (dia[0][iM-1]+1)<dia[0][iM])// между двумя датами есть пропущенные дни
				    	|| dateCreation>point)
				    {
				    	makeDashedLine(xStart,yStart,x,y,canvas,paint);
					}
					else canvas.drawLine(xStart, yStart, x, y, paint);
				}
			}
			xStart=x;yStart=y;
	    }
	    // есть ли проверочная линия? Ортогональная к оси ОХ?
	    if(start<=calendarFragment.currentDate && finish>=calendarFragment.currentDate)// рисуем точку 
	    {
			// A dashed vertical line marks calendarFragment.currentDate when it falls inside the
			// range.
			x=(calendarFragment.currentDate-start)/passX+xMargin;
			paint.setStrokeWidth(3);
			paint.setColor(contextDia.getResources().getColor(biorhythm.colorNOW));
			makeDashedLine(x, yDate, x, yTop, canvas, paint);
		}	
	    // информация про МЦ, СМЦ, ПМГ
		final int SIXTH=6;final int HALF=2;
	    {
	    	// Legend squares sit 30 to 40 pixels above yTop with text 50 pixels above it:
	    	// menstruation at x=60, cycle at half the width and PMG at width/6*5, where the
	    	// integer division comes first, e.g. 1080/6*5 = 900.
	    	if(menstrual) // МЦ
	    	{
	    		x=60;
	    		paint.setColor(contextDia.getResources().getColor(R.color.myColorRed));
	        	canvas.drawRect(x, yTop-40, x+10, yTop-30, paint);
	    		canvas.drawText(contextDia.getResources().getString(R.string.menstruation), x+20, yTop-50, paint);
	    	}
	    	if(ovulation) // СМЦ
	    	{
	    		x= canvas.getWidth()/HALF;
	    		paint.setColor(contextDia.getResources().getColor(R.color.myColorGreenDark));
	        	canvas.drawRect(x, yTop-40, x+10, yTop-30, paint);
	    		canvas.drawText(contextDia.getResources().getString(R.string.m_cycle), x+20, yTop-50, paint);
	    	}
	    	if(pmg)
	    	{
	    		x=canvas.getWidth()/SIXTH*5;
	    		paint.setColor(contextDia.getResources().getColor(R.color.myColorBlueBlue));
	        	canvas.drawRect(x, yTop-40, x+10, yTop-30, paint);
	    		canvas.drawText(contextDia.getResources().getString(R.string.pmg), x+20, yTop-50, paint);
	    	}
	    }	
	}
	/**
	 * Plain maximum over all values, starting from the first.
	 */
	@SuppressLint("FloatMath")
	private float getMax()
	{
		float currentMax=dia[1][0];
		for(final float one :dia[1])
		{
			if(currentMax<one )
			{
				currentMax=one;
			}
		}
		return currentMax;
	}
	/**
	 * Smallest positive value, with zeros skipped and a leading zero replaced by the next value:
	 * {0, 5, 3} steps through 0, 5, 3 and {4, 0, 2} through 4, 4, 2; an all-zero row yields 0.
	 */
	@SuppressLint("FloatMath")
	private float getMin()
	{
		float currentMin=dia[1][0];
		for(final float one :dia[1])
		{
			if(0==currentMin || (currentMin>one && 0<one))
			{
				currentMin=one;
			} 
		}
		return currentMin;
	}
	protected void finalize() throws Throwable {System.gc();super.finalize();}
    /**
     * Converts sp to pixels with the display's scaledDensity: 17 sp at a scaledDensity of 2 gives
     * 34 pixels.
     */
    static void setPaintTextSize(Context context, Paint paint, int spSize) 
    {
        float scaledSizeInPixels = spSize * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(scaledSizeInPixels);
    }
    /**
     * Dashes are one fortieth of the line long; the pen then moves two fortieths, plus two more on
     * each axis where it is still below the larger coordinate, and a zero-length line draws
     * nothing. A vertical line from y 1000 up to 100 has passY -22.5, so each dash is 22.5 pixels
     * and the pen moves 90.
     */
    static void makeDashedLine(float xStart,float yStart,float xEnd,float yEnd,Canvas canvas,Paint paint)
	{
	    float y=yStart, x = xStart;
		float passX=(xEnd-xStart)/40, passY=(yEnd-yStart)/40;
		if(0==passX && 0==passY)return;
		do 
		{
    		// The loop ends when the pen has left the span on both axes, an axis with no extent
    		// counting as left, or has reached the larger end on both.
    		if(!(y<=Math.max(yStart, yEnd) && y>=Math.min(yStart, yEnd)) || yStart==yEnd)
    			if(!(x<=Math.max(xStart, xEnd) && x>=Math.min(xStart, xEnd)) || xStart==xEnd )break;
	    	float xNext=x+passX;
	    	// Each dash end is clamped to the line's span, so the last dash stops at the end
	    	// point.
	    	if((xStart<xEnd && xNext<xStart) || (xStart>xEnd && xNext>xStart))xNext=xStart;
	    	else if((xStart<xEnd && xNext>xEnd) || (xStart>xEnd && xNext<xEnd))xNext=xEnd;
	    	float yNext=y+passY;
	    	if((yStart<yEnd && yNext<yStart) || (yStart>yEnd && yNext>yStart))yNext=yStart;
	    	else if((yStart<yEnd && yNext>yEnd) || (yStart>yEnd && yNext<yEnd))yNext=yEnd;
	    	canvas.drawLine(x, y, xNext, yNext, paint);
	        y+=2*passY;x+=2*passX;
	        if (y<Math.max(yStart, yEnd))y+=2*passY;
	        if (x<Math.max(xStart, xEnd))x+=2*passX;
	        if ((y>=Math.max(yStart, yEnd) && x>=Math.max(xStart, xEnd)))break;
	        
		}while(true);
	}
    /**
     * Shrinks the text until its longest line fits width, or the view's own width if that is
     * smaller and already laid out; it never enlarges the text, and a non-positive width or empty
     * text changes nothing.
     */
    static void correctWidth(Context context,TextView tv,int width)
	{
		if(0>=width)return;
		String text=tv.getText().toString();int longText=text.length();
	    if(0<longText)
		{
		    Paint paint=new Paint();
		    paint.setTextSize(tv.getTextSize());
		    float size=getCorrectWidth(tv.getWidth()<=0? width : Math.min(width, tv.getWidth()), paint, text);
		    if(0 < size)
		    {
		    	size=Math.min(tv.getTextSize(), size);
		    	// The fitted size is in pixels, so it is divided by scaledDensity because
		    	// TextView.setTextSize(float) takes sp.
		    	size/=context.getResources().getDisplayMetrics().scaledDensity;
		    	tv.setTextSize(size);
		    }
		}		
	}
    /**
     * Picks the longest newline-separated line by character count, the first one on ties, and
     * lowers the paint's size one pixel at a time until that line is no wider than length,
     * returning at least 10; the paint keeps the last size tried.
     */
    static float getCorrectWidth(int length,Paint paint,String text) 
    {
    	List<String> list=new ArrayList<String>();
    	String copyText=new String(text);
		while(copyText!=null && -1!=copyText.indexOf('\n'))
		{
			list.add(copyText.substring(0,copyText.indexOf('\n')));
			copyText=copyText.substring(copyText.indexOf('\n')+1);
		}
		if(copyText.length()>0)list.add(copyText);
		int longText=0;
		if(1<list.size())
		{
			for(String string : list)
			{
				if(longText<string.length()){longText=string.length();text=string;}
			}
		}
		else longText=text.length();
		Rect bounds=new Rect();
		paint.getTextBounds(text, 0, longText, bounds);
        float textSize = paint.getTextSize();
        while (bounds.width() > length) 
        {
            textSize -= 1;
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, longText, bounds);
        }
        return Math.max(10,textSize);
    }
}
