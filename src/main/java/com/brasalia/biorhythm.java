/*
 * Draws a biorhythm chart as an Android view for a range of day numbers from start to finish. Each
 * day's offset from settingsFragment.motherBD becomes a sine phase for periods of 23, 28 and 33
 * days, scaled to 0..100. getBiorhythmDiagram samples the range into a six-row table, and onDraw
 * rebuilds that table on every draw. onDraw then plots percent marks, date labels and three filled
 * curves, a dashed line and legend values for ConceptioDeMente.needDate, and a solid line at
 * calendarFragment.NOW. onDraw may rewrite ConceptioDeMente.needDate from the reper x position, so
 * drawing changes shared state.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class biorhythm extends View {
	private Context context_bio;
	/**
	 * Periods in days, passed as pattern: the phase makes one full turn every pattern days counted
	 * from motherBD.
	 */
	static int physical    = 23;
	static int emotional   = 28;
	static int intellectual= 33;

	static float the_best  = (float)99.8;
	static int   peak      = 85;
	static int   hole      = -85;
	static float the_worst = (float)-99.8;

	//  зона внимания
	static int zone_0_Max  = 15;
	static int zone_0_Min  = -15;
	
	/**
	 * These hold resource ids, not colour values; onDraw resolves each one through
	 * getResources().getColor before use.
	 */
	static int colorIdPhysical       = R.color.myColorGreenDark;
	static int colorIdEmotional      = R.color.myColorBlueBlue;
	static int colorIdIntellectual   = R.color.myColorMagentaDark;
	static int colorReper     = R.color.myColorBrown;
	static int colorNOW              = R.color.myColorVioletDark;

	/**
	 * Inclusive range of day numbers shown on the chart; row 0 of the table, needDate and NOW all
	 * use the same day numbering.
	 */
	int start = 0;
	int finish = 0;
	/**
	 * Static, so every instance shares the table from the most recent onDraw.
	 */
	static float[][] diaBiorhythm = null;
    /**
     * X pixel of the selected day. A value of 0 or less means none is set, and onDraw then derives
     * it from needDate.
     */
    private float reper = 0;
	
public biorhythm(Context context,int MinDate,int MaxDate,float _reper) {  
	   super(context);
	   context_bio =context;
	   start =MinDate;
	   finish=MaxDate ;
	   reper = _reper;	
} 
/*************************************
          Получить день биоритмов 
          *************************************/
 int getBiorhythmDay(int date,int pattern)
 {
  // Day index inside the current cycle: the remainder of the days since motherBD. Example: 100
  // days with pattern 23 gives 100 − 4·23 = 8. Integer division truncates toward zero, so a date 5
  // days before motherBD gives −5, not 18.
  int ffull = date - settingsFragment.motherBD; // в днях 
  int ifull = ffull / pattern;  // целое
  return ffull - ifull*pattern;
 }
/*************************************
          Получить фазу биоритмов 
           *************************************/
 float getPhaseBiorhythm(int date,int pattern)
 {
  // Phase in radians at 2π per pattern days, with no wrapping; Math.sin accepts a phase of any
  // size.
  float difference = date - settingsFragment.motherBD;  // в днях 
  return (float) (6.28318530718 *  difference / pattern);
 }
/*************************************
         Получить показатель из фазы биоритмов 
           *************************************/
 float getPrsForDate(int pattern,int date)
 {
   // Maps sin from −1..1 onto 0..100, so 50 is the zero crossing. Example: on motherBD itself the
   // phase is 0 and the result is 50; 7 days later with pattern 28 the phase is π/2 and the result
   // is 100.
   return (float) (Math.sin(getPhaseBiorhythm(date,pattern) )*50+50);
 }
