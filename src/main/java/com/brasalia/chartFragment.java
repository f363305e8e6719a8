/*
 * Lists the charts that can be shown and renders a chosen chart into a bitmap away from the UI
 * thread. reset fills a shared static RecyclerView with titles. Weight and temperature are added
 * when diary mode is on, the current date is within the observation period and no more than 15
 * days past NOW, and each one has more than one dated entry. The cycle item is added when
 * pregnancy and menopause are both 0 or less, and biorhythm is always added. compGraphics shows a
 * spinner, then runs makeGraphics on a worker thread; a Handler puts the bitmap into the
 * ImageView, or shows a dismissable text if the bitmap is null.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ArrowKeyMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Фрагмент для отображения списка графиков
 */
public class chartFragment extends Fragment {

    /**
     * Set once reset has run, so setUserVisibleHint does not fill the list a second time.
     */
    private boolean isFragmentLoaded = false;
	 Context chartContext;
	 RelativeLayout chartLayout;

	/**
	 * Static, so the static reset can reach it without an instance; the most recently created view
	 * replaces any earlier one.
	 */
	private static RecyclerView recyclerMenu;

	static RecyclerView.Adapter<recyclerAdapter.viewHolder> recyclerAdapter;

	static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * View id given to the message TextView, so the handler can find it and remove it later.
     */
    private static int tempId = 100;

    /**
     * Метод создает форму отображения списка графиков
     * @param inflater  LayoutInflater для создания формы
     * @param container родительский контейнер
     * @param savedInstanceState Bundle
     * @return View созданного фрагмента
     */
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View chartView = inflater.inflate(R.layout.chart, container, false);
				 
