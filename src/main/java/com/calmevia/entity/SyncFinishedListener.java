/*
 * A Parcelable with no state: writeToParcel writes nothing and createFromParcel builds a plain
 * SyncFinishedListener, so a subclass and its onSyncFinish override do not survive a Parcel.
 */
package com.calmevia.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncFinishedListener implements Parcelable {  
	  
    public void onSyncFinish(){  
    	
    }

	@Override
	public int describeContents() {
		// 0 means no file descriptors are flattened.
		return 0;
	}
    
	public static final Parcelable.Creator<SyncFinishedListener> CREATOR  
    = new Parcelable.Creator<SyncFinishedListener>() {   
       @Override
       public SyncFinishedListener createFromParcel(Parcel in) {   
           return new SyncFinishedListener();
       }   
       @Override
       public SyncFinishedListener[] newArray(int size) {        
           return null;   
       }   
   };

@Override
public void writeToParcel(Parcel dest, int flags) {
	
}  
}