/*************************************
         Получить показатель с учетом генетического биоритма 
           *************************************/
 float getPrsForDateAndGender(int sex,int date)
 {
   float defVital =  	   getPrsForDate(physical,date);
   float defErotic =       getPrsForDate(emotional,date);
   float defMInherit =	   getPrsForDate(physical,date);
   // Each input lies in 0..100, so the difference returned below lies in −100..100. Sex 1 gives
   // def − defErotic, sex 2 gives the reverse, and any other value gives 0.
   float def = (defVital+defMInherit)/2; 
  
    switch (sex) {
        case 1:
          return  (def-defErotic);
         
        case 2:
          return  (defErotic-def);
    default:
        }
   	
   return (0);
 }
 
 
/*************************************
         Сформировать таблицу показателей основных биоритмов и генетического биоритма
           *************************************/
 public float[][] getBiorhythmDiagram(int ArraySize)
    {
        float dx = 0;
        // Rows: 0 is the date of the column, 1 physical, 2 emotional, 5 intellectual, 4 the
        // magnitude of the sex-1 combined value, and 3 its sign flag (1 for zero or above, 2 for
        // below zero).
        float[][] diaBiorhythmPrm = new float[6][ArraySize];

  
        // dx is days per column: a span of 2000 with 1080 columns gives 1.85, and each column's
        // date is truncated to a whole day. A span shorter than ArraySize gives less than 1, so
        // the next line sets it to 1 and shortens the loop to one column a day, finish included.
        // The array keeps its original length, and the trailing columns stay 0.
        dx = (float)(finish - start)/ArraySize;
        if(1 > dx ) { dx = 1; ArraySize = finish - start + 1; }
        int i = start;
        for (int iCycle = 0; iCycle < ArraySize; iCycle++)
        {
		
            // Dates are stored as floats so the whole table shares one array type; they are cast
            // back to int for labels.
            diaBiorhythmPrm[0][iCycle] = i;
            	
           	 diaBiorhythmPrm[1][iCycle] = getPrsForDate(physical,i);
           	 
             diaBiorhythmPrm[2][iCycle] = getPrsForDate(emotional,i);
             diaBiorhythmPrm[5][iCycle] = getPrsForDate(intellectual,i);
         
             diaBiorhythmPrm[4][iCycle] = getPrsForDateAndGender(1,i);
             
             
             // Row 4 keeps only the magnitude after this step, and row 3 records the sign. The
             // final else is reached only when the value is NaN.
             if(0 <= diaBiorhythmPrm[4][iCycle] ) diaBiorhythmPrm[3][iCycle] = 1;
              else if(0 > diaBiorhythmPrm[4][iCycle] ) { diaBiorhythmPrm[3][iCycle] = 2; diaBiorhythmPrm[4][iCycle] = -1*diaBiorhythmPrm[4][iCycle]; }
             else   diaBiorhythmPrm[3][iCycle] = 0;
            
            // The next date is computed from start rather than by adding dx to i, so rounding does
            // not build up. Example: with dx 1.85, column 2 gets start + (int)3.7 = start + 3.
            i= (int)(start+(iCycle+1)*dx);
        }
	return diaBiorhythmPrm;
    }
 
 @SuppressLint("DrawAllocation")
