/*
 * Shows help text from the "data" extra in a dialog-sized window. The window is set to 90% of the
 * screen width and 85% of its height. The text is reshaped, given the app typeface and justified,
 * and OK closes the window.
 */
package com.mellavex.avlapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ipa.tools.PersianReshape;
import ipa.tools.TextJustifyUtils;
import ipa.tools.ValueKeeper;

public class Dlg_HelpViewer extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the enter animation for this activity before its layout is built.
		overridePendingTransition(R.anim.push_up, R.anim.push_down_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_help_viewer);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
        // The cast truncates; on a 1080 by 1920 screen the window becomes 972 by 1632 pixels.
        int width = (int) (dm.widthPixels * 0.9);
        int height = (int) (dm.heightPixels * 0.85);
        getWindow().setLayout(width,height);
        
        // Stays empty when the activity is started with no extras at all.
        String msgData="";
    	Bundle b=getIntent().getExtras();
    	if(b != null){
    		msgData = b.getString("data");
    	}
    	
    	TextView lblHelpText = (TextView) findViewById(R.id.lblHelpText);
		lblHelpText.setText(PersianReshape.reshape(msgData));
		lblHelpText.setTypeface(ValueKeeper.getTypeFace(this));
		TextJustifyUtils.Simplejustify(lblHelpText, 30);
		
		Button okButton = (Button) findViewById(R.id.btnOk);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Dlg_HelpViewer.this.finish();
			}
		});
		// The button text and typeface are set after the listener; their order does not affect the
		// click.
		okButton.setText(PersianReshape.reshape(this,R.string.ok));
		okButton.setTypeface(ValueKeeper.getTypeFace(this));
	}
}