		 // проверяем не пустой ли контейнер...
         if(container!=null) {
			 chartContext = container.getContext();
			 chartLayout  = (RelativeLayout) chartView.findViewById(R.id.chartLayout);
			 recyclerMenu = (RecyclerView) chartView.findViewById(R.id.recyclerView);
			 recyclerMenu.setHasFixedSize(true);
			 RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(chartContext);
			 recyclerMenu.setLayoutManager(layoutManager);
			 reset(chartContext);
			 // включить флаг загрузки - фрагмент загружен
			 isFragmentLoaded = true;
          }
		return chartView;
	}
    /**
     * Метод обновляет данные во фрагменте, если он стал видимым и еще не загружен
     *
     * @param isVisibleToUser - true, если фрагмент виден пользователю
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // chartContext is set only in onCreateView, so a hint that arrives before the view exists
        // does nothing.
        if (isVisibleToUser && !isFragmentLoaded && chartContext != null) {
            reset(chartContext);
            // включить флаг загрузки - фрагмент загружен
            isFragmentLoaded = true;
        }
    }

    /**
     * Метод заполняет значения, отображаемые в списке
     * @param context System
     */
   static void reset(Context context)
    {
			// Returns without change until onCreateView has created the list.
			if(null == context || null == recyclerMenu) return;
		   List<String> listItems = new ArrayList<>();

			if(settingsFragment.bModeDiary &&
			   calendarFragment.IsDateInObservationPeriod(context, calendarFragment.currentDate) &&
			   (calendarFragment.NOW+15) >= calendarFragment.currentDate)
		    	 {
					 int[] DatesPast = lifeDiagramFragment.getDatesByMasq(context, "wgt");
					 // At least two dates are required, which matches makeGraphics: it returns
					 // null for a diagram with one column or none.
					 if( null != DatesPast && 1<DatesPast.length ) listItems.add(context.getString(R.string.weight));

					 DatesPast = lifeDiagramFragment.getDatesByMasq(context, "tmp");
					 if( null != DatesPast && 1<DatesPast.length ) listItems.add(context.getString(R.string.temperature));
			    }

			if(settingsFragment.pregnancy <=0 && settingsFragment.menopause <=0) { listItems.add(context.getString(R.string.m_cycle)); }
			// Biorhythm is always added, so the list is never empty and the adapter is replaced on
			// every call.
			listItems.add(context.getString(R.string.biorhythm));
		    
		   if(listItems != null && listItems.size() > 0) {
			   recyclerAdapter = new recyclerAdapter(listItems);
			   if(null != recyclerAdapter) recyclerMenu.setAdapter(recyclerAdapter);
		   }
    } 
    /*
     * показать необходимый график на поле
     *
     */
    @SuppressLint("WrongCall")
	static Bitmap makeGraphics(Context context, int MinDate, int MaxDate, int typeGraphics)
    {
		if( null ==  context ) return null;
     	Bitmap bitmapT = null;
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	// Width in pixels of the whole display, not of the target ImageView.
    	int XcorrPX = wm.getDefaultDisplay().getWidth();
    	// In landscape the bitmap gets half the
    	// display width less 5 px. Example: 1920 becomes 955.
    	if ( Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation )
    	{
    		// In landscape the bitmap gets half the display width less 5 px; for example, 1920
    		// becomes 955.
    		XcorrPX = XcorrPX/2-5;
    	}
    			
     	int YcorrPX = wm.getDefaultDisplay().getHeight();
     	// A zero or negative size cannot back a bitmap, so no chart is produced.
     	if(0 >= XcorrPX || 0 >= YcorrPX) return null;
     	bitmapT=Bitmap.createBitmap(XcorrPX,YcorrPX,Bitmap.Config.ARGB_8888);
    	Canvas mainCanvas  = new Canvas(bitmapT);
    	ConceptioDeMente.modeGraphics = typeGraphics;
    	if( ConceptioDeMente.iMode_Weight == typeGraphics ||  ConceptioDeMente.iMode_Temperature == typeGraphics ||  ConceptioDeMente.iMode_ovulation == typeGraphics)
    	{
    		float[][] valuesDiagram = {};
    		if(  ConceptioDeMente.iMode_ovulation == typeGraphics ) valuesDiagram = ovulationFragment.getDiagram(context, MinDate, MaxDate,30);
    		else  if( ConceptioDeMente.iMode_Weight == typeGraphics ) valuesDiagram = healthFragment.getDiagram(context, MinDate, MaxDate, "wgt");
    		else valuesDiagram = healthFragment.getDiagram(context, MinDate, MaxDate, "tmp");
    		
    		
    		// A diagram that is null or has one column or fewer gives null, which the handler
    		// reports as no dates.
    		if(null == valuesDiagram || 1>=valuesDiagram[0].length) {
				return null;
			}
        	diaLife diagramLife = new diaLife(context,MinDate,MaxDate, valuesDiagram, typeGraphics);
            diagramLife.draw(mainCanvas);
    	}	
    	else if(ConceptioDeMente.iMode_biorhythm == typeGraphics)
    	{
    		// The stored reper is passed in, and drawing may update ConceptioDeMente.needDate from
    		// it.
    		biorhythm diagramBio = new  biorhythm(context, MinDate, MaxDate, ConceptioDeMente.reper);
    		// Drawn on a view that is not attached to any layout; the biorhythm drawing takes its
    		// sizes from the canvas, not from the view.
    		diagramBio.draw(mainCanvas);
    	}
    	mainCanvas.save();
    	return bitmapT;
   }
   /*
    * в отдельном потоке строим график и выводим его на поле
    *
    */
