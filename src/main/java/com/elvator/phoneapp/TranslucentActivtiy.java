/*
 * Short-lived overlay activity that closes itself one second after a request finishes. Each resume
 * sets the static visible flag and sends request 1 to ConfigManager. Finishing is scheduled from
 * the request's completion callback, or straight away when the call returns -1. The delayed
 * message clears visible and finishes the activity, and onDestroy also clears visible.
 */
package com.elvator.phoneapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.elvator.common.WeakHandler;
import com.elvator.common.CommandCallback;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TranslucentActivtiy extends Activity {
    private static class FinishHandler extends WeakHandler<TranslucentActivtiy> {
		public FinishHandler(TranslucentActivtiy activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(Message msg, TranslucentActivtiy activity) {
			if (msg.what == 1) {
				try {
					visible = false;
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    public static boolean visible = false;
    
    private final FinishHandler handler = new FinishHandler(this);
    
    private void scheduleFinish() {
    	// FinishHandler acts only on message code 1, which is sent after 1000 ms.
    	handler.sendEmptyMessageDelayed(1, 1000);
    }
    
    private void checkAndSchedule() {
		int result = ConfigManager.getInstance()
				.request(1, new CommandCallback() {
					@Override
					public void onComplete(int result) {
						scheduleFinish();
					}
				});
		if (result == -1) {
			scheduleFinish();
		}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overlaydialog);
    }
    
    @Override
    protected void onDestroy() {
        visible = false;
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        
        checkAndSchedule();
    }
}
