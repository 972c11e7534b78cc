/*
 * A short-lived activity that carries out requests from static entry points. Each static method
 * first stores its request in static fields (pending intent, prompt, input type, handlers) and
 * then starts this activity with an action or extras. It starts the activity through a one-shot
 * PendingIntent and falls back to a direct startActivity if sending throws. onCreate reads those
 * statics together with the intent and takes one branch: forward the pending intent, launch
 * component data, show a dialog, hand itself to the shortcut menu, or finish. The state is static
 * and shared, so a second request made before onCreate runs overwrites the first. onDestroy clears
 * only the pending intent and prompt name, and resets launchSilent.
 */
package com.elvator.phoneapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import c.g.a.a.b.a_2;

import com.elvator.settings.SelectorWidget;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.shortcut.ShortcutMenuManager;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog.onResultListener;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.NumberPickDialog;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoicePreference;
import com.googlecode.eyesfree.utils.WeakReferenceHandler;

import java.io.File;
import java.io.FileWriter;

@SuppressLint("NewApi")
public class LaunchHelper extends Activity
{
	/**
	 * Copied into the "launch_silent" extra only for Elvator packages. Every plain launchPackage
	 * call sets it back to true.
	 */
	private static boolean launchSilent = true;
	/**
	 * handleMessage is empty, so this handler is used only to post delayed runnables on this
	 * activity's thread.
	 */
	HelperHandler handler = new HelperHandler(this);
	/**
	 * Accessibility stream volume read before the selector opens. onActivityResult writes it back
	 * when the result is not RESULT_OK.
	 */
	private int savedVolume;
	/**
	 * Checked first in onCreate. When it is non-null, no action or extra on the launching intent
	 * is looked at.
	 */
	private static Intent pendingLaunchIntent;
	private static String promptName;
	private static String confirmButtonText;
	/**
	 * Used by the setscreenpwd and userinput dialogs. requestInput overwrites it and nothing
	 * resets it, so the last requested type stays in force.
	 */
	private static int inputType = InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
	/**
	 * Called only when the dialog is confirmed, and never cleared afterwards.
	 */
	private static InputDialog.IInputHandler inputHandler;
	private static onResultListener confirmListener;
	/**
	 * Stays -1 until the first lock-screen launch through launchAppWithData.
	 */
	private static long lockScreenLaunchTime = -1;
	
	/**
	 * Set only by the numinput branch, so onBackPressed cancels the shortcut menu only for that
	 * launch.
	 */
	private boolean shortcutInputActive = false;
	
	static class HelperHandler extends WeakReferenceHandler<LaunchHelper>
	{
		public HelperHandler(LaunchHelper a)
		{
			super(a);
		}

		@Override
		protected void handleMessage(Message msg, LaunchHelper theActivity)
		{
		}
	}

	/**
	 * Updated only when a launchWithFinishDelay call is accepted, so the 5000 ms window counts
	 * from the last accepted launch.
	 */
	private static long lastLaunchTime = -1;
	
	public static void launch(Context context)
	{
		// Goes through the same 5000 ms throttle. With a finish delay of 0, onCreate finishes at
		// once.
		launchWithFinishDelay(context, 0);
	}
	
	/**
	 * All three values go into statics before the start, so onCreate's userinput branch can build
	 * its dialog from them.
	 */
	public static void requestInput(Context context, int inputType_, String prompt, InputDialog.IInputHandler handler_)
	{
		inputType = inputType_;
		promptName = prompt;
		inputHandler = handler_;
		Intent intent = new Intent(context, LaunchHelper.class);
		intent.setAction("com.elvator.phoneapp.action.userinput");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK clears any existing task of this
		// activity before the new instance starts. Every static launcher below uses the same
		// send-then-fallback pattern.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		try
		{
			pi.send();
		}
		catch (Exception e)
		{
			context.startActivity(intent);
		}
	}
	
