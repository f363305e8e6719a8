package com.brasalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;
import java.net.URLConnection;

public class postView extends Activity{
   
    private String strUrl;
    private WebView WView;
    /**
     * Time of the latest back press in milliseconds, 0 until the first; static, so it carries over
     * between instances.
     */
    private static long back_pressed;
    
    /*-----------------------------------------------------------------------------*/  
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_view);
        
        WView = (WebView) findViewById(R.id.WView);
        WView.setWebViewClient(new WebPostClient());
        WView.getSettings().setJavaScriptEnabled(true);
        
        Bundle extras = this.getIntent().getExtras();
        String url = extras.getString("mail");
        // A missing "dontAdd" counts as false.
        boolean dontAdd = ((extras.containsKey("dontAdd"))?
        		extras.getBoolean("dontAdd") : false);
        
        // With dontAdd the address is used as given; otherwise one ending in .com or .ru, or
        // holding either followed by a slash, is kept, and anything else gets .com appended.
        if (dontAdd)
            strUrl = url;
        else if (url.endsWith(".com") || url.contains(".com/"))
            strUrl = url;
        else if (url.endsWith(".ru") || url.contains(".ru/"))
            strUrl = url;
        else
            strUrl = url + ".com";
        
        if ( !dontAdd && !strUrl.startsWith("https://www."))
            strUrl = "https://www." + strUrl;
        
        try {
            
            // new URL throws for a malformed address, which lands in the catch; openConnection
            // only creates the connection object, so an unreachable host is not caught here.
            URL myUrl = new URL(strUrl);
            URLConnection urlConn = myUrl.openConnection();
           
            if (urlConn != null){
            	
                // Called directly, the client just loads strUrl into WView.
                new WebPostClient().shouldOverrideUrlLoading(WView, strUrl);
            
            } else {
            	
            	TabsPager.messageAbout(this, null, new SpannableStringBuilder(getString(R.string.networkError)), null);
            	this.finish();
            
            }
            
        } catch(Exception e){ 
        	
        	TabsPager.messageAbout(this, null, new SpannableStringBuilder(getString(R.string.networkError)), null);
        	this.finish();

        }
        
   }
   
   /*-----------------------------------------------------------------------------*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	 boolean bHandled = true;
    	
        //если был клик по кнопке Back и WebView способен вернуться назад, то вернемся
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            
            // History is skipped if the previous back press was under 2 seconds ago, so a quick
            // second press goes to onBackPressed and can close; goBack does not update
            // back_pressed.
            if (WView.canGoBack() && (back_pressed + 2000 <= System.currentTimeMillis()))
                WView.goBack();
            else 
            	onBackPressed();

        } else 
        	bHandled = super.onKeyDown(keyCode, event);
     
    	return bHandled;
    }
    
    
    /*-----------------------------------------------------------------------------*/
    @Override
    public void onBackPressed() {
    	
    	// A press within 2 seconds of the last one closes; otherwise a toast asks for a second
    	// press. Example: presses 1.5 s apart close, presses 3 s apart show the toast twice.
    	if (back_pressed + 2000 > System.currentTimeMillis()) super.onBackPressed();
        
        else{
        	
        	 try {
        		 
        		 new MyToast(getApplicationContext(), getString(R.string.twoClicks)).MakeToast(WView);
                 
             } catch(WindowManager.BadTokenException ex) {
            	 
                 ex.printStackTrace();
             }
        	 
        }
        
        // Updated on every press, whether it closed or showed the toast.
        back_pressed = System.currentTimeMillis();
    }
    
    /*-----------------------------------------------------------------------------*/
    private class WebPostClient extends WebViewClient {
		
    	/**
    	 * Loads each requested address into the same view and returns true, so links stay in this
    	 * WebView.
    	 */
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String Url) {
    		view.loadUrl( Url);
            return true;
        }
    }
 
}