@SuppressLint("HandlerLeak")
static void compGraphics(final Context context, final ImageView iv, final int start, final int end, final  int iMode)
{
	  // Zero dates or an empty or reversed range return at once, before any spinner or thread is
	  // created.
	  if(null == iv || 0 == start || 0 == end || start >= end ) return;

	   	final View spinnerView = View.inflate(context, R.layout.spinner, null);


   	   final ViewGroup vg           = (ViewGroup) iv.getParent();  // получить родителя
   	   if(null == vg) return;

	   	      RelativeLayout.LayoutParams pr= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	   	        // In a RelativeLayout the spinner sits at the top-right corner; in any other
	   	        // parent it is inserted at child index 1.
	   	        if(vg instanceof RelativeLayout)
	   	          {
	   	          pr.addRule(android.widget.RelativeLayout.ALIGN_PARENT_TOP);
	   	          pr.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
	   	          vg.addView(spinnerView, pr);
	   	          }
	   	        else
	   	          {
	   	          vg.addView(spinnerView, 1);
	   	          }

	   	// A Handler built without a Looper binds to the calling thread's Looper. compGraphics must
	   	// therefore be called on a thread that has one, normally the UI thread, since
	   	// handleMessage changes views.
	   	final Handler handler = new Handler() {         @Override
	   	public void handleMessage(Message msg) {
	   	if(null != vg)  vg.removeView(spinnerView);
		// Each call's bitmap comes in its own message, so concurrent calls do not mix.
		Bitmap bitmap = (Bitmap) msg.obj;
		if( null != bitmap) {
			// Removes any earlier no-dates message before showing the new chart.
			if (null != (vg.findViewById(tempId)))
			{
				vg.removeView(vg.findViewById(tempId));
			}
				   iv.setImageBitmap(bitmap);
		}
		else if (null == vg.findViewById(tempId)) {
			// The message is added only if none is shown yet, so repeated empty results do not
			// stack.
			putTemporalText(context, vg, context.getString(R.string.noDates));
		}
	    super.handleMessage(msg);}
       };
	  Thread th = new Thread() {
  	public void	run() {
		// Waits ConceptioDeMente.timeToSleep ms before drawing; an interruption only ends the wait
		// early.
		try{Thread.sleep(ConceptioDeMente.timeToSleep);}catch(Exception e){}
		   	  // The bitmap, or null, travels as msg.obj back to the handler's thread.
		   	  handler.sendMessage(handler.obtainMessage(0, makeGraphics(context, start, end, iMode)));  // отправляем
	  	}
	  };
  	th.start(); // поехали
}
/*****************
 * расстояние между точками в DP
 */
static float distance(Context context, float x1, float y1, float x2, float y2) {
  // Euclidean distance in pixels, converted to dp: 300 px at density 2 gives 150.
  float x = x1 - x2;  
  float y = y1 - y2;  
  float distance = (float) Math.sqrt( x * x + y * y);  
return pxToDp(context, distance);
}
/*****************
 * перевод из PX в DP
 */
 private static float pxToDp(Context context, float px) {
    	// dp = px / density, where density is 1 on a 160 dpi screen.
    	final float scale = context.getResources().getDisplayMetrics().density;
    	return px / scale;
	}
/**
* Создаем сообщение об ошибке в текстовом виде, но не выходя за границы поля
*
* @param context   System
* @param vg       контейнер, в который надо вывести текст
* @param strText   сообщение, которое будем выводить
*/
private static void putTemporalText(Context context, final ViewGroup vg, String strText) {
	RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

	TextView tvMessage = new TextView(context);
	tvMessage.setId(tempId);
	tvMessage.setBackgroundResource( R.drawable.text_allert );


	// The message is centred in the parent.
	pr.addRule(RelativeLayout.CENTER_IN_PARENT);


	tvMessage.setLayoutParams(pr);
	//  прокрутка
	tvMessage.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	// At most 20 lines are shown, and ArrowKeyMovementMethod lets longer text scroll.
	tvMessage.setMaxLines( 20 );
	tvMessage.setMovementMethod(ArrowKeyMovementMethod.getInstance());

	TextViewCompat.setTextAppearance(tvMessage,R.style.QuoText);

	tvMessage.setText(strText);

	tvMessage.setClickable(true);

	// Tapping the message removes it, so the next empty result can show a new one.
	tvMessage.setOnClickListener(new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override public void onClick(View v) {
			vg.removeView(v);
		}
	});

	vg.addView(tvMessage);
}
}