	public static void launchWithFinishDelay(Context context, long finishDelay)
	{
		// Ignore launches that follow each other too closely
		if(SystemClock.elapsedRealtime() - lastLaunchTime < 5000)
		{
			return;
		}
		
		lastLaunchTime = SystemClock.elapsedRealtime();
				
		Intent intent = new Intent(context, LaunchHelper.class);
		// Read by the tail of onCreate. A value above 0 delays finish by that many milliseconds,
		// and 0 finishes immediately.
		intent.putExtra("finish_delay", finishDelay);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		try
		{
			pi.send();
		}
		catch (Exception e)
		{
			context.startActivity(intent);
		}
	}

	public static void launchIntent(Context context, Intent intent)
	{
		// With a null name, a failed start is not announced.
		launchIntentWithName(context, intent, null);
	}

	/**
	 * A static overload taking a Context. Inside this activity, the one-argument
	 * startActivity(intent) calls still resolve to Activity's own method.
	 */
	public static void startActivity(Context context, Intent intent)
	{
		launchIntent(context, intent);
	}

	public static void launchIntentWithName(Context context,
			Intent intent, String promptName)
	{
		
		pendingLaunchIntent = intent;
		LaunchHelper.promptName = promptName;
		// This intent has no action or extras, so onCreate finds the work only through
		// pendingLaunchIntent.
		Intent launchIntent = new Intent(context, LaunchHelper.class);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0,
				launchIntent, PendingIntent.FLAG_ONE_SHOT);
		try
		{
			pi.send();
		}
		catch (Exception e)
		{
			context.startActivity(launchIntent);
		}
	}
	
	public static void launchAppWithData(Context context, String launchData)
	{
		Intent intent = new Intent(context, LaunchHelper.class);
		// Expected in the form "name#package#class" and parsed by handleLaunchData.
		intent.putExtra("launch_app_with_data", launchData);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if(launchData != null && launchData.contains("com.elvator.lockscreen.kc#"))
		{
			// Recorded before the flag check, so isRecentlyLaunchedFromLockScreen reports true
			// even when the check below throws.
			lockScreenLaunchTime = SystemClock.elapsedRealtime();
			try {
				String pkName = MyAccessibilityService.getLastPackageName();
				// CLEAR_TASK is dropped only when the lock screen is already the last foreground
				// package and the current class name loads. Any exception is swallowed and leaves
				// the flag set.
				if(Class.forName(MyAccessibilityService.getCurrentClassName()) != null && TextUtils.equals(pkName, "com.elvator.lockscreen.kc"))
				{
					intent.removeFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
			} catch (Exception e) {
			}

		}
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		try
		{
			pi.send();
		}
		catch (Exception e)
		{
			context.startActivity(intent);
		}
	}
	
	public static void requestConfirmDefault(Context context,String promptName, onResultListener l)
	{
		// A null button text makes onCreate fall back to R.string.ok.
		requestConfirm(context, promptName, null, l);
	}
	
	public static void launchPackage(Context context, String packageName, String promptName)
	{
		launchPackageSilently(context, packageName, promptName, true);
	}
	
	/**
	 * launchSilent stays set until onDestroy resets it to true, and only Elvator packages receive
	 * it.
	 */
	public static void launchPackageSilently(Context context, String packageName, String promptName,
			boolean silent)
	{
		launchSilent = silent;
		// When this returns null, for example for a package with no launcher activity, the user
		// hears install_warnning with promptName instead.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
		{
			LaunchHelper.launchIntentWithName(context, intent, promptName);
		} else
		{
			SpeakServiceForApp.speakNow(context.getString(R.string.install_warnning,promptName));
		}
	}

	public static void requestConfirm(Context context,String promptName_,
			String cancelButtonText,
			onResultListener l)
	{
		promptName = promptName_;
		// The argument named cancelButtonText is used by onCreate as the confirm dialog's button
		// label. An empty or null value falls back to R.string.ok.
		confirmButtonText = cancelButtonText;
		// Cleared in onCreate's branch right after it is called once.
		confirmListener = l;
		Intent intent = new Intent(context, LaunchHelper.class);
		intent.setAction("com.elvator.phoneapp.action.userconfirm");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		try
		{
			pi.send();
		}
		catch (Exception e)
		{
			context.startActivity(intent);
		}
	}
	
	public static void launchNumInput(Context context)
	{
		Intent intent = new Intent(context, LaunchHelper.class);
		// onCreate keeps the activity open for this action instead of finishing it.
		intent.setAction("com.elvator.phoneapp.action.shortcut.numinput");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		try
		{
			pi.send();
		}
		catch (Exception e)
		{
			context.startActivity(intent);
		}
	}
	
	public static void launchAction(Context context, String action)
	{
		Intent intent = new Intent(context, LaunchHelper.class);
		// Actions that match no branch in onCreate reach the finish_delay tail. With no such
		// extra, the activity finishes at once.
		intent.setAction(action);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		try
		{
			pi.send();
		}
		catch (Exception e)
		{
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// confirmListener, inputHandler, inputType and confirmButtonText are not reset here.
		pendingLaunchIntent = null;
		promptName = null;
		launchSilent = true;
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	    // Runs on every resume. 500 ms later, if launched for the picker, it shows the picker and
	    // then, after another 500 ms, starts a ForegroundChecker that finishes this activity once
	    // the foreground leaves "android".
	    handler.postDelayed(new Runnable()
	    {
	      public void run()
	      {
	  		if(getIntent().hasExtra("showInputMethodPicker"))
	  		{
	  			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
	  			handler.postDelayed(new ForegroundChecker(LaunchHelper.this), 500);
	  		}
	      }
	    }, 500L);
	}

	/**
	 * Launches the component described by data in the form "name#package#class".
	 */
	private void handleLaunchData(String data)
	{
		// Example: "Phone#com.example#Main" splits into 3 parts. "a#b#" yields only 2 parts
		// because trailing empty strings are dropped, so nothing is launched. onCreate then
		// finishes anyway.
		String[] tmp = data.split("#");

		if (tmp.length == 3)
		{
			// This package is started by component alone, with no MAIN/LAUNCHER, and any failure
			// is ignored silently.
			if ("com.elvator.phonepackage.kc".equals(tmp[1]))
			{
				try
				{
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(tmp[1], tmp[2]));
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				catch (Exception e)
				{
				}
			}
			
			else if ("com.elvator.desktop.AppList".equals(tmp[2]))
			{
				Intent intent = new Intent("android.intent.action.elvator.APPLISTMANAGE");
				intent.setPackage("com.elvator.desktop.kc");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else
			{
				try
				{
					ComponentName componet = new ComponentName(tmp[1], tmp[2]);
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setComponent(componet);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				catch (Exception e)
				{
					// Announces the name part of the data, tmp[0].
					SpeakServiceForApp.speakNow(getString(R.string.install_warnning,tmp[0]));
				}
			}
		}
	}

    public static void showInputMethodPicker3(Context context) {
		// Above API 26 the picker is shown from this activity's onResume. Otherwise it is shown
		// directly from the caller's context.
		if(Build.VERSION.SDK_INT > 26)
		{
			Intent intent = new Intent(context, LaunchHelper.class);
			intent.putExtra("showInputMethodPicker", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_ANIMATION
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_ONE_SHOT);
			try
			{
				pi.send();
			}
			catch (Exception e)
			{
				context.startActivity(intent);
			}
		}
		else
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
			imm.showInputMethodPicker();
		}
    }

    public static boolean isRecentlyLaunchedFromLockScreen()
	{
		// Example: a launch at 50000 ms checked at 50800 ms gives 800 < 1000, so true. The
		// absolute value also counts a time set up to 1000 ms after the check. While the time is
		// still -1, the result is true only during the first second after boot.
		return Math.abs(SystemClock.elapsedRealtime() - lockScreenLaunchTime) < 1000;
	}



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 1 is the accessibility volume selector started in onCreate. Other results
    	// leave the activity open.
    	if(requestCode == 1)
    	{
    		int hint; 
    		if(resultCode == Activity.RESULT_OK)
    			hint = R.string.set_successfully;
    		else
    		{
    			((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ACCESSIBILITY,savedVolume, 0);
    			hint = R.string.unset;
    		}
    		SpeakServiceForApp.speakNowToEnd(getString(hint));
    		finish();
    	}
    }
    
    
    
	@Override
    public void onBackPressed() {
		// The base call runs first and finishes the activity. The shortcut menu is cancelled
		// afterwards.
		super.onBackPressed();
		if(shortcutInputActive)
		{
			ShortcutMenuManager.getInstance().cancelMenu();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		

		// Captured in a local variable so the delayed runnables still hold the intent after
		// onDestroy nulls the static.
		Intent intent = pendingLaunchIntent;
		if (intent != null)
		{
			try
			{
				if(intent.getComponent() != null)
				{
					// For Elvator packages only the extra is added. Control then drops to the
					// common 100 ms delayed start below.
					if (TouchExplorationManager.isElvatorPackage(intent.getComponent().getPackageName()))
					{
						// Elvator apps get the silent flag and go through the common delayed
						// start below.
						intent.putExtra("launch_silent", launchSilent);
					}
					else if(MyAccessibilityService.getInstance() != null && MyAccessibilityService.getInstance().appController != null)
					{
						// Touch exploration is forced on before the start. Two seconds later it is
						// set for whatever package is last reported by then, even though this
						// activity has finished by that time.
						MyAccessibilityService.getInstance().appController.forceTouchExploration(true);
						
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									startActivity(intent);
								}
								catch (Exception e)
								{
									if (promptName != null)
										SpeakServiceForApp.speakNow(getString(R.string.install_warnning,promptName));
								}
								finish();
							}
							}, 100);
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								MyAccessibilityService.getInstance().appController.setTouchExplorationForPackage(true, MyAccessibilityService.getLastPackageName());
							}
						}, 2000);
						
						// Returning skips the tail, which would otherwise finish the activity
						// before the posted start runs.
						return;
					}
				}
				
				// Also reached when the service or its appController is missing. After 100 ms the
				// intent is started, the name is announced if the start fails, and the activity
				// finishes.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							startActivity(intent);
						}
						catch (Exception e)
						{
							if (promptName != null)
								SpeakServiceForApp.speakNow(getString(R.string.install_warnning,promptName));
						}
						finish();
					}
				}, 100);
				return;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// After an exception the code falls through to the tail. launchIntentWithName sets
				// no finish_delay, so the activity finishes immediately.
				if (promptName != null)
					SpeakServiceForApp.speakNow(getString(R.string.install_warnning,promptName));
			}

		}
		else if(getIntent().hasExtra("launch_app_with_data"))
		{
			// No return follows, so the tail runs and, with no finish_delay extra, finishes the
			// activity right away.
			handleLaunchData(getIntent().getStringExtra("launch_app_with_data"));
		}
		else if(getIntent().hasExtra("showInputMethodPicker"))
		{
			// Returns without finishing. The ForegroundChecker started from onResume finishes it
			// later.
			return;
		}

		else if (TextUtils.equals("com.elvator.phoneapp.action.adjustaccessibilityvolume", getIntent().getAction()))
		{
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Saved before the selector opens so that onActivityResult can restore it when the
			// selection is cancelled.
			savedVolume = am.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY);

			Intent selectorIntent=new Intent(this,SelectorWidget.class);
			selectorIntent.putExtra("NextValueWithLimit",true);
			selectorIntent.putExtra("SpecialForVoiceSize",true);
			selectorIntent.putExtra("Selectors",1);
			selectorIntent.putExtra("StartValue1", 0);
			selectorIntent.putExtra("EndValue1",am.getStreamMaxVolume(AudioManager.STREAM_ACCESSIBILITY));
			selectorIntent.putExtra("CurrentValue1", (savedVolume));
			selectorIntent.putExtra("CounterPrompt1",getString(R.string.please_set_the_accessibility_volume));
			selectorIntent.putExtra("SpecialForStreamType", AudioManager.STREAM_ACCESSIBILITY);
			// The result comes back to onActivityResult under request code 1.
			startActivityForResult(selectorIntent,1);
			
			return;
		}
		
		else if (TextUtils.equals("com.elvator.phoneapp.action.setscreenpwd", getIntent().getAction()))
		{
			final InputDialog idialog = new InputDialog(this,
					getString(R.string.please_enter)+promptName);
			idialog.setCancelText(null);
			idialog.setInput("");
			idialog.setValidator(InputDialog.DefaultValidator);
			idialog.setInputType(inputType);
			idialog.setInputNumberFirst(true);
			idialog.setInputNotSpeakKeyValue(0);
			idialog.setOnResultListener(new onResultListener()
			{

				@Override
				public void onResult(boolean isSet)
				{
					// The activity finishes first. The input text is read now, and the posted
					// runnable still runs 1000 ms later on this handler.
					finish();
					if (isSet)
					{
						final String inputText = idialog.getInput();
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									// Put the entered text into the focused field, or the first edit text if none has focus
									AccessibilityNodeInfoCompat e2 = a_2.a(MyAccessibilityService.instance).findFocus(1);
									if(e2 == null)
										e2 = AccessibilityNodeHelper.findNodeFromRoot("{\"childCount\":0,\"className\":\"android.widget.EditText\",\"index\":0,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false}", false);
									Bundle arguments = new Bundle();
									arguments.putCharSequence(
											AccessibilityNodeInfoCompat.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE,
											inputText);
									e2.performAction(AccessibilityNodeInfoCompat.ACTION_SET_TEXT,
											arguments);
								} catch (Exception e) {
								}
								// Runs even when setting the text threw, because that exception is
								// swallowed above.
								InputServiceHelper.setVisibility(LaunchHelper.this, false);
							}
						}, 1000);
					}
				}
			});
			idialog.show();
			return;
		}
		

		else if (TextUtils.equals("com.elvator.phoneapp.action.saveautomation", getIntent().getAction()))
		{
			final String json = getIntent().getStringExtra("automation_json");
			final InputDialog idialog = new InputDialog(this,
					"请输入自动化操作名称");
			idialog.setCancelText(null);
			idialog.setInput("");
			idialog.setValidator(InputDialog.DefaultValidator);
			idialog.setInputType(InputType.TYPE_CLASS_TEXT);
			idialog.setInputNotSpeakKeyValue(0);
			idialog.setOnResultListener(new onResultListener()
			{

				@Override
				public void onResult(boolean isSet)
				{
					finish();
					if (isSet)
					{
						try {
							// Only one directory level is created. Any failure while creating it
							// or writing is swallowed.
							File f = new File("/sdcard/automation/") ;
							if(!f.exists()) {
								f.mkdir();
							}
							String text = idialog.getInput();
							File target = new File(f, text + ".json");
							// Names that resolve outside the directory are skipped without
							// writing. For example, "../x" resolves to /sdcard/x.json, which is
							// not under the canonical automation path.
							if (!target.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator)) {
								return;
							}
							FileWriter writer = new FileWriter(target) ;
							writer.append(json);
							writer.flush();
							writer.close();
						} catch (Exception e) {
						}
					}
				}
			});
			idialog.show();
			return ;
		}
		else if (TextUtils.equals("com.elvator.phoneapp.action.userinput", getIntent().getAction()))
		{
			final InputDialog idialog = new InputDialog(this,
					getString(R.string.please_enter)+promptName);
			idialog.setCancelText(null);
			idialog.setInput("");
			idialog.setValidator(InputDialog.DefaultValidator);
			idialog.setInputType(inputType);
			idialog.setInputNotSpeakKeyValue(0);
			idialog.setOnResultListener(new onResultListener()
			{

				@Override
				public void onResult(boolean isSet)
				{
					// The handler is called only on confirmation and stays set after it has been
					// used.
					finish();
					if (inputHandler != null && isSet) {
						inputHandler.onInput(idialog.getInput());
					}
				}
			});
			idialog.show();
			return;
		}
		
		else if (TextUtils.equals("com.elvator.phoneapp.action.userconfirm", getIntent().getAction()))
		{
			ConfirmDialog.open(this,
					promptName, TextUtils.isEmpty(confirmButtonText) ? getString(R.string.ok) : confirmButtonText, new onResultListener()
			{
				
				@Override
				public void onResult(final boolean isSet)
				{
					finish();
					// The listener runs 500 ms after finish and is then nulled, so one
					// requestConfirm produces at most one callback.
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if(confirmListener != null)
							{
								confirmListener.onResult(isSet);
								confirmListener = null;
							}
						}
					}, 500);
				}
			});
			return;
		}

		else if (TextUtils.equals("com.elvator.phoneapp.action.adjustvolume", getIntent().getAction()))
		{
			final InVoicePreference vp = SpeakServiceForApp.mainVoicePreference;
			final InVoiceEngine engine = vp.getInVoiceEngine();
			int curTalkingVolume = vp.getCurVolume();
			// The picker range is 1 to 10 and starts at the current volume. The dismiss listener
			// below finishes the activity.
			Dialog dialog = new NumberPickDialog(this, getString(R.string.please_set_the_read) + curTalkingVolume, 1, 10, curTalkingVolume, value ->
			{
				vp.setCurVolume(value);
				Fusion.syncForceTTS(getString(R.string.set_successfully));
			}) {
				@Override
				protected void promptValue(String value) {
					// Example for the third-party engine: value 7, speed 5 and pitch 5 are spoken
					// as "[s5][v7][t5]7" followed by the test text. Other engines get "[v7]7" plus
					// the test text.
					if(InVoiceEngine.ThirdVoice == engine) {
						int speed = vp.getThirdTtsSpeed();
						int tone = vp.getThirdTtsPitch();
						String speek = LaunchHelper.this.getString(R.string.speek_test_text);
						SpeakServiceForApp.speakManager
								.speakWithThirdTts(vp.getThirdTtsName(), "[s" + speed + "][v" + value + "][t" + tone + "]" + value + speek, 2, null);
					} else {
						SpeakServiceForApp.speakNow("[v" + value + "]" + value + LaunchHelper.this.getString(R.string.speek_test_text));
					}
				}
			};
			// Finishes the activity however the dialog closes, whether or not a value was chosen.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					finish();
				}
			});
			dialog.show();
			return;
		}
		else if (TextUtils.equals("com.elvator.phoneapp.action.adjustspeed", getIntent().getAction()))
		{
			final InVoicePreference vp = SpeakServiceForApp.mainVoicePreference;
			final InVoiceEngine engine = vp.getInVoiceEngine();
			int minSpeed = vp.getMinSpeed();
			int maxSpeed = vp.getMaxSpeed();
			int curTalkingSpeed = vp.getCurSpeed();
			// The range comes from the preference's own minimum and maximum speed. A chosen value
			// also finishes the activity directly.
			Dialog dialog = new NumberPickDialog(this, getString(R.string.please_set_the_pron) + curTalkingSpeed, minSpeed, maxSpeed, curTalkingSpeed, value ->
			{
				vp.setCurSpeed(value);
				Fusion.syncForceTTS(getString(R.string.set_successfully));
				finish();
			}) {
				@Override
				protected void promptValue(String value) {
					if(InVoiceEngine.ThirdVoice == engine) {
						int volume = vp.getThirdTtsVolume();
						int tone = vp.getThirdTtsPitch();
						String speek = LaunchHelper.this.getString(R.string.speek_test_text);
						SpeakServiceForApp.speakManager
								.speakWithThirdTts(vp.getThirdTtsName(), "[s" + value + "][v" + volume + "][t" + tone + "]" + value + speek, 2, null);
					} else {
						// Unlike the volume branch, other engines here speak only the marked-up
						// value, without the test text.
						SpeakServiceForApp.speakNow("[s" + value + "]" + value);
					}
				}
			};

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					finish();
				}
			});
			dialog.show();
			return;
		}
		else if (TextUtils.equals("com.elvator.phoneapp.action.shortcut.numinput", getIntent().getAction()))
		{
			// The activity stays open and is handed to ShortcutMenuManager. onBackPressed cancels
			// the menu.
			shortcutInputActive = true;
			ShortcutMenuManager.getInstance().setActivity(this);
			return;
		}
		// Reached by plain launches, launch data, a failed pending intent and unmatched actions.
		// Example: a finish_delay of 3000 finishes the activity after 3 s, while 0 or no extra
		// finishes it at once.
		long finishDelay = getIntent().getLongExtra("finish_delay", 0);
		if(finishDelay > 0)
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					finish();
				}
			}, finishDelay);
		}
		else
			finish();
	}
}
