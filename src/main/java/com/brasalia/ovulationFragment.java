/*
 * Draws an ovulation-probability chart over a window of day numbers and lets the user drag, pinch
 * and tap it. reset reads the window from biorhythmFragment into the static start and end and has
 * chartFragment draw it. The touch listener then moves start and end, keeps them in bounds through
 * checkingStartEnd, and redraws. getDiagram builds its curve from marked days: cycles collapses
 * marked menstruation days into cycle starts, and getRepers pairs those cycles with marked
 * ovulation days in the static repers table. Days outside a known cycle fall back to
 * lastMenstruation and menstrualPeriod from settingsFragment, while getPrsOvulation and the lookup
 * helpers split or read back single values.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ovulationFragment extends Fragment{

     /**
      * Set per instance once onCreateView or setUserVisibleHint has drawn the chart, so the
      * visibility callback redraws at most once per instance.
      */
     boolean isFragmentLoaded = false;
     /**
      * Shared by every instance and the static helpers; set from the container in onCreateView and
      * cleared in onDestroyView, so readers must allow null.
      */
     static Context fragmentContext;
     /**
      * reset draws only while this is non-null, that is between onCreateView and onDestroyView.
      */
     private static TextView tvTitle;
     /**
      * Chart target; the drag step in the touch listener is scaled by its width.
      */
     private static ImageView imView;
     protected static Bitmap bitmap;
     /**
      * Visible window as day numbers; reset fills it from biorhythmFragment and the touch listener
      * moves it. Being static, it is shared by all instances.
      */
     static int start = 0;
     static int end = 0;
    /**
     * Last diagram built by getOvulationPossibility.
     */
    private static float[][] diaOvulation = null;
     /**
      * Cycle table filled by getRepers and read by getDiagram, one column per cycle. Columns that
      * no cycle fills stay 0, and the table keeps its earlier contents when fewer than two cycle
      * starts are found.
      */
     private static int[][] repers = null;
    
    /*-----------------------------------------------------------------------------*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fertility, container, false);
        
		 // Without a container nothing below runs, and the view is returned with no title, chart
		 // or touch handling.
		 if (container != null) {

		     fragmentContext = container.getContext();
	         // Switches the shared ConceptioDeMente chart mode to ovulation before the first draw.
	         ConceptioDeMente.modeGraphics = ConceptioDeMente.iMode_ovulation;
	         view.setTag("ovulation");
	         tvTitle = (TextView) view.findViewById(R.id.title_diagram);
	         imView = (ImageView) view.findViewById(R.id.diagram);
	         // The listener reads start and end only when touched, by which time reset below has
	         // set them.
	         imView.setOnTouchListener(new OnImageTouchListener(fragmentContext));
	         reset(fragmentContext);
	         isFragmentLoaded = true;
        
		 }
    
    return view;
   
    }
    
	@Override
	public void setUserVisibleHint( boolean isVisibleToUser ){
	
	    super.setUserVisibleHint( isVisibleToUser );
	    
	    // Redraws once when the page is shown if this instance has not drawn yet and a context
	    // from onCreateView is still stored.
	    if ( isVisibleToUser && isFragmentLoaded == false && (fragmentContext != null)) {
	    
	    	reset(fragmentContext);
	    	isFragmentLoaded = true;
	    }
	
	}
	
	@Override
	public void onDestroyView() {
	
	    super.onDestroyView();
	    // The static context and views would otherwise keep the destroyed activity alive.
	    fragmentContext = null;
	    tvTitle = null;
	    imView = null;
	}
	
    /*-----------------------------------------------------------------------------*/ 
	static void reset(Context context) {
		
   	 // Before onCreateView or after onDestroyView the call does nothing, and start and end keep
   	 // their old values.
   	 if (null != tvTitle) {
         
		 tvTitle.setText(context.getString(R.string.m_cycle));
		 // Index 0 becomes start and index 1 becomes end.
		 int[] frontiers = biorhythmFragment.getStartEnd();
	    	 start = frontiers[0];
	    	 end = frontiers[1];
         if (null != imView){
        
        	// Draws into imView in ovulation mode using the window just read.
        	chartFragment.compGraphics(context, imView, start, end, ConceptioDeMente.iMode_ovulation);
         }
	    
	 }

   }

	
    
	/*-----------------------------------------------------------------------------*/  
	@Override
	protected void finalize() throws Throwable {

        System.gc();
		super.finalize();
		
	}
    
	/*-----------------------------------------------------------------------------*/  
	private static List<Integer> cycles(Context context, int start, int finish){
	    
	    // Scans each day from start to finish inclusive for the "mns" mark. A positive Integer
	    // counts as a menstruation day; any other value, including one whose cast fails and so
	    // leaves intens at 0, counts as a cancelled day; unmarked days are skipped. Returns the
	    // ascending list of cycle starts.
	    List<Integer> menst = new ArrayList<Integer>();
	    List<Integer> menst_cancel = new ArrayList<Integer>();
	    Object object = "";
	    
	    for (int date = start; date <= finish; date++) {
	        
	        object = healthFragment.getValueByMasque(context, date, "mns");
			 if (null != object){
				 
				 int intens = 0;
					 
			    	 try {
			    		 
			    		 intens = (Integer) object;
			    		 
			    	 } catch (Exception e)  {
					}
			    	 
			    	 if (0 < intens){
			    		 
			    		 menst.add(date);
			    		 
			    	 } else menst_cancel.add(date);
			 }
	    }
	    
	    /*сливаем подряд идущие дни в одну дату начала*/
	    for(int i = 0; i < menst.size(); i++) {
	        
	        if (i < (menst.size() - 1)){
	          
	            // The inner loop has no step: removing index j slides the next day into j. For
	            // [3,4,5,10], 4 and then 5 are removed and the list becomes [3,10], keeping the
	            // first day of each run.
	            for (int j = (i + 1), start_menst = menst.get(i); ((j < menst.size()) && (menst.get(j) == (start_menst + 1))); ){
	                
	                start_menst = menst.get(j);
	                menst.remove(j);
	                
	            }
	        }
	    }
	    
	    for(int i = 0; i < (menst.size() - 1); i++) {
         
	        int start_menst = menst.get(i);
	        int next_menst = menst.get(i+1);
	        
	        
            /*если попался диапазон между 2 маcками не меньше двух циклов 
             * то делаем попытку дополнить его еще одной датой маски*/
	        if ((0 < menst_cancel.size()) && ((next_menst - start_menst) >= 2 * settingsFragment.menstrualPeriod)){
	            
	            // Only runs when at least one cancelled day exists anywhere in the range. Example
	            // with menstrualPeriod 28 and starts [0,90]: the gap 90 is at least 56, so 28 is
	            // inserted; the next pass sees [28,90], gap 62, and inserts 56; then [56,90], gap
	            // 34, stops. The bound rereads size, so inserted dates are visited too.
	            int middle = start_menst + settingsFragment.menstrualPeriod;
	            boolean cancel = false;
                // Any cancelled day from this start up to the day before the next start blocks the
                // insert.
                for (int j = start_menst; j < next_menst; j++){
                    
                    if (menst_cancel.contains(j)){
                        
                        cancel = true;
                        break;
                        
                    }
                    
                }
                
                if (!cancel){ menst.add(i + 1, middle);}
	            
	        }
    
	    }
	   
	    return menst;    
	}

   /*-----------------------------------------------------------------------------*/  
	private static void getRepers(Context context, int start, int finish){
	    
	    // Same scan as cycles, but for the "ovl" mark: positive days go to ovul and other marked
	    // days to ovul_cancel. The result is written to the static repers instead of being
	    // returned.
	    List<Integer> ovul = new ArrayList<Integer>();
	    List<Integer> ovul_cancel = new ArrayList<Integer>();
	    Object object = "";
	    
	    for (int date = start; date <= finish; date++) {
	        
	        object = healthFragment.getValueByMasque(context, date, "ovl");
		   if (null != object){
			 
			 int intens = 0;
	    	 
	    	 try {
	    		 
	    		 intens = (Integer) object;
	    		 
	    	 } catch (Exception e)  {
			}
	    	 
	    	 if (0 < intens){
	    		 
	    		 ovul.add(date);
	    		 
	    	 } else ovul_cancel.add(date);
	    }
	        
	    }
	    
	    List<Integer> menst = cycles(context, start, finish);
	    // Needs at least two cycle starts; otherwise repers is not touched.
	    if ((menst != null) && (1 < menst.size())){
	        
	        // One column per pair of neighbouring starts; columns no cycle fills stay 0.
	        repers = new int[3][menst.size() - 1]; /*0 - начало цикла, 1 - овуляция, 2 - окончание*/
	        
	        if (1 < menst.size()){/*если есть повторяющиеся масочные дни то строим графики*/
	            
	            // index counts filled columns and grows only on a match, so filled columns stay
	            // packed at the front.
	            for (int index = 0, i = 0, last_menst = 0, j = 0, next_menst = 0; i < (menst.size() - 1); i++){
                    
	                last_menst = menst.get(i);
	                next_menst = menst.get(i+1);
	        
	                /*поищем для цикла дату овуляции*/
	                
	                for (j = 0; j < ovul.size(); j++){
	                    
	                    int ov = ovul.get(j);
	                    // Both ends are inclusive, so an ovulation day equal to the next start
	                    // still matches this cycle; the first matching entry in ovul wins.
	                    if ((last_menst <= ov) && (next_menst >= ov)){
	                        
	                        repers[0][index] = last_menst;
	                        repers[2][index] = next_menst;
	                        repers[1][index] = ov;
	                        index++;
	                        break;/*выбираем одну выхолящую дату*/
	                        
	                    }
	                    
	                    // Reached only after the last ovul entry also failed to match. When ovul
	                    // is empty this loop never runs, so no column is written for the cycle.
	                    if (j == (ovul.size() - 1)){
	                        
	                        /*если  ранее не нашли подходящей овуляции то отметим эту дату приблизительную как ситуацию а-она*/
	                        /*ищем в датах-минусах*/
	                        
	                        for (int k = 0, ov_cancel = 0; k < ovul_cancel.size(); k++){
	                            
	                            ov_cancel = ovul_cancel.get(k);
	                            if ((last_menst <= ov_cancel) && (next_menst >= ov_cancel)){
	                               
	                                break; //если нашли хоть 1 масочный день выходим (значит там овуляции не было)
	                                
	                            }
	                            
	                            // An estimated column is written only when every cancelled day
	                            // lies outside the cycle; an empty ovul_cancel writes nothing.
	                            // Example: start 100 and period 28 give an estimate of 114.
	                            if (k == (ovul_cancel.size() - 1)){
	                                
	                                repers[0][index] = last_menst;
	                                repers[2][index] = next_menst;
	                                repers[1][index] = last_menst + (settingsFragment.menstrualPeriod / 2);
	                                index++;
	                                
	                            }
	                            
	                        }
	                    
	                    }
	                    
	                }
	                
	            }
	            
	        }/*если есть повторяющиеся масочные дни то строим графики*/
	        
	    }
	    
	}

	
	
	
	/*-------------------------------------------------------------------------*/
	float estimation (Context context, int date){
     // Scores a day by its distance from the middle of the cycle holding it, using only
     // settingsFragment values; context is not read.
     float result = 0;
     int startCycle = settingsFragment.lastMenstruation;/*еще имеется вар старта с момента посл кровотечения*/
     float value = 0;
         
     /*сдвигаем период в направлении даты*/
     while (date < startCycle){
         
         // Steps back whole periods until startCycle is not after date, then the loop below steps
         // forward, leaving 0 <= date - startCycle < menstrualPeriod. Example: lastMenstruation
         // 100, period 28, date 150 gives startCycle 128 and day 22. Both loops need a positive
         // menstrualPeriod to end.
         startCycle -= settingsFragment.menstrualPeriod;
         
     }
     
     while (date - startCycle >= settingsFragment.menstrualPeriod){
         
         startCycle += settingsFragment.menstrualPeriod;
     }
             
     // Integer division, so a 29-day period gives 14. The next lines turn value into the
     // distance from that mid-point: 99 on it, 66 and 33 one and two days off, 0 from three on.
     float avTime = settingsFragment.menstrualPeriod / 2;
     value = (date - startCycle) - avTime;
     if (0 > value){
         
         value*=-1;
         
     }
         
     result = 0;
     if (3 > value){
         
         result = 99 - (33 * value);
         
     }
	     
	    return result;
	}
	
	/*-------------------------------------------------------------------------*/
	static float[][] getDiagram (Context context, int start, int finish, int quantityPoints) {
	    
        // Builds three rows of quantityPoints columns: row 0 the day of each point, row 1 the
        // probability scaled so the peak is 100, row 2 zero. Example: start 100, finish 160, 30
        // points gives a step of 2 and days 100, 102 ... 158; finish itself is never sampled.
        int cur = start;
        float[][] dia = new float[3][quantityPoints];
        // A step below one day, e.g. 28 days over 30 points, becomes 1, so only 28 points
        // (start..finish-1) are filled; the rest stay 0.
        float pass = (float) (finish - start) / quantityPoints;
        float norm = 0;
        
        if (1.0f > pass){
            
            pass = 1;
            quantityPoints = finish - start;
            
        }
        
        // Refreshes the static repers for this range before the loop reads it.
        getRepers(context, start, finish);
        
        int i = 0;
        /*заполняем массивы*/
        
        while (i < quantityPoints){
            
            dia[0][i] = cur;
            int startCycle = 0;
            float mediana = 0;
            // Divisor for the spread: 1.5 by default, 3.0 (a spread half as large) when
            // healthFragment rates the matched ovulation day above 25.
            float coeffAccuracy = 1.5f;
            
            if ((null != repers) && (0 <  repers.length)){
                
                // The first column whose start..end range holds cur is used.
                for (int j = 0; j < repers[0].length; j++){
                    
                    /*если эта дата попадается в диапазон овуляции*/
                    if ((repers[0][j] <= cur) && (repers[2][j] >= cur)){
                        
                        startCycle = repers[0][j]; /*не берем позицию овуляции а берем фактически начало цикла*/
                        // Offset of the ovulation day from the cycle start, passed to Gauss as
                        // mediana.
                        mediana = repers[1][j] - repers[0][j];
                        if (25 < healthFragment.getOvulationProbability(context, repers[1][j])){
                            
                            coeffAccuracy = 3.0f;
                            
                        }
                        
                        break;
                        
                    } /*мин совпадение не проверяем т к реперов может не быть*/
                } 
                
            }/*(0 < repers.length)*/
                        
            // Falls back when no cycle holds cur or the ovulation offset is 0; a zero offset keeps
            // the matched startCycle and only replaces the centre.
            if ((0 >= startCycle) || (0.0f >= mediana)){
            
                /*если нет старта то создаем его от текущей даты*/
                if (0 >= startCycle){
                    
                    startCycle = settingsFragment.lastMenstruation;
                    
                    /*сдвигаем период от первой маски (начало цикла) в направлении даты*/
            while (cur < startCycle){
                
                startCycle -= settingsFragment.menstrualPeriod;
                
            }
            
            // Uses >, unlike estimation, so cur may sit exactly one period past startCycle and
            // give day menstrualPeriod instead of 0.
            while (cur - startCycle > settingsFragment.menstrualPeriod){
                
                startCycle += settingsFragment.menstrualPeriod;
            }
        
                }
                
                if (0.0f >= mediana){
                    
                    // Integer division: 29 gives 14.
                    mediana = settingsFragment.menstrualPeriod / 2;
                    
                }
                           
            }/*если нет старта*/
            
            int y = (cur - startCycle);
            // Example: period 28 and duration 5 give 18 / 1.5 = 12, or 6 with the 3.0 divisor.
            float disperssion = (settingsFragment.menstrualPeriod  - settingsFragment.menstrualDuration - 5)/ coeffAccuracy;
            dia[1][i] = ConceptioDeMente.Gauss(y, disperssion, mediana);
            if (norm < dia[1][i])
                norm = dia[1][i];
            
            dia[2][i] = 0;
            
            // Recomputed from start each time so rounding does not build up; with step 1.5 from
            // day 100 the days run 100, 101, 103, 104, 106.
            cur = (int)(start + (i + 1) * pass);
            i++;
            
        }
        
        /*нормируем до 100 макс*/
        for (i = 0; i < quantityPoints; i++){
            
            // The peak becomes 100. With no positive peak, every value becomes 0.
            if (0 >= norm){
                
                dia[1][i] = 0;/*можно сделать большим для любого минимума*/
                
            } else dia[1][i] *=  100 / norm;
            
        }
        
        return dia;
	}
	
	/*-------------------------------------------------------------------------*/
	   static float[][] getDiagramOvulation (Context context, int start, int finish, int quantityPoints, int gender) {
	        
	        // Same layout as getDiagram, but row 1 comes from getPrsOvulation for this gender and
	        // row 2 holds gender. Step and point count follow the same rules.
	        int cur = start;
	        float[][] dia = new float[3][quantityPoints];
	        float pass = (float) (finish - start) / quantityPoints;
	        float norm = 0;
	        
	        if (1.0f > pass){
	            
	            pass = 1;
	            quantityPoints = finish - start;
	            
	        }
	        
	        int i = 0;
	        
	        while (i < quantityPoints){
	            
	            dia[0][i] = cur;
	            dia[1][i] = getPrsOvulation(gender, cur);
	            dia[2][i] = gender;
	            
	            if (norm < dia[1][i]){
	                
	                norm = dia[1][i];
	                
	            }
	            
	            cur = (int) (start + (i + 1) * pass);
	            i++;
	            
	        }
	        
	        /*максимум у девочки до 78, у мальчика до 100*/
	        for (i = 0; i < quantityPoints; i++){
	            
	            // Boy values are scaled so the peak is 100, girl values so it is 78; any other
	            // gender keeps raw values. Example: a girl peak of 39 gives factor 2, so 39
	            // becomes 78.
	            if (ConceptioDeMente.boy == gender){/*мальчик*/
	                
	                if (0.0f >= norm){
	                    
	                    dia[1][i] = 0;/*можно сделать большим для любого минимума*/
	                    
	                } else dia[1][i] *= 1.0f * (100 / norm);
	                
	            } else if (ConceptioDeMente.girl == gender){/*девочка*/
	                
	                if (0.0f >= norm){
	                    
	                    dia[1][i] = 0;/*можно сделать большим для любого минимума*/
	                    
	                } else dia[1][i] *=  78 / norm;
	            }
	            
	        }
	        
	        /*сглаживаем*/
	        dia = ConceptioDeMente.smoothExp(dia, gender);
	        
	        return dia;
	    }
	   
	    /*-------------------------------------------------------------------------*/
	    static float getPrsOvulation(int gender, int date){
	        // Gives a per-day value for one gender from two curves centred on mid-cycle: boy gets
	        // the narrow one, girl the wide one minus the narrow one floored at 0, any other
	        // gender 0. Without a positive lastMenstruation the result is 0.
	        float result = 0;
	        
	        if (0 < settingsFragment.lastMenstruation){
	            
	            int startCycle = settingsFragment.lastMenstruation;
	            /*сдвигаем период от первой маски (начало цикла) в направлении даты*/
	            while (date < startCycle){
	                
	                startCycle -= settingsFragment.menstrualPeriod;
	                
	            }
	            
	            // Uses >, so the day of the cycle runs from 0 to menstrualPeriod inclusive.
	            while (settingsFragment.menstrualPeriod < (date - startCycle)){
	                
	                startCycle += settingsFragment.menstrualPeriod;
	            }

	            int dayOfCycle = date - startCycle;
	            
	            float mediana = settingsFragment.menstrualPeriod / 2;
	    	    float disperssion =  (float)((settingsFragment.menstrualPeriod  - settingsFragment.menstrualDuration - 5)/ 1.5);
	            // Integer division before the float: period 29 and duration 5 give 19 / 3 = 6,
	            // while the wide spread above is 19 / 1.5 = 12.67.
	            float disperssionBoy = (settingsFragment.menstrualPeriod  - settingsFragment.menstrualDuration - 5) / 3;
	        
	            float valuePrs =  ConceptioDeMente.Gauss(dayOfCycle, disperssion, mediana);
	            float valueBoy = ConceptioDeMente.Gauss(dayOfCycle, disperssionBoy, mediana);
	            
	            // A zero wide value forces 0 for both genders.
	            if (0 == valuePrs){
	                
	                result = 0;
	                
	            } else if (ConceptioDeMente.boy == gender){
	                
	                // The cast truncates, so 12.9 becomes 12.
	                result = (int) valueBoy;
	                
	            } else if (ConceptioDeMente.girl == gender){
	                
	                result = (int) (valuePrs - valueBoy);
	                
	                if (0 >= result)
	                    result = 0;
	                
	            }
	                       
	        }
	        
	        return result;
	    }
	    
	    /*-----------------------------------------------------------------------------*/  
	    static float getOvulationPossibility(Context context, int date){
	        // Builds a one-period diagram centred on date, stores it in diaOvulation and reads row
	        // 1 at date's column; a period of 0 or less returns 0. Example: period 28 spans
	        // date-14 to date+14; 28 days over 30 points raises the step to 1, days run date-14 to
	        // date+13, and date lands at column 14.
	        float prs = 0;
	        
	        if (0 < settingsFragment.menstrualPeriod){
	            
	            int start = date - (settingsFragment.menstrualPeriod / 2);
	            int end = date + (settingsFragment.menstrualPeriod / 2);
	            diaOvulation = getDiagram(context, start, end, 30);
	            int iNow = getIndexForCompare(diaOvulation, date);
	            
	            // Column 0 and the -1 for not found both give 0.
	            if ((0 < iNow) && (iNow < diaOvulation[0].length))
	                prs = diaOvulation[1][iNow];
	                
	        }
	        
	        return prs;
	    }
	   
	   /*-----------------------------------------------------------------------------*/  
	   static float getReduceFactorValue(int date, float[][] diaAge){
	        // Step lookup: returns row 1 of the column whose day is at or before date while the
	        // next column's day is after it, or of the final column. A null diagram or a date
	        // before the first day returns 100. Example: days [0,10,20], values [5,6,7], date 15
	        // gives 6.
	        float defaultValue = 100;
	        
	        if (null != diaAge){
	            
	            for (int i = 0; i < diaAge[0].length; i++){
	                
	                if ((date >= diaAge[0][i]) && ((i == (diaAge[0].length - 1)) || (diaAge[0][i + 1] > date))){
	                    
	                    return diaAge[1][i];
	                }
	            }
	        } else {
	            
	            return defaultValue;
	            
	        }
	        
	        return defaultValue;
	    }
	    
	    /*-----------------------------------------------------------------------------*/  
	    static int getIndexForCompare(float[][] aDia, int date){
	        // Same search as getReduceFactorValue but returns the column index, or -1 for a null
	        // diagram or a date before the first day.
	        int comp = -1;
	        
	        if (null != aDia){
	            
	            int iDate = Math.round(date);
	            
	            for (int i = 0; i < aDia[0].length; i++){
	                
	                if (((iDate >= aDia[0][i]) || (date >= aDia[0][i])) && ((i == (aDia[0].length - 1)) || (aDia[0][i + 1] > date) || (aDia[0][i + 1] > iDate))){
	                    
	                    comp = i;
	                    break;
	                }
	            }
	        }
	        
	        return comp;
	    }
   
	    /**
	     * Touch handler for the chart: a drag shifts the static window, a two-finger pinch narrows
	     * or widens it, and a short tap records the press x in ConceptioDeMente.reper and redraws.
	     * Each change passes checkingStartEnd before drawing.
	     */
	    class OnImageTouchListener implements View.OnTouchListener{
        
	    	PointF startPoint = new PointF();
            int startPressed = 0, endPressed = 0; // the window at the press, for the drag
            PointF midPoint = new PointF();
            Context imageContext = null;
            int click_maximal_time = 200;
            int click_maximal_distance = 15;
            private long timePress = -1L;
            /**
             * Finger spacing when the second pointer went down; zoom steps are measured against it
             * and it is not updated during the pinch.
             */
            float oldDist = 1.0f;
            
            /* Mode values: 0 - none, 1 - drag, 2 - zoom. */
            int mode = chartFragment.NONE;
            
            /**
             * Window before the latest change; checkingStartEnd restores it when the new window is
             * rejected.
             */
            int prevStart = 0;
            int prevEnd = 0;
            List<String> values = null;
            
        public OnImageTouchListener(Context context){
            imageContext = context;
            
            // Runs while values is still null, so it starts nothing here.
            showValues(imageContext);
            
            values = new ArrayList<String>();

        }
            
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            
            // Span of the window before this event; drag and zoom steps are fractions of it.
            int period = end - start;
             
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                
            case MotionEvent.ACTION_DOWN:
                
                startPoint.set(event.getX(), event.getY());
                startPressed = start; endPressed = end;
                mode = chartFragment.DRAG;
                timePress = System.currentTimeMillis();
                
                break;
                
            case MotionEvent.ACTION_POINTER_DOWN:
                
                // If the read throws, oldDist keeps its last value.
                try {
                    
                    oldDist = spacing(event);
                    
                } catch (Exception e)  {

                }
                
                // Fingers 10 units or less apart leave the mode as drag.
                if (oldDist > 10f) {
                    
                    midPoint(midPoint, event);
                    mode = chartFragment.ZOOM;
                    
                }
                
                break;
                
            case MotionEvent.ACTION_UP:
                
                float x = event.getX();
                float y = event.getY();
                
                long duration = System.currentTimeMillis() - timePress;
            
                // A press shorter than 200 ms that moves less than 15 units counts as a tap.
                if ((duration < click_maximal_time) && (click_maximal_distance > chartFragment.distance(imageContext, startPoint.x, startPoint.y, x, y))){
                	
                    // Stores the press x in pixels, not a day number, and resets needDate to 0.
                    ConceptioDeMente.reper = (int) startPoint.x;
                    ConceptioDeMente.needDate = 0;
                    // prev is set to the current window before the check, so a rejected window is
                    // restored to itself and the redraw shows the same range.
                    prevStart = start;
                    prevEnd = end;
                    checkingStartEnd();
                    
                    // Errors from drawing are swallowed; a null bitmap shows the noDates message
                    // instead.
                    try{
                    	
                        Bitmap bitmap = chartFragment.makeGraphics(imageContext, start, end, ConceptioDeMente.iMode_ovulation);
                		
                        if (null != bitmap){
                        
                        	((ImageView) v).setImageBitmap(bitmap);
                        
                    } else TabsPager.messageAbout(imageContext, null, new SpannableStringBuilder(imageContext.getString(R.string.noDates)), null);
        
                    } catch (Throwable  tr) {

                    }
                }
                
                mode = chartFragment.NONE;
                
                break;
                
            case MotionEvent.ACTION_MOVE:
                
                if (mode == chartFragment.DRAG){
                    
                    // Measured from the press point, not the last move, so the window is shifted by
                    // the whole distance so far from where it stood at the press.
                    float xDel = event.getX() - startPoint.x; 
                    if (0 != xDel){
                        
                        // Together these give delt = period * xDel / (10 * width). Example: period
                        // 60, width 600, a 100-unit drag gives ratio 6 and delt 1 day. Dragging
                        // right makes delt positive and moves the window to earlier days.
                        float ratio = imView.getWidth() / xDel;
                        float delt = period / (10.0f * ratio);
                        
                        prevStart = start;
                        prevEnd = end;
                        start = (int)(startPressed - delt);
                        end = (int)(endPressed - delt);
                        
                        checkingStartEnd();
                        
                        try{
                        	
                            Bitmap bitmap = chartFragment.makeGraphics(imageContext, start, end, ConceptioDeMente.iMode_ovulation);
                    		
                            if (null != bitmap){
                            
                            ((ImageView) v).setImageBitmap(bitmap);
                            
                            } else TabsPager.messageAbout(imageContext, null, new SpannableStringBuilder(imageContext.getString(R.string.noDates)), null);
                
                        } catch (Throwable  tr) {
        
                        }
                    }
                } else if (mode == chartFragment.ZOOM) {
                    
                    float newDist = 0;
                    
                    try {
                        
                        newDist = spacing(event);
                        
                    } catch (Exception e)  {

                    }
                    
                    // Needs both spacings non-zero and the new one above 10.
                    if ((0 != newDist) && (0 != oldDist) && !(10f >=  newDist)) {
                        
                        // Example: period 60, fingers 1.2 times farther apart than at the press
                        // gives delt 60 / 12 = 5, so the span shrinks to 50; ratio 0.8 gives delt
                        // 7.5 and the span grows. Since oldDist is fixed, every move event applies
                        // another step to the current window.
                        float ratio =  newDist / oldDist;
                        float delt = period / (10.0f * ratio);
                        prevStart = start;
                        prevEnd = end;
                        /*если ранее имелся старт на реперной точке,  то не сдвигаемся от него*/
                        if ((start <= ConceptioDeMente.needDate) && (end >= ConceptioDeMente.needDate)){
                            
                            float newPeriod = period;
                            
                            
                            if (newDist > oldDist) {
                                
                                newPeriod -= (2 * delt);
                                         
                            } else {
                                
                                newPeriod += (2 * delt);
                                
                            }
                            
                            // Keeps needDate in the middle of the new span instead of moving both
                            // ends in place.
                            start = (int) (ConceptioDeMente.needDate - (newPeriod / 2));
                            end = (int) (ConceptioDeMente.needDate + (newPeriod / 2));
                            
                        } else { 
                            if (newDist > oldDist) {
                                
                                start = (int)(start + delt);
                                end = (int) (end - delt);
                                         
                            } else {
                                
                                start = (int)(start - delt);
                                end = (int) (end + delt);
                                
                            }
                        }
                        
                        checkingStartEnd();
                        
                        try{
                        	
                            Bitmap bitmap = chartFragment.makeGraphics(imageContext, start, end, ConceptioDeMente.iMode_ovulation);
                    		
                            if (null != bitmap){
                            
                            ((ImageView) v).setImageBitmap(bitmap);
                            
                            } else TabsPager.messageAbout(imageContext, null, new SpannableStringBuilder(imageContext.getString(R.string.noDates)), null);
                
                        } catch (Throwable  tr) {
        
                        }
                    }
                }
                
                break;
                
            case MotionEvent.ACTION_POINTER_UP:

                // Lifting one finger ends the pinch; moves do nothing until a new first press.
                mode = chartFragment.NONE;
                
                break;
            }
            
            // Returning true keeps this listener receiving the rest of the gesture.
            return true;
        }
    
        /*---------------------------------------------------------------------*/
        private float spacing(MotionEvent event) {
            
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
            
        }
        /*---------------------------------------------------------------------*/
        private void midPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }
        
        /*---------------------------------------------------------------------*/
        private void checkingStartEnd ( ){
            
            // Clamps to 60 days either side of calendarFragment.currentDate, so the window is at
            // most 120 days.
            int min = calendarFragment.currentDate - 60;
            int max = calendarFragment.currentDate + 60;
            
            if (start < min){
                
                start = min;
                
            }
            
            if (end > max) {
                
                end  = max; 
                
            }
            
            // Rejects an empty window or one shorter than 1.5 periods (42 days for 28) by
            // restoring the previous one; this runs after clamping, so a window pushed against a
            // limit until too short also reverts.
            if ((start >= end) || ((end - start) < (1.5 * settingsFragment.menstrualPeriod))){
                
                start = prevStart;
                end = prevEnd;
                
            }
            
        }
        
        /*---------------------------------------------------------------------*/
        void showValues (Context context){
            
            // Joins all pieces with no separator and opens exView with them as text and the button
            // flag set; a null or empty list opens nothing.
            if ((null != values) && (0 < values.size())){
                
                Intent intent = new Intent(context, exView.class);
                intent.putExtra("button", true);
                String strText = "";
                
                for (String value : values){
                    
                    strText += value;
                    
                }
                
                intent.putExtra("text", strText);

                context.startActivity(intent);
                
            } 
        }
    }
}
