/*
 * Shows a three-button rating prompt and saves the choice in default shared preferences: rate and
 * never both set util.key_never to true, rate also opens R.string.rate_link in a viewer, and later
 * saves nothing. Each tap closes the activity.
 */
package com.evnetix.br;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class RateActivity extends Activity implements OnClickListener
{
  Button btn_rate;
  Button btn_later;
  Button btn_never;
  
 
  @Override
   protected void onCreate(Bundle savedInstanceState) 
  {    
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.rate);
	    
	    btn_rate =(Button)findViewById(R.id.btn_rate);
	    btn_rate.setOnClickListener(this);
	    btn_later =(Button)findViewById(R.id.btn_later);
	    btn_later.setOnClickListener(this);
	    btn_never =(Button)findViewById(R.id.btn_never);
	    btn_never.setOnClickListener(this);
  }

  @Override
   public void onClick(View v) 
  {
	  	// Any view other than the later button lands here, so rate and never share the same
	  	// preference write.
	  	if (v != btn_later)
	    {
	  		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	  		SharedPreferences.Editor localEditor = mPreferences.edit();
            localEditor.putBoolean(util.key_never, true);
            // commit writes synchronously, so the flag is stored before finish runs.
            localEditor.commit();
	  		if (v == btn_rate)
	  			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_link))));	    	
	    }    
	  	finish();
  }
 
}
