/*
 * Shows the string from the intent extra "text" in a scrollable TextView of the ask layout, and
 * shows an exit button that closes the activity when the extra "button" is true.
 */
package com.brasalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.method.ArrowKeyMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

@SuppressLint("NewApi")
public class exView extends Activity
{
	private TextView tvManual=null;
	static long start=0,end=0;
	private ImageButton buttonExit=null;
	private String strAdditional=null;
	protected int idImage=100,idText=1000;
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.ask);
		Bundle bundle=getIntent().getExtras();
		if(null!=bundle) 
		{ 
			if(bundle.containsKey("text")) 
				strAdditional=bundle.getString("text"); 
			if(bundle.containsKey("button"))
			{
				if(bundle.getBoolean("button"))
				{
					buttonExit=(ImageButton)findViewById(R.id.buttonExit);
					buttonExit.setVisibility(View.VISIBLE);	
					buttonExit.setOnClickListener(new View.OnClickListener() 
					{
					     public void onClick(View  v) 
					     {
					    	finish();
					     }
					});						
				}
			}
		}
		else strAdditional="";
		tvManual=(TextView)findViewById(R.id.manual);
		// Extras without "text" leave strAdditional null and hide the view, while no extras at all
		// set it to "", so the view shows empty.
		if(null != strAdditional)
		{
			tvManual.setVisibility(View.VISIBLE);
			tvManual.setMovementMethod(ArrowKeyMovementMethod.getInstance());
			tvManual.setBackgroundResource(R.drawable.text_space);
			tvManual.setText(strAdditional);
		}
		else 
		{
			tvManual.setVisibility(View.GONE);
		}
	}
	public void finish()
	{
		System.gc();
		super.finish();
	}
}
