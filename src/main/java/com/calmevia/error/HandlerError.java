/*
 * Shows one fixed text chosen at construction on the looper it is bound to. A message with what 0
 * shows it as a short Toast, and what 1 shows it in an AlertDialog titled with R.string.tip; any
 * other what value does nothing.
 */
package com.calmevia.error;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.calmevia.ui.R;

public class HandlerError extends Handler {
	private Context context;
	private String message;
	
	public HandlerError(Context context,String message,Looper looper){
		super(looper);
		this.context = context;
		this.message = message;
	}
	@Override
	public void handleMessage(Message msg) {  
        int what = msg.what;  
        switch (what) {  
        case 0:  
        	Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            break;  
        case 1:  
        	 try {
        		 AlertDialog alert = new AlertDialog.Builder(context).create();
    			 alert.setTitle(R.string.tip);
    			 alert.setMessage(message);
    		 	 // The button's listener is empty, so pressing it only closes the dialog. Any
    		 	 // exception raised while building or showing the dialog is printed, not rethrown.
    		 	 alert.setButton(context.getString(R.string.sure),new DialogInterface.OnClickListener(){
        		 	@Override
        		 	public void onClick(DialogInterface dialog, int which) {
        		 	}
        		 });
        		 alert.show();
        	 }catch(Exception e){
        		 e.printStackTrace();
        	 }
            break;  
        }  
    }  
}