@Override
 protected void onDraw(Canvas canvas) {
	  super.onDraw(canvas);
	  Paint paint = new Paint();
	  float dx = 0;
	  float dy = 0;
	  float xPrevious = 0;
	    float yPrevious = 0;
	    float xCurrent = 0;
	    float yCurrent = 0;

	  // The plot spans x from 100 px to the canvas width, and y from height − 70 (value 0) up to
	  // 200 (value 100).
	  float xBeg = 100;
	  float yBeg = canvas.getHeight()-70;
	  float yEnd = 200;
	  int XcorrPX = canvas.getWidth();
		// Here dx is days per pixel, not days per column, so a date maps to x = (date − start)/dx
		// + xBeg. Example: 300 days on a 1180 px canvas gives dx ≈ 0.278, and day start+150 lands
		// at x 640.
		dx = ((float)(finish - start))/(XcorrPX-xBeg);
		dy = (yBeg - yEnd)/(100);
		yPrevious = yBeg;
		xPrevious = xBeg;
		    paint.setStyle(Paint.Style.FILL);
		    paint.setTypeface(Typeface.SERIF);
		    paint.setColor(context_bio.getResources().getColor(R.color.myColorYellow));
		   
	 	    // Fills the whole canvas with the background colour before anything else is drawn.
	 	    canvas.drawPaint(paint);
            // Never more than 1080 samples, and one a day, finish included, when the span is shorter.
            int ArraySize = Math.min(1080,(finish - start + 1));
	 	  paint.setColor(getResources().getColor(R.color.myColorVioletDark));

		    paint.setStyle(Paint.Style.FILL);
		    paint.setStrokeWidth(1);
		   
			if(dialogs.isTablet(context_bio))  diaLife.setPaintTextSize(context_bio ,paint,22);	// для таблетки	   
				else diaLife.setPaintTextSize(context_bio ,paint,15);	
			dy = (yBeg - yEnd)/(100);
			int percent = 0;
		      // Nine marks at values 10..90. Each label is (value − 50)·2, so the marks read −80%
		      // to 80%.
		      for (int nr100 = 10; nr100 < 100; nr100=nr100+10) {
		    	  percent = (nr100-50)*2;
		    	  canvas.drawCircle(4, yBeg-nr100*dy, 4, paint);
		        canvas.drawText(percent+"%", 10, yBeg-nr100*dy,paint);
		      }
		 	   				// biorhythms
		     diaBiorhythm = getBiorhythmDiagram(ArraySize);

			   paint.setColor(getResources().getColor(colorReper));
			   // Horizontal reference line at value 50, the zero crossing of every curve.
			   canvas.drawLine(xBeg, yBeg-50*dy, canvas.getWidth(), yBeg-50*dy, paint);
			   int numberOfDates = 2;
			   if(dialogs.isTablet(context_bio))  numberOfDates = 3;
			   // шаг не меньше одного, иначе цикл не завершится
			   int dateStep = Math.max(1, ArraySize/numberOfDates);
			   // Labels about numberOfDates evenly spaced columns. The loop also stops at the
			   // table length.
			   for (int iCycle = 0; iCycle < ArraySize&&iCycle<diaBiorhythm[0].length; iCycle=iCycle+dateStep) {
			        xCurrent = (diaBiorhythm[0][iCycle]-start)/dx + xBeg;
			    canvas.drawCircle(xCurrent, 4+yBeg, 4, paint);
			        canvas.drawText(ConceptioDeMente.getCorrectDate((int)diaBiorhythm[0][iCycle]), 10+xCurrent, 40+yBeg, paint);
			      }
			       xPrevious = xBeg;  yPrevious = yBeg;
			   			paint.setColor(getResources().getColor(colorIdPhysical));
			        // Each curve starts at the bottom-left corner. For every sample it draws a
			        // segment from the previous point plus a near-vertical line down to the
			        // baseline, which shades the area under the curve. Columns left at date 0 fail
			        // the range test when start is above 0, so they are skipped.
			        for (int nr = 0; nr < diaBiorhythm[0].length;nr++) {
			          //перебрать не меньше начальной даты и не больше конечной
		                if( start <= diaBiorhythm[0][nr]&& finish >= diaBiorhythm[0][nr] ) 
		                {
		        	xCurrent = (diaBiorhythm[0][nr]-start)/dx + xBeg;
		        	yCurrent = yBeg-(diaBiorhythm[1][nr]*dy);
		        	canvas.drawLine(xPrevious, yPrevious, xCurrent, yCurrent, paint);
		        	canvas.drawLine(xCurrent, yCurrent, xCurrent-1, yBeg, paint);
		        	
		        	xPrevious = xCurrent;
		        	yPrevious = yCurrent;
		                }
		        	
		          }
		        // Resets the pen to the corner so the emotional curve does not join the end of the
		        // physical one.
		        xPrevious = xBeg;  yPrevious = yBeg;
		        paint.setColor(getResources().getColor(colorIdEmotional));
		        for (int nr = 0; nr < diaBiorhythm[0].length;nr++) {
		        	          //перебрать не меньше начальной даты и не больше конечной
		                if( start <= diaBiorhythm[0][nr]&& finish >= diaBiorhythm[0][nr] ) 
		        {
		        	xCurrent = (diaBiorhythm[0][nr]-start)/dx + xBeg;
		        	yCurrent = yBeg-(diaBiorhythm[2][nr]*dy);
		        	canvas.drawLine(xPrevious, yPrevious, xCurrent, yCurrent, paint);
		        	canvas.drawLine(xCurrent, yCurrent, xCurrent-1, yBeg, paint);
		        	xPrevious = xCurrent;
		        	yPrevious = yCurrent;  	
		                }
		        	
		          }
		        // Same reset for the intellectual curve.
		        xPrevious = xBeg;  yPrevious = yBeg;
		        xCurrent = xBeg;
		        paint.setColor(getResources().getColor(colorIdIntellectual));
		        for (int nr = 0; nr < diaBiorhythm[0].length;nr++) {
			          //перебрать не меньше начальной даты и не больше конечной
		                if( start <= diaBiorhythm[0][nr]&& finish >= diaBiorhythm[0][nr] ) 
			          {
			        	xCurrent = (diaBiorhythm[0][nr]-start)/dx + xBeg;
			        	yCurrent = yBeg-(diaBiorhythm[5][nr]*dy);
			        	canvas.drawLine(xPrevious, yPrevious, xCurrent, yCurrent, paint);
			        	canvas.drawLine(xCurrent, yCurrent, xCurrent-1, yBeg, paint);
			        	
			        	xPrevious = xCurrent;
			        	yPrevious = yCurrent;
		                }
			        	
			          }

			    	// выбранный день 
			        if(0 < reper && (start > ConceptioDeMente.needDate || finish < ConceptioDeMente.needDate) )
			        {
			        	// Inverts the x mapping to turn the reper pixel into a date. Example: with
			        	// dx 0.278, reper 640 gives (640 − 100)·0.278 ≈ start + 150. This runs
			        	// only when a reper is set and needDate lies outside the shown range.
			        	// Otherwise reper is cleared, so it is recomputed below from needDate.
			        	float dateFor = (reper-xBeg)*dx + start;
			             ConceptioDeMente.needDate = (int)dateFor;
			             
			        } else {
                     reper = 0;
			        }
			        
	            // −1 means no column matched needDate.
	            float scoreP = -1;  float scoreE = -1; float scoreI = -1;
		   
			        // A needDate of 0 or less means no day is selected, so no dashed line is drawn
			        // and the scores stay −1.
			        if(ConceptioDeMente.needDate > 0 ) {
			        
			    	 // This xCurrent is also reused by the date label drawn next to the dashed
			    	 // line further down.
			    	 xCurrent = (ConceptioDeMente.needDate-start)/dx + xBeg;
				    	if(0 >= reper) reper = xCurrent;
				        for (int nr = 0; nr < diaBiorhythm[0].length;nr++) {
				            // Matches either the exact day or the column just before needDate when
				            // samples are more than a day apart, or the last column for the days
				            // after it. Testing for the last column first keeps nr+1 inside the array.
				            if(diaBiorhythm[0][nr] == ConceptioDeMente.needDate || (diaBiorhythm[0][nr] < ConceptioDeMente.needDate && (nr == diaBiorhythm[0].length-1 || diaBiorhythm[0][nr+1]> ConceptioDeMente.needDate) ))
				            {
				             scoreP = diaBiorhythm[1][nr];
				             scoreE = diaBiorhythm[2][nr];
				             scoreI = diaBiorhythm[5][nr];
			
				             if(0 >= reper) reper = (ConceptioDeMente.needDate-start)/dx + xBeg;
				             		             
				            	break; 
				            }}
			        
			            paint.setStrokeWidth(3);
	 					paint.setColor(getResources().getColor(colorNOW));
	 					// Dashed vertical line through the full plot height at the selected day.
	 					diaLife.makeDashedLine(xCurrent,yBeg,xCurrent,yEnd,canvas,paint);
			        }	  			    	
			    		
	 			  paint.setColor(getResources().getColor(colorIdPhysical));
				 String legend = getResources().getString(R.string.physical);
				 // Converts a 0..100 score to −100%..100%: a score of 75 shows as 50%.
				 float valueR = (scoreP-50)*2;
				 // The date and percent are appended only when needDate lies within the range;
				 // otherwise the legend shows just the name.
				 if(start <= ConceptioDeMente.needDate&& finish >= ConceptioDeMente.needDate) legend = legend + " " + ConceptioDeMente.getCorrectDate(ConceptioDeMente.needDate)+" "+(int)valueR+"%";
				  
	    		 canvas.drawRect(20, 40, 30, 50, paint);
	                canvas.drawText(legend,40, 50, paint);
	                paint.setColor(getResources().getColor(colorIdEmotional));
	                 legend = getResources().getString(R.string.emotional);
	                  valueR = (scoreE-50)*2;
	 				 if(start <= ConceptioDeMente.needDate&& finish >= ConceptioDeMente.needDate) legend = legend + " " + ConceptioDeMente.getCorrectDate(ConceptioDeMente.needDate)+" "+(int)valueR+"%";
	 				  
		    		 canvas.drawRect(20, 90, 30, 100, paint);
	                canvas.drawText(legend,40, 100, paint);
	                paint.setColor(getResources().getColor(colorIdIntellectual));
	                 legend = getResources().getString(R.string.intellectual);
	                  valueR = (scoreI-50)*2;
	 				 if(start <= ConceptioDeMente.needDate&& finish >= ConceptioDeMente.needDate) legend = legend + " " + ConceptioDeMente.getCorrectDate(ConceptioDeMente.needDate)+" "+(int)valueR+"%";
	 					  
		    		 canvas.drawRect(20, 140, 30, 150, paint);
	                canvas.drawText(legend,40, 150, paint);	 			    		
	 		       // Date caption placed beside the dashed line, just above the baseline.
	 		       if(start <= ConceptioDeMente.needDate&& finish >= ConceptioDeMente.needDate) canvas.drawText(ConceptioDeMente.getCorrectDate(ConceptioDeMente.needDate), 10+xCurrent, yBeg-10, paint);

				  // Сегодня
				  if(null != diaBiorhythm )
					  if( start <= calendarFragment.NOW && finish >= calendarFragment.NOW ) {
			        	  for (int nr = 0; nr < diaBiorhythm[0].length;nr++) {
			          
			        	  // Same matching rule as for needDate: either the exact day, or the last
			        	  // column at or before NOW.
			        	  if(diaBiorhythm[0][nr] == calendarFragment.NOW || (diaBiorhythm[0][nr] < calendarFragment.NOW && (nr == diaBiorhythm[0].length-1 || diaBiorhythm[0][nr+1]> calendarFragment.NOW) ) )
			        	  {
			      		  // The x position comes from NOW itself rather than from the column date,
			      		  // so the line sits on the exact day even when columns are more than a
			      		  // day apart.
			      		  xCurrent = (calendarFragment.NOW-start)/dx + xBeg;
			    		  paint.setColor(getResources().getColor(colorNOW));
			    		  paint.setStrokeWidth(3);
			              canvas.drawLine(xCurrent,yBeg,xCurrent,yEnd, paint);
			              break;
			        	  }
			          }
					  }
	 	 }
			 	 
}
