/*
 * Background service that watches the accelerometer and runs a saved shortcut when the phone is
 * shaken. The shortcut is stored as JSON under shake_start_fun. saveStartFunction writes it and
 * then starts or stops the service, and every sensor event re-reads it, stopping the service when
 * it is missing or UNDEFINE. The sensor listener is registered on create, dropped while the screen
 * is off and restored when the screen turns on. Seven strong samples in a row fire the shortcut
 * once through the accessibility service instance.
 */
package com.elvator.phoneapp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.shortcut.bean.STFuntionListItem;
import com.elvator.shortcut.bean.STFuntions;

public class ShakeService extends Service {
	private float lastX = 0.0f;
	private float lastY = 0.0f;
	private float lastZ = 0.0f;
	private long lastShakeTime = 0;
	private long lastSampleTime;
	private int shakeCount = 0;
	private boolean shakeTriggered = false;
	
	private SensorManager sensorManager;
	private Sensor sensor;
	
	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) { }

		@Override
		public void onSensorChanged(SensorEvent event) {
			STFuntionListItem item = getStartFunction();
			if (item == null || item.getFun() == STFuntions.UNDEFINE) {
				stopSelf();
				return;
			}
			
			long curTime = System.currentTimeMillis();
			// 间隔短于70毫秒，直接忽略
			long diffSampleTime = curTime - lastShakeTime;
			if (diffSampleTime < 70) {
				return;
			}
			// The gap is measured from the last accepted event, so rejected events do not push the
			// next one back.
			lastShakeTime = curTime;
			
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			
			// Change per millisecond since the previous accepted sample. On the first event
			// lastSampleTime is 0, so the divisor is the whole clock value and the result is near
			// zero.
			float dx = (x - lastX) / (System.currentTimeMillis() - lastSampleTime);
			float dy = (y - lastY) / (System.currentTimeMillis() - lastSampleTime);
			float dz = (z - lastZ) / (System.currentTimeMillis() - lastSampleTime);
			
			lastX = x;
			lastY = y;
			lastZ = z;
			lastSampleTime = System.currentTimeMillis();
			
			// Example: a 100 ms gap and a 10 m/s² jump on one axis give dx = 0.1, so speed = 0.1 /
			// 100 * 10000 = 10, just enough to count.
			double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / diffSampleTime * 10000;
			
			if (speed >= 10) {
				shakeCount++;
				// shakeTriggered latches after the seventh strong sample, so one long shake fires
				// only once; only a sample below 10 clears it and the count.
				if (shakeCount >= 7 && !shakeTriggered) {
					shakeTriggered = true;
					
					// Without a running accessibility service the trigger is used up without
					// running anything, until a calm sample resets it.
					MyAccessibilityService service = MyAccessibilityService.getInstance();
					if (service != null) {
						ShortcutHandler.getInstance().executeShortcutWithParam(service, item.getFun(), item.getData());
					}
				}
			} else {
				shakeTriggered = false;
				shakeCount = 0;
			}
		}
	};
	
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				unregisterSensor();
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				registerSensor();
			}
		}
	};

	private static ShakeService instance = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    filter.addAction(Intent.ACTION_SCREEN_ON);
	    registerReceiver(screenReceiver, filter);
	    
	    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		registerSensor();
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		unregisterReceiver(screenReceiver);
		unregisterSensor();

		instance = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Has the system recreate the service with the last intent if it is killed.
		return START_REDELIVER_INTENT;
	}
	
	private void registerSensor() {
		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	private void unregisterSensor() {
		sensorManager.unregisterListener(sensorListener);
	}
	
	public static void stopService() {
		if (instance != null) {
			instance.stopSelf();
		}
	}
	
	/**
	 * Falls back to an UNDEFINE item when nothing is stored or the JSON fails to parse, which
	 * callers treat as shaking being off.
	 */
	public static STFuntionListItem getStartFunction() {
		try {
			String item = Config.getInstance().GString("shake_start_fun", null);
			if (!TextUtils.isEmpty(item)) {
				return JSON.parseObject(item, STFuntionListItem.class);
			}
		} catch (Exception ignored) {}
		
		STFuntionListItem fun = new STFuntionListItem();
		fun.setFun(STFuntions.UNDEFINE);
		return fun;
	}
	
	public static void saveStartFunction(Context context, STFuntionListItem item) {
		Config.getInstance().PString("shake_start_fun", JSON.toJSONString(item, STFuntionListItem.jsonFilter));
		
		if (item.getFun() == STFuntions.UNDEFINE) {
			stopService();
		} else {
			startIfEnabled(context);
		}
	}
	
	public static void startIfEnabled(Context context) {
		STFuntionListItem item = getStartFunction();
		if (item != null && item.getFun() != STFuntions.UNDEFINE) {
			context.startService(new Intent(context, ShakeService.class));
		}
	}
}
