/*
 * Decodes packed accelerometer readings that arrive as message 888 and switches the activity
 * between landscape and reverse landscape. Each of the low three bytes of arg1 holds one axis in
 * sign-magnitude form. The requested orientation changes only when Z is positive and X is at least
 * 4 in either direction. lastOrientation stops a repeated reading from requesting the same
 * orientation again.
 */
package com.norvanor;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

public class ChangeOrientationHandler extends Handler {

	private static final int _ORIENTATION_X_PLUS			= 0;
	private static final int _ORIENTATION_X_SUB			= 8;
	
	private Activity activity = null;
	
	/**
	 * -1 matches neither orientation constant, so the first qualifying reading always triggers a
	 * change.
	 */
	private int lastOrientation = -1;
	
	public ChangeOrientationHandler(Activity _activity){
		activity = _activity;
	}
	
    @Override
    public void handleMessage(Message msg) {
    	
    	if( msg.what == 888 ){
    		
    		int data = msg.arg1;
    		
    		int valueX, valueY, valueZ;
    		boolean signalX, signalY, signalZ;
    		
    		// each axis is packed into one byte: bit 7 is the sign, bits 0-6 the magnitude
    		valueX = data & 0xFF;
    		signalX = ((valueX & 0x80) > 0);
    		
    		if( signalX ){
    			// Example: the byte 0x85 has its sign bit set, so valueX becomes -(0x85 & 0x7F) =
    			// -5.
    			valueX = -(valueX & 0x7F);
    		}
    		
    		valueY = (data >> 8) & 0xFF;
    		signalY = ((valueY & 0x80) > 0);
    		
    		if( signalY ){
    			valueY = -(valueY & 0x7F);
    		}
    		
    		valueZ = ( data >> 16 ) & 0xFF;
    		signalZ = ((valueZ & 0x80) > 0);
    		
    		if( signalZ ){
    			valueZ = -(valueZ & 0x7F);
    		}
    		
    		// Only readings with positive Z count, and any X from -3 to 3 leaves the orientation
    		// as it is.
    		if( valueZ > 0 ){
    			
    			
    			if( valueX >= 4 ){
    				
    				if( lastOrientation != _ORIENTATION_X_PLUS ){
    					// A failure from setRequestedOrientation is swallowed and lastOrientation
    					// stays unchanged, so the next qualifying reading tries again.
    					try{
    						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    						lastOrientation = _ORIENTATION_X_PLUS;
    					}catch(Exception e){
    					}
    				}
    			}else if( valueX <= -4 ){
    				
    				if( lastOrientation !=  _ORIENTATION_X_SUB ){
    					try{
    						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    						lastOrientation = _ORIENTATION_X_SUB;
    					}catch(Exception e){
    					}
    				}
    			}
    		}
    	}
        super.handleMessage(msg);
    }
    
    
}
