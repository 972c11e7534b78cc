/*
 * Runs the main voice chat screen. It keeps a list of ChatMessage items, appends to it as the
 * voice pipeline reports states through onSpeak, speaks output text, and streams Markdown replies
 * into the last item. A streaming flag kept in TTSService links appendStreamContent, addItem and
 * removeLastStreamItem. DMVoiceService is bound in onStart and arrives through serviceConnection,
 * which registers this activity as its callback; onDestroy cancels recording, releases the service
 * and unbinds it. Start-up requests record and contact permissions, checks daily for newer tip and
 * QA files, and handles voice-command intents from both onCreate and onNewIntent.
 */
package com.elvator.dmvoice;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import permission.request.core.DeniedPermissions;
import permission.request.core.PermissionCallback;
import permission.request.core.PermissionRequest;
import permission.request.core.PermissionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telvemex.soundrecorder.http.AiService;
import com.telvemex.soundrecorder.http.HttpMethods;
import com.telvemex.soundrecorder.speech.TTSService;
import com.elvator.commonforvoice.VListTouchFormActivity;
import com.elvator.common.ConfigManager;
import com.elvator.common.WeakHandler;
import com.elvator.dmvoice.callback.SpeakCallback;
import com.elvator.dmvoice.settings.SettingsStore;
import com.elvator.dmvoice.sound.DistinguishSoundEffects;
import com.elvator.dmvoice.ui.RippleLayout;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.net.HttpRequest;
import com.elvator.util.BluetoothSco;
import com.elvator.util.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends VListTouchFormActivity implements SpeakCallback {

	/**
	 * Used only for postDelayed; handleMessage ignores every message.
	 */
	private MainHandler handler = new MainHandler(this);

	private static class MainHandler extends WeakHandler<MainActivity> {
		public MainHandler(MainActivity outer) {
			super(outer);
		}

		@Override
		protected void handleMessage(Message msg, MainActivity outer) {
		}
	}

	/**
	 * True once bindService has been called. unbindVoiceService uses it to unbind only after a
	 * bind and at most once per bind.
	 */
	private boolean serviceBound;

	/**
	 * A VOICE_COMMAND intent marks Bluetooth SCO as started and, 250 ms later, acts like an
	 * enter-key press to begin listening; no other extras are read in that case. Other intents may
	 * carry word_key text, which is sent to requestWhisper only once the service is bound, and
	 * action_clear, which shuts VoiceManager2 down.
	 */
	private void handleIntent(Intent intent) {
		if ("android.intent.action.VOICE_COMMAND".equals(intent.getAction())) {
			BluetoothSco.scoStarted = true;

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onEnterKey();
				}

			}, 250);

			return;
		}

		String voice = intent.getStringExtra("word_key");
		if (!TextUtils.isEmpty(voice)) {
			if (voiceService != null) {
				HttpMethods.getInstance().requestWhisper(voice);
			}
		}
		boolean bClear = intent.getBooleanExtra("action_clear", false);
		if (bClear) {
			VoiceManager2.getInstance().shutdown(this);
		}
	}

	public void bindVoiceService()
	{
		bindService(new Intent(this, DMVoiceService.class), serviceConnection, BIND_AUTO_CREATE);
		serviceBound = true;
	}

	public void unbindVoiceService()
	{
		if (serviceBound)
		{
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	/**
	 * Runs on a new thread. It fetches upgrade/qa/<filename> from the server named by the
	 * com.elvator.files.server system property, or from a default, and copies it in 1 KB chunks
	 * into the app files directory under the same name. It records version under qa_version for
	 * qa.json and under tip_version for any other name. The version is stored only after the copy
	 * finishes, so a failed download is tried again at the next daily check.
	 */
	private void downloadFile(final String filename, final int version) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpRequest request = HttpRequest.get(System.getProperty("com.elvator.files.server", "http://files.example/") + "upgrade/qa/" + filename);
					if (request.ok()) {
						InputStream stream = request.stream();
						File filesDir = new File(getFilesDir(), filename);
						FileOutputStream outputStream = new FileOutputStream(filesDir);
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = stream.read(buffer)) > 0) {
							outputStream.write(buffer, 0, len);
						}
						outputStream.flush();
						outputStream.close();
						stream.close();

						SettingsStore.getInstance().putInt2(filename.equals("qa.json") ? "qa_version" : "tip_version", version);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Does nothing unless more than 86,400,000 ms (24 hours) have passed since the stored
	 * timestamp. A stored -1 always passes, and abs() also treats a timestamp in the future as
	 * elapsed distance. The timestamp is written before the request, so a failed request waits
	 * another day. Each server version higher than the stored one (default 1) triggers its
	 * download. Example: stored tip_version 1 and a server tips value of 3 downloads
	 * base_skill.json and stores 3.
	 */
	private void checkUpdates() {
		long timestamp = SettingsStore.getInstance().getLong("last_check_tips_qa_timestamp", -1);
		long delta = Math.abs(System.currentTimeMillis() - timestamp);
		if (delta > 24 * 60 * 60 * 1000) {
			final int tip_version = SettingsStore.getInstance().getInt("tip_version", 1);
			final int qa_version = SettingsStore.getInstance().getInt("qa_version", 1);
			SettingsStore.getInstance().putLong2("last_check_tips_qa_timestamp", System.currentTimeMillis());
			new Thread() {
				@Override
				public void run() {
					try {
						HttpRequest request = HttpRequest.get(System.getProperty("com.elvator.files.server", "http://files.example/") + "upgrade/qa/version.json");
						if (request.ok()) {
							String response = request.body();
							JSONObject json = JSON.parseObject(response);
							int new_tip_version = json.getIntValue("tips_version");
							int new_qa_version = json.getIntValue("qa_ersion");
							if (new_tip_version > tip_version) {
								downloadFile("base_skill.json", new_tip_version);
							}

							if (new_qa_version > qa_version) {
								downloadFile("qa.json", new_qa_version);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Granted goes to onRecordPermissionReady. Denied shows a dialog. Confirming opens a vendor
	 * permission editor, or app-details settings if that throws, both with request code 0 so
	 * onActivityResult asks again when the user returns. Declining finishes the activity.
	 */
	private void requestRecordPermission() {
		String[] perms = {"android.permission.RECORD_AUDIO"};
		PermissionRequest.Builder perm = PermissionUtil.with(this);
		perm.permissions(perms);
		perm.request(110, new PermissionCallback() {
			@Override
			public void onGranted() {
				onRecordPermissionReady();
			}

			@Override
			public void onDenied(DeniedPermissions denied) {
				ConfirmDialog.open(MainActivity.this, getString(StringRes.permission_record_prompt),
						(confirm) -> {
							if (confirm) // 确认跳转到授权界面
							{
								try {
									Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
									intent.setClassName(
											"com.miui.securitycenter",
											"com.miui.permcenter.permissions.PermissionsEditorActivity");
									intent.putExtra("extra_pkgname", getPackageName());
									startActivityForResult(intent, 0);
									return;
								} catch (Exception localException) {
									try {
										Intent localIntent2 = new Intent(
												"android.settings.APPLICATION_DETAILS_SETTINGS");
										localIntent2
												.setData(Uri
														.parse("package:"
																+ getPackageName()));
										startActivityForResult(localIntent2, 0);
									} catch (Exception localException2) {
									}
								}
							} else {
								finish();
							}
						});
			}
		});
	}

	/**
	 * True only between onResume and onPause of a live instance; onDestroy clears both values.
	 */
	public static boolean isActive() {
		return instance != null && resumed;
	}

	/**
	 * Asks only when either contacts permission is missing. When granted, the bound service
	 * rebuilds its contact and app data. If both permissions are already held, nothing happens
	 * here.
	 */
	private void requestContactsPermission() {
		String[] perms = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
		boolean permissionReady = PermissionUtil.isGranted(this, "android.permission.READ_CONTACTS") && PermissionUtil.isGranted(this, "android.permission.WRITE_CONTACTS");
		if (!permissionReady) {
			PermissionRequest.Builder perm = PermissionUtil.with(this);
			perm.permissions(perms);
			perm.request(110, new PermissionCallback() {
				@Override
				public void onGranted() {
					voiceService.initContactsAndApps();
				}

				@Override
				public void onDenied(DeniedPermissions denied) {
				}
			});
		}
	}

	/**
	 * The first call in the process only clears firstRun; every later call releases
	 * DistinguishSoundEffects. firstRun is static, so it survives recreation of the activity.
	 */
	private void onRecordPermissionReady()
	{
		if (firstRun)
		{
			firstRun = false;
		}
		else
		{
			DistinguishSoundEffects.release();
		}
	}

	/**
	 * Handles STREAM_STOP. It drops the last list item only while TTSService still marks a
	 * streamed message and AiService has stopped streaming.
	 */
	private void removeLastStreamItem() {
		if (TTSService.getInstance().isLastStreaming() && !AiService.getInstance().isStreaming()) {
			if (items != null && !items.isEmpty()) {
				items.remove(items.size() - 1);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void addMessage(String msg, ChatMessage.MessageType msgType) {
		addPromptMessage(msg, msgType, null);
	}

	/**
	 * Output text is spoken unless TTSService marks a streamed message while AiService is still
	 * streaming. The message is then handed to addItem.
	 */
	public void addPromptMessage(String msg, ChatMessage.MessageType msgType, String prompt) {
		if (msgType == ChatMessage.MessageType.OUTPUT) {
			if (!TTSService.getInstance().isLastStreaming() || !AiService.getInstance().isStreaming()) {
				VoiceService.getInstance().speak(msg);
			}
		}
		addItem(msg, msgType, prompt, false);
	}

	/**
	 * If the last message was streamed, this call only clears the streaming flag and adds nothing,
	 * so the first message after a stream is used up as that stream's end. Otherwise it appends
	 * the message and scrolls to the last row.
	 */
	public void addItem(String msg, ChatMessage.MessageType msgType, String prompt, boolean speck) {
		if (TTSService.getInstance().isLastStreaming()) {
			TTSService.getInstance().setLastStreaming(false);
			return;
		}

		items.add(new ChatMessage(msgType, msg, prompt));
		adapter.notifyDataSetChanged();

		// 滚动到底部
		listView.selectPosition(adapter.getCount() - 1, false, false);
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * READY and PROMPT can speak the text through addPromptMessage, while PEOPLESPEAK and WAITTING
	 * only add it. STREAM grows the last Markdown item. The ripple states drive the listening
	 * animation, and STOP_RIP also ends Bluetooth SCO.
	 */
	@Override
	public void onSpeak(String msg, Boolean isFinal, VoiceState state, String prompt) {
		switch (state) {
			case READY:
				addMessage(msg, ChatMessage.MessageType.OUTPUT);
				break;
			case PEOPLESPEAK:
				addItem(msg, ChatMessage.MessageType.OUTPUT, null, true);
				break;
			case WAITTING:
				addItem(msg, ChatMessage.MessageType.OUTPUT, prompt, true);
				break;
			case PROMPT:
				addPromptMessage(msg, ChatMessage.MessageType.OUTPUT, prompt);
				break;
			case STREAM:
				appendStreamContent(msg, ChatMessage.MessageType.MD, null);
				break;
			case STREAM_STOP:
				removeLastStreamItem();
				break;
			case START_RIP:
				rippleLayout.start();
				break;
			case STOP_RIP:
				rippleLayout.stop();
				BluetoothSco.stopSco();
				break;
			default:
				break;
		}
	}

	/**
	 * Every chunk goes to TTSService.appendContent. The first chunk after a non-streaming state
	 * sets the streaming flag and adds a new item. Later chunks are concatenated onto the last
	 * item's text: 'Hel' then 'lo' leaves one item reading 'Hello'. Relies on items being
	 * non-empty once streaming has begun.
	 */
	public void appendStreamContent(String msg, ChatMessage.MessageType msgType, String prompt) {
		boolean firstStream = false;
		TTSService.getInstance().appendContent(msg);
		if (!TTSService.getInstance().isLastStreaming()) {
			firstStream = true;
			TTSService.getInstance().setLastStreaming(true);
		}

		if (firstStream) { //首段流式内容，添加一条新的消息
			items.add(new ChatMessage(msgType, msg, prompt));
		} else {
			//查找最后一个消息项
			ChatMessage lastItem = items.get(items.size() - 1);
			if (lastItem != null) {
				StringBuilder str = new StringBuilder();
				str.append(lastItem.getMsg());
				str.append(msg);
				lastItem.setMsg(str.toString());
			}
		}

		adapter.notifyDataSetChanged();

		// 滚动到底部
		listView.selectPosition(adapter.getCount() - 1, false, false);
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void onLeftKey()
	{
	}

	/**
	 * Stops speech and opens the settings menu activity in the phone app package by its explicit
	 * class name.
	 */
	@Override
	protected void onRightKey()
	{
		VoiceService.getInstance().stopSpeak();
		Intent intent = new Intent();
		intent.setClassName("com.elvator.phoneapp.kc", "com.elvator.settings.activity.DMVoiceMenuActivity");
		startActivity(intent);
	}

	@Override
	public void onEnterKey() {
		if (voiceService != null && voiceService.enabled) return;
		VoiceRequestFactory.send(VoiceState.BEGIN);
	}

	private RippleLayout rippleLayout;
	private ImageView centerImage;

	@Override
	public void onBackPressed() {
		VoiceService.getInstance().stopSpeak();
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// VoiceService is initialised before any message below can be spoken.
		VoiceService.getInstance().init(this);

		setTitle(getString(StringRes.app_title));
		rippleLayout = (RippleLayout) findViewById(IdRes.ripple_layout);
		centerImage = (ImageView) findViewById(IdRes.centerImage);

		centerImage.setOnClickListener(view -> onEnterKey());

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(LayoutRes.actionbar);

		// Root navigation level whose two actions both clear the chat list.
		NavLevel langNav = new NavLevel(null, null, clearListAction, clearListAction);
		langNav.setLabels(getString(StringRes.settings_w), null);
		MainActivity.this.enterLevel(this, langNav);

		final Intent intent = getIntent();
		// launch_silent skips the welcome message and the permission flow. startvoice_background
		// still adds the welcome message but stops its speech instead of prompting.
		if (!intent.getBooleanExtra("launch_silent", false)) {
			addMessage(TextUtil.wrapColor(getString(StringRes.welcome_message), "green"), ChatMessage.MessageType.OUTPUT);
			if (!intent.getBooleanExtra("startvoice_background", false)) {
				// When this setting yields true, the shortcut setup prompt is shown both as a
				// dialog and through ConfigManager.prompt. Confirming opens the settings menu with
				// request code 0, so onActivityResult requests record permission afterwards.
				// Declining requests it directly.
				if (SettingsStore.getInstance().takeBoolean("MainActiviy_OnCreate")) {
					String msg = getString(StringRes.shortcut_setup_prompt);
					ConfirmDialog.open(MainActivity.this, msg, (confirm) -> {
						if (confirm)
						{
							Intent localIntent2 = new Intent();
							localIntent2.setClassName("com.elvator.phoneapp.kc", "com.elvator.settings.activity.DMVoiceMenuActivity");
							startActivityForResult(localIntent2, 0);
							return;
						} else {
							requestRecordPermission();
						}
					});
					ConfigManager.getInstance().prompt(this, msg);
				} else {
					requestRecordPermission();
				}
			} else {
				VoiceService.getInstance().stopSpeak();
			}
		}

		// These run on every create, silent launches included.
		checkUpdates();
		handleIntent(getIntent());
		requestContactsPermission();
	}

	@Override
	protected void onDestroy() {
		// Teardown order: cancel any recording, let the service release, unbind, then stop the
		// service. Any exception is logged so that the static flags below are still cleared.
		try {
			if (HttpMethods.getInstance().isRecordingOrRecognizing()) {
				HttpMethods.getInstance().cancel();
			}

			if (voiceService != null) {
				voiceService.release2();
			}

			unbindVoiceService();

			if (voiceService != null) {
				voiceService.stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		instance = null;
		resumed = false;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Restores the ripple if recording continued while the screen was paused. instance is set
		// here, so isActive stays false until the first resume.
		if (HttpMethods.getInstance().isRecording()) {
			rippleLayout.start();
		}
		instance = this;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 0 returns from the settings screens opened by the permission dialogs and
        // asks for permission again. Code 1 marks record permission as ready.
        if (requestCode == 0)
        {
            requestRecordPermission();
        }
        else if(requestCode == 1)
        {
            onRecordPermissionReady();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Binds on every start, while unbinding happens only in onDestroy.
		bindVoiceService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An active recording or recognition is cancelled when the screen stops being visible.
		// STOP_RIP is sent so that onSpeak stops the ripple and SCO.
		if (HttpMethods.getInstance().isRecordingOrRecognizing()) {
			HttpMethods.getInstance().cancel();
			VoiceRequestFactory.send(VoiceState.STOP_RIP);
		}
		rippleLayout.stop();
	}

	private DMVoiceService voiceService;
	/**
	 * voiceService stays null until onServiceConnected runs and again after a disconnect. The null
	 * checks in handleIntent, onEnterKey and onDestroy cover those gaps;
	 * requestContactsPermission's grant callback does not check.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder iBinder) {
			voiceService = ((DMVoiceService.LocalBinder) iBinder).getService();
			if (voiceService != null) {
				voiceService.setCallback(MainActivity.this);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			voiceService = null;
		}
	};

	/**
	 * Static state read by isActive and onRecordPermissionReady, so it outlives any single
	 * instance within the process.
	 */
	private static MainActivity instance;
	private static boolean firstRun = true;
	private static boolean resumed;

	/**
	 * Empties the chat list for both actions of the root navigation level.
	 */
	ItemListLoader clearListAction = new ItemListLoader() {
        @Override
        public void doSomethingWithItemList() {
            items.clear();
        }
    };
}
