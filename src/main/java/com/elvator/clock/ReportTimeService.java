/*
 * Plays a short sound for a clock report, countdown or time schedule, then speaks the text that
 * arrived in the start intent. onStartCommand stores the text in the pending field for its kind
 * and starts that kind's player. The completion listener speaks the text, releases the player and
 * clears its field. Every start also restarts a five-second timer; when it fires, every player
 * still active is stopped, its pending text is spoken at once, and the service stops itself.
 */
package com.elvator.clock;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.elvator.phoneapp.kc.R;

import java.util.ArrayList;
import java.util.List;

public class ReportTimeService extends Service {

	/**
	 * Runs stopRunnable on the main thread.
	 */
	private Handler handler = new Handler();
	private MediaPlayer revertCounterPlayer = null, clockReportPlayer = null, timeSchedulePlayer = null;
	/**
	 * Each text is spoken once, either after its sound or when the players are stopped, and is
	 * then set to null.
	 */
	private String pendingClockReportString = null;
	private String pendingRevertCounterString = null;
	private String pendingTimeScheduleString = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();		
	}
	
	/**
	 * Plays the report sound chosen in the settings; "default_audio" uses the built-in resource,
	 * and a URI that MediaPlayer cannot open falls back to it.
	 */
	private void playClockReport(){
		releasePlayer(clockReportPlayer);
		String uri = ClockActivity.ClockSettings.getReportMusic();
		if(uri.equals("default_audio")){
			clockReportPlayer = MediaPlayer.create(this, R.raw.clockreport);
		} else {
			clockReportPlayer = MediaPlayer.create(this, Uri.parse(uri));
			
			if(clockReportPlayer == null){
				clockReportPlayer = MediaPlayer.create(this, R.raw.clockreport);
			}
		}
		// Releasing the player and clearing the field here lets a later start or stopAllPlayers
		// see that no report sound is active.
		clockReportPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(final MediaPlayer mp) {
				if(pendingClockReportString != null){
					AlarmHelper.speakWithMode2(ReportTimeService.this, pendingClockReportString);
					pendingClockReportString = null;
				}
				if(mp != null){
					mp.release();
				}
				clockReportPlayer = null;
			}
		});
		clockReportPlayer.start();
	}
	
	// 释放播放器, 并在5秒后停止服务
	private void releasePlayer(MediaPlayer player){
		// Every play call restarts the five-second stop countdown, so the service stops five
		// seconds after the most recent start.
		if(player != null){
			player.release();
		}
		handler.removeCallbacks(stopRunnable);
		handler.postDelayed(stopRunnable, 5000);
	}
	
	/**
	 * Plays the countdown end sound; a "default_audio" setting uses R.raw.revertend, and a URI
	 * that cannot be opened uses R.raw.clockreport.
	 */
	private void playRevertCounter(){
		releasePlayer(revertCounterPlayer);
		String uri = RevertCounterActivity.RevertCounterSettings.getRevertMusic();
		if(uri.equals("default_audio")){
			revertCounterPlayer = MediaPlayer.create(this, R.raw.revertend);
		} else {
			revertCounterPlayer = MediaPlayer.create(this, Uri.parse(uri));
			
			if(revertCounterPlayer == null){
				revertCounterPlayer = MediaPlayer.create(this, R.raw.clockreport);
			}
		}
		revertCounterPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(pendingRevertCounterString != null){
					AlarmHelper.speakWithMode2(ReportTimeService.this, pendingRevertCounterString);
					pendingRevertCounterString = null;
				}
				if(mp != null){
					mp.release();
				}
				revertCounterPlayer = null;
			}
		});
		revertCounterPlayer.start();
	}
	
	/**
	 * Schedule reminders always use the built-in R.raw.timeschedule sound.
	 */
	private void playTimeSchedule(){
		releasePlayer(timeSchedulePlayer);
		timeSchedulePlayer = MediaPlayer.create(this, R.raw.timeschedule);
		timeSchedulePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(pendingTimeScheduleString != null){
					AlarmHelper.speakWithMode2(ReportTimeService.this, pendingTimeScheduleString);
					pendingTimeScheduleString = null;
				}
				if(mp != null){
					mp.release();
				}
				timeSchedulePlayer = null;
			}
		});
		timeSchedulePlayer.start();
	}
	
	/**
	 * For each active player, playback is stopped and the pending text is spoken before the
	 * release, so a sound cut short still leads to its announcement.
	 */
	private void stopAllPlayers(){
		if(revertCounterPlayer != null){
			if(revertCounterPlayer.isPlaying()){
				revertCounterPlayer.stop();
			}
			if(pendingRevertCounterString != null){
				AlarmHelper.speakWithMode2(ReportTimeService.this, pendingRevertCounterString);
				pendingRevertCounterString = null;
			}
			revertCounterPlayer.release();
			revertCounterPlayer = null;
		}
		if(clockReportPlayer != null){
			if(clockReportPlayer.isPlaying()){
				clockReportPlayer.stop();
			}
			if(pendingClockReportString != null){
				AlarmHelper.speakWithMode2(ReportTimeService.this, pendingClockReportString);
				pendingClockReportString = null;
			}
			clockReportPlayer.release();
			clockReportPlayer = null;
		}
		if(timeSchedulePlayer != null){
			if(timeSchedulePlayer.isPlaying()){
				timeSchedulePlayer.stop();
			}
			if(pendingTimeScheduleString != null){
				AlarmHelper.speakWithMode2(ReportTimeService.this, pendingTimeScheduleString);
				pendingTimeScheduleString = null;
			}
			timeSchedulePlayer.release();
			timeSchedulePlayer = null;
		}
	}
	
	@Override
	public void onDestroy() {
		// Stopping here keeps pending text from being lost when the system destroys the service.
		stopAllPlayers();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service with a null intent; that start plays
		// nothing.
		if(intent != null){
			String commandType = intent.getStringExtra("CommandType"); 
			if("RevertCounter".equals(commandType)){
				pendingRevertCounterString = intent.getStringExtra("RevertCounterString");
				playRevertCounter();
			} else if("ClockReport".equals(commandType)){
				pendingClockReportString = intent.getStringExtra("ReportTimeRemainString");
				playClockReport();
			} else if ("TimeSchedule".equals(commandType)){
				pendingTimeScheduleString = intent.getStringExtra("TimeScheduleString");
				playTimeSchedule();
			}
		}
		return START_STICKY;
	}
	
	private List<String> tempStringList = new ArrayList<>();
	/**
	 * Fires five seconds after the last play call, even if a long sound is still playing.
	 */
	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			stopAllPlayers();
			stopSelf();
		}
	};
}
