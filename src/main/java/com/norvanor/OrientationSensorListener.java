/*
 * Turns sensor events into one packed integer and forwards it, throttled, to a handler as message
 * 888 with the integer in arg1. Each axis is truncated to int and encoded into one byte: X in bits
 * 0-7, Y in bits 8-15, Z in bits 16-23. Only one delayed main-thread check is pending at a time,
 * and readings that arrive meanwhile only update lastVal. isRotate and lastVal are static, so
 * every instance shares this throttle.
 */
package com.norvanor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Looper;

public class OrientationSensorListener implements SensorEventListener {

	private static final int _DATA_X = 0;
	private static final int _DATA_Y = 1;
	private static final int _DATA_Z = 2;
	
	private Handler rotateHandler = null;
	public static final int ORIENTATION_UNKNOWN = -1;
	
	/**
	 * True while a delayed check is pending; further events still update lastVal but schedule
	 * nothing.
	 */
	private static Boolean isRotate = false;
	
	private static Handler sHandler = new Handler(Looper.getMainLooper());
	
	private static void runOnMainthread(Runnable r, int delay){
		sHandler.postDelayed(r, delay);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	public OrientationSensorListener(Handler _handler){
		rotateHandler = _handler;
	}
	
	private static int lastVal = 0;

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		int valueX, valueY, valueZ, data;
		valueX = (int) event.values[_DATA_X];
		valueY = (int) event.values[_DATA_Y];
		valueZ = (int) event.values[_DATA_Z];
		
		if( rotateHandler != null ){
			// pack each axis into one byte: bit 7 is the sign, bits 0-6 the magnitude
			valueX = ( valueX < 0 ? 0x80 | Math.abs(valueX) : valueX );
			valueY = ( valueY < 0 ? 0x80 | Math.abs(valueY) : valueY );
			valueZ = ( valueZ < 0 ? 0x80 | Math.abs(valueZ) : valueZ );
			
			// Example: X=0x05, Y=0x83, Z=0x09 packs to 0x098305.
			data = valueX | ( valueY << 8) | ( valueZ << 16 );
			lastVal = data;
			
			final int orientVal = data;
			if(isRotate){
				return;
			}
			isRotate = true;
			// only report the value if it is still the latest one after the delay
			runOnMainthread(new Runnable() {
				@Override
				public void run() {
					// A newer reading during the 100 ms wait changes lastVal, so this older value
					// is dropped; isRotate is cleared in both cases so the next event schedules a
					// fresh check.
					if(orientVal==lastVal){
						rotateHandler.obtainMessage(888,orientVal, 0).sendToTarget();
					}
					isRotate = false;
				}
			},100);
		}
		
	}
}
