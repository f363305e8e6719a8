package com.brasalia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a GIF through Movie, looping by uptime.
 */
public class gifPlay extends View {

		private long movieStart;
		private int movieWidth, movieHeight;
		private volatile long movieDuration;
		private Movie gifMovie;
		private InputStream gifInputStream;
		public int idMovie;
		public gifPlay(Context context,AttributeSet attrs){super(context, attrs);init(context);}
		public gifPlay(Context context, AttributeSet attrs, int defStyle){super(context, attrs, defStyle);init(context);}
	    /**
	     * Decodes the stream given to the constructor, or R.drawable.vigour if none, and the movie
	     * width, height and duration are taken from it.
	     */
	    private void init(Context context) 
	    {
	        setFocusable(true);
	        if (null == gifInputStream) gifInputStream = context.getResources().openRawResource(R.drawable.vigour);
	        gifMovie = Movie.decodeStream(gifInputStream);
	        try { gifInputStream.close(); } catch (IOException e) { e.printStackTrace(); }
	        movieWidth = gifMovie.width();
	        movieHeight = gifMovie.height();
	        movieDuration = gifMovie.duration();
	    }
		public gifPlay(Context context, InputStream in) 
		{
	        super(context);
	        gifInputStream = in;
	        init(context);
		}
		public gifPlay(Context context,int id) 
		{
	        super(context);
	        idMovie=id;
	        gifInputStream = context.getResources().openRawResource(idMovie);
	        init(context);
		}

		public gifPlay(Context context) 
		{
	        super(context);
	        init(context);
		}
		public void loadGIFResource(Context context,int id)
		{
	        // Software layer, since Movie draws only in software.
	        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        idMovie=id;
	        // -1 clears the movie, so onDraw draws nothing.
	        if(-1!=idMovie)
	        {
	        	gifInputStream = context.getResources().openRawResource(idMovie);
	        	gifMovie=Movie.decodeStream(gifInputStream);
	        	try { gifInputStream.close(); } catch (IOException e) { e.printStackTrace(); }
	        	if (null != gifMovie) { movieWidth = gifMovie.width(); movieHeight = gifMovie.height(); movieDuration = gifMovie.duration(); }
	        }
	        else
	        {
				gifInputStream=null;
				gifMovie=null;
			}
		}
		public void loadGIFAsset(Context context,String filename) 
		{
			InputStream is;
			try {
				is = context.getResources().getAssets().open(filename);
				gifMovie=Movie.decodeStream(is);
				is.close();
				if (null != gifMovie) { movieWidth = gifMovie.width(); movieHeight = gifMovie.height(); movieDuration = gifMovie.duration(); }
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		public int getMovieWidth() 
		{
	        return movieWidth;
		}
		public int getMovieHeight() 
		{
	        return movieHeight;
		}
		public long getMovieDuration() 
		{
	        return movieDuration;
		}
		@Override
		protected void onDraw(Canvas canvas) 
		{
			canvas.drawColor(Color.TRANSPARENT);
	        super.onDraw(canvas);
	        long now = android.os.SystemClock.uptimeMillis();
	        // Stretches the movie to the full width and half the height, using the sizes of the
	        // movie last decoded.
	        canvas.scale((float)getWidth() / getMovieWidth(), (float)(getHeight()/2) / getMovieHeight());
	        // если 0==movieStart, то это первый кадр анимации; запоминаем время
	        if (0 == movieStart)   movieStart = now; 
	        if (gifMovie != null) 
	        {
	            int dur = gifMovie.duration();
	            // Zero duration becomes 1000ms, so the modulo below never divides by zero.
	            if (dur == 0) dur = 1000;
	            int relTime = (int)((now - movieStart) % dur);
	            gifMovie.setTime(relTime);
	            gifMovie.draw(canvas, 10,10);
	            // Redraws continuously to advance frames.
	            invalidate();
	        }
		}
		int numberMovie=0;
		/**
		 * Plays slides in order, appending -1 to a copy of the caller's list as an end marker.
		 * Must run on a thread with a Looper, because the Handler posts back to it.
		 */
		public void movieShow(final Context context,final List<Integer> slides,final ViewGroup viewGroupToHide) 
		{
	    	if(null!=slides && slides.size()>0)
	    	{
	    		final List<Integer> slideList = new ArrayList<Integer>(slides);
	    		slideList.add(-1);	
			    numberMovie=0;
			    loadGIFResource(context, slideList.get(numberMovie));
			    numberMovie++;
	            final Handler handler = new Handler();
	            final Runnable targetThread = new Runnable() 
	            {                  
	                @Override
	                public void run() 
	                {   
	        		    for(int i=numberMovie;i<slideList.size();i++)
	        		    {
	        		    	// Every slide waits the duration of the movie on show, read again every 10ms
	        		    	// since the slide posted last is loaded on the Handler's thread.
	        		    	for (long waited = 0; waited < getMovieDuration(); waited += 10) SystemClock .sleep(10);
		        			handler.postDelayed(new Runnable()
			            	{
			                    public void run( ) 
			                    {
			                    	if(numberMovie<slideList.size())
			    					{
			    					    loadGIFResource(context, slideList.get(numberMovie));
			    					}
			                    	// Hides viewGroupToHide when the -1 marker is reached.
			                    	if(numberMovie==slideList.size()-1)
			                    	{
			                    		viewGroupToHide.setVisibility(View.GONE);
			                    	}
			                    	numberMovie++;
		            		    }
			                }, 0);

	        			}
	                }   
	            };
	            new Thread(targetThread).start();
			}
		}
}
