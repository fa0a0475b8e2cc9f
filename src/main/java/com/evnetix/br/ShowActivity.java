/*
 * Shows the image file whose path arrives in the launching intent under util.show_file, and closes
 * when the image is tapped.
 */
package com.evnetix.br;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import java.io.File;

public class ShowActivity extends Activity implements OnClickListener
{    
 
  @Override
   protected void onCreate(Bundle savedInstanceState) 
  {    
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.show);
	    
	    String fname = getIntent().getExtras().getString(util.show_file);
	    // A null or empty path closes the activity at once, leaving the image view without
	    // content.
	    if ((fname == null) || fname.equals(""))
	    	finish();
	    else
	    {	
			ImageView img = (ImageView)findViewById(R.id.imgShow);
			File df = new File(fname);
			Uri uriToImage = Uri.fromFile(df);
			img.setImageURI(uriToImage);
			img.setOnClickListener(this);
	    }
  }

  @Override
   public void onClick(View v) 
  {
	  	finish();
  }
 
}
