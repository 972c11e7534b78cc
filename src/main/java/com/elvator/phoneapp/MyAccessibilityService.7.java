package com.elvator.phoneapp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.SingleTask;
import com.elvator.accessibility.TaskType;
import com.elvator.common.OnFinishedListener;
import com.elvator.common.MessageHelper;
import com.elvator.common.PackageFinder;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.nodecache.EventNodeCache;
import com.elvator.screenshott.NavOverlay;
import com.elvator.screenshott.ScreenShotter;
import com.elvator.support.Log;
import com.google.android.marvin.talkback.CallStateMonitor;
import com.google.android.marvin.talkback.FullScreenReadController;
import com.google.android.marvin.talkback.MappedFeedbackController;
import com.google.android.marvin.talkback.ProcessorEventQueue;
import com.google.android.marvin.talkback.ProcessorLongHover;
import com.google.android.marvin.talkback.RingerModeAndScreenMonitor;
import com.google.android.marvin.talkback.SpeechController;
import com.google.android.marvin.talkback.controller.DimScreenAndTouchSwitchControllerApp;
import com.googlecode.eyesfree.utils.d_2;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@SuppressLint("NewApi")
public class MyAccessibilityService extends android.accessibilityservice.AccessibilityService implements
		Thread.UncaughtExceptionHandler {
	private static final boolean DEBUG;

	static public MyAccessibilityService instance = null;

	private static String currentPackage;

	public enum ServiceState {
		INACTIVE, ACTIVE, SUSPEND
	}

	public interface AccessibilityEventListener {
		void onAccessibilityEvent(AccessibilityEvent event);
	}

	/**
	 * 用来描述一个节点的内容
	 */
	private static class NodeSnapshot {
		String className;
		String text;
		String desc;

		public NodeSnapshot(String className, String text, String desc) {
			this.className = className;
			this.text = text;
			this.desc = desc;
		}

		@Override
		public String toString() {
			return "className:" + className + ", text:" + text + ", desc:" + desc;
		}
	}

	/**
	 * Builds node specs from the '|'-separated class, text and description lists; always reports no match.
	 */
	public boolean matchNodeSpecs(String type, String classes, String texts, String descs, int lastTriedDirection) {
		List<NodeSnapshot> nodeSpecList = new ArrayList<NodeSnapshot>();
		// The bar is escaped because split takes a regular expression; a bare "|" would split
		// between every character.
		String[] classArray = classes.split("\\|");
		String[] textArray = texts.split("\\|");
		String[] descArray = descs.split("\\|");

		// Lists of different lengths leave nodeSpecList empty.
		if (classArray.length == textArray.length && classArray.length == descArray.length) {
			for(int i = 0 ; i < classArray.length; i++){
				nodeSpecList.add(new NodeSnapshot(classArray[i], textArray[i], descArray[i]));
			}
		}

		return false;
	}

	public interface Marker {
	}

	private final LinkedList<AccessibilityEventListener> eventListeners = new LinkedList<AccessibilityEventListener>();

	private int pendingIndex = -1;

	public TouchExplorationManager appController;

	private RingerModeAndScreenMonitor ringerModeMonitor;

	@SuppressWarnings("unused")
	private BatteryMonitor batteryMonitor;

	private SpeechController speechController;

	private CountDownLatch countDownLatch = null;

	@SuppressWarnings("unused")
	private DimScreenAndTouchSwitchControllerApp dimScreenController;

	private EventNodeCache accessibilityHelper;

	private MappedFeedbackController feedbackController;

	private HomeKeyMonitor homeKeyMonitor;

	@SuppressWarnings("unused")
	private CallStateMonitor callStateMonitor;

	private FullScreenReadController fullScreenReadController;

	private String activePackage;

	/** Whether a touch passthrough region is currently set */
	private boolean hasSpokenHint = false;
	private int displayId;

	private long lastFocusNodeId = -1L;
	private int lastAction = -1;
	private long lastActionTime = -1L;

	public ProcessorLongHover longHoverProcessor;

	private boolean dimmingPending = false;

	private boolean hasLastNode = false;

	private int pressCount = 0;

	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler();

	/**
	 * Runs a JSON task (a list of CmdNodes or a SingleTask) and returns its result as JSON.
	 */
	public String executeTaskJson2(String taskJson, ActionFinishedCallback callback) {
		// The input is parsed both as a single task object and as an array of CmdNodes. A parse
		// failure only leaves that form null, so neither exception reaches the caller.
		SingleTask task = null;
		try {
			task = JSON.parseObject(taskJson, SingleTask.class);
		} catch (Exception e) {
		}
		List<CmdNode> cmdNodes = null;
		try {
			cmdNodes = JSON.parseArray(taskJson, CmdNode.class);
		} catch (Exception e) {
		}
		// A non-empty CmdNode array takes precedence over any task type.
		if (cmdNodes != null && !cmdNodes.isEmpty()) {
			Map<AccessibilityNodeInfoCompat, CmdNode> allNodes = new HashMap<AccessibilityNodeInfoCompat, CmdNode>();
			List<String> result = new ArrayList<String>();
			AccessibilityNodeInfoCompat currentRoot = c.g.a.a.b.a_2.a(this);
			// With no active root nothing is searched, and the result is the JSON text of an empty
			// list.
			if (currentRoot != null) {
				for (CmdNode cmdNode : cmdNodes) {
					CmdNode keyCmdNode = cmdNode.keyNode();
					findNodeWithScroll(cmdNode, allNodes, false);
					if (!allNodes.isEmpty()) {
						result.add(keyCmdNode.getText());
					}
				}
			}
			return JSON.toJSONString(result);
		}
		if (task != null && task.getType() != null) {
			if (task.getType() == TaskType.scanDesWithNodes || task.getType() == TaskType.scanTextWithNodes) {
				CmdNode cmdNode = JSON.parseObject(task.getParameter(), CmdNode.class);
				List<AccessibilityNodeInfoCompat> collectedNodes = new ArrayList<AccessibilityNodeInfoCompat>();
				processScreens(cmdNode, collectedNodes, true);
				List<String> result = new ArrayList<String>();
				for (AccessibilityNodeInfoCompat n : collectedNodes) {
					CharSequence temp = null;
					if (task.getType() == TaskType.scanDesWithNodes) {
						temp = n.getContentDescription();
					} else {
						temp = n.getText();
					}
					if (!TextUtils.isEmpty(temp)) {
						result.add(temp.toString());
					}
				}
				// Texts are copied into strings before the collected nodes are released.
				d_2.a(collectedNodes);
				return JSON.toJSONString(result);
			}
			if (task.getType() == TaskType.searchMMContacts || task.getType() == TaskType.searchQQContacts) {
				List<String> fullResult = new ArrayList<String>();
				if (!TextUtils.isEmpty(task.getParameter())) {
					AccessibilityNodeInfoCompat rootNode1 = c.g.a.a.b.a_2.a(this);
					AccessibilityNodeInfoCompat rootNode = d_2.h(this, rootNode1, d_2.k_2);
					// Names are separated by ';' and tried in order; the loop stops at the first
					// one that yields results.
					String parameter[] = task.getParameter().split(";");
					for (int i = 0; i < parameter.length; i++) {
						if (findNodeContaining(rootNode, parameter[i])) {
							// The last name gets up to four 500 ms waits (2 s in all); earlier
							// names get one wait (500 ms).
							int maxTime = (i == parameter.length - 1) ? 4 : 1;
							for (int n = 0; n < maxTime; n++) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (!fullResult.isEmpty()) {
									break;
								}
							}
						}
						if (!fullResult.isEmpty()) {
							break;
						}
					}
					// Both roots are released only after every name has been tried.
					d_2.a(new AccessibilityNodeInfoCompat[]{rootNode1, rootNode});
				}
				return JSON.toJSONString(fullResult);
			}
			if (task.getType() == TaskType.searchKakaoTalkContacts) {
				List<String> fullResult = new ArrayList<String>();
				if (!TextUtils.isEmpty(task.getParameter())) {
					String parameter[] = task.getParameter().split(";");
					for (int i = 0; i < parameter.length; i++) {
						String s = parameter[i];
						InputServiceHelper.replaceAllText(this, s);
						try {
							// The replaced text gets 200 ms before the input helper is hidden.
							Thread.sleep(200);
						} catch (InterruptedException ex) {
						}
						InputServiceHelper.setVisibility(this, false);
						// Each search gets at most two attempts, each waiting 2 s before looking.
						// Any exception, including a missing node, moves on to the next attempt,
						// and a pass that completes ends the loop.
						for(int nN = 0; nN < 2; nN++){
							try {
								Thread.sleep(2000);
								String findNodeString2 = "{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"text\":\"" + s + "\",\"visibleToUser\":true}";
					            AccessibilityNodeInfoCompat tt = AccessibilityNodeHelper.findNodeFromRoot(findNodeString2, false);
								Log.e("Util_", "=========tt:"+tt);
								if(tt != null) {
									tt.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
								}
								String findNodeString = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":-1,\"text\":\"친구\",\"visibleToUser\":true}";
								AccessibilityNodeInfoCompat baseNode = AccessibilityNodeHelper.findNodeFromRoot(findNodeString, true);
								Log.e("Util_", "============baseNode:"+baseNode);
								// A missing label only dumps the tree for logging; the next line
								// then throws and the attempt fails.
								if(baseNode == null){
									NodeTextExtractor.dumpNodeAncestor(null, c.g.a.a.b.a_2.a(MyAccessibilityService.instance), 0);
								}
								// This relies on the list sitting at the second child of the
								// label's grandparent; a different layout throws here, and the
								// exception handler counts the attempt as failed.
								AccessibilityNodeInfoCompat friendsNode = baseNode.getParent().getParent().getChild(1);
								Log.e("Util_", "============friendsNode:"+friendsNode);
								for (int nodeIndex = 0; nodeIndex < friendsNode.getChildCount(); nodeIndex++) {
									AccessibilityNodeInfoCompat child = friendsNode.getChild(nodeIndex);
									Log.e("Util_", "============child:"+child);
									// Each list entry keeps its name in its first child; entries
									// with empty text are skipped.
									CharSequence text = child.getChild(0).getText();
									Log.e("Util_", "============text:"+text);
									if (!TextUtils.isEmpty(text)) {
										fullResult.add(text.toString());
									}
								}
								break;
							} catch (Exception ignored) {
							}
						}
						if (!fullResult.isEmpty()) {
							break;
						}
					}
				}
				return JSON.toJSONString(fullResult);
			}
			if (task.getType() == TaskType.getLastSpeakText) {
				// A whitelisted current package reads the last text from SpeakServiceForApp;
				// otherwise it comes from the speech controller.
				if (isCurrentPackageWhitelisted()) {
					return SpeakServiceForApp.getLastSpokenText();
				} else {
					return getSpeechController().getLastSpeakText();
				}
			}
		}
		// This is also the result for input that parses as neither form, or for a task type not
		// handled above.
		return null;
	}

	public void scheduleRefresh() {
		// Removing before posting keeps at most one scan queued, so bursts of refresh requests
		// collapse into one.
		handler.removeCallbacks(scanWindowsTask);
		handler.post(scanWindowsTask);
	}

	@Override
	public List<AccessibilityWindowInfo> getWindows() {
		// Any failure is turned into an empty list so callers can iterate without checks.
		try {
			return super.getWindows();
		} catch (Exception e) {
			return new ArrayList<AccessibilityWindowInfo>();
		}
	}

	/**
	 * While entering web content, drops or runs the pending delayed reading action.
	 */
	public void applyReadingDelayAction(boolean isPool) {
		// Only acts while entering web content: true drops the delayed action, false runs it now.
		if (fullScreenReadController != null) {
			if (fullScreenReadController.getReadingState() == FullScreenReadController.AutomaticReadingState.ENTERING_WEB_CONTENT) {
				if (isPool) {
					fullScreenReadController.removeDelayAction();
				} else {
					fullScreenReadController.performDelayAction();
				}
			}
		}
	}

	public String dumpWindowHierarchy() {
		// getRootInActiveWindow needs API 16; older systems and a missing root both return "".
		if (Build.VERSION.SDK_INT >= 16) {
			AccessibilityNodeInfo root = getRootInActiveWindow();
			if (root != null) {
				File outFile = new File(getFilesDir() + "/dump.uix");
				// noinspection ResultOfMethodCallIgnored
				outFile.delete();
				WindowDumper.dumpToFile(root, outFile);
				// noinspection ResultOfMethodCallIgnored
				outFile.setReadable(true, false);
				return outFile.getAbsolutePath();
			}
		}
		return "";
	}
	private Vibrator vibrator = null;
	public void vibrate(int time) {
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		vibrator.vibrate(time);
	}
	public void enableSpeech() {
		setScreenBright(true);
	}

	private boolean autoReadEnabled = false;

	public void setNotificationBarState(boolean state) {
		if (state) {
			clearFirstTimeUser();
			if (autoReadEnabled) {
				// On showing the bar, accessibility focus left on a system UI node is cleared, but
				// only if auto-read was on.
				AccessibilityNodeInfoCompat node = ProcessorEventQueue.mLastFocusedNode;
				if (node != null && node.isAccessibilityFocused()
						&& TextUtils.equals(node.getPackageName(), "com.android.systemui")) {
					node.performAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
				}
			}
			autoReadEnabled = false;
		} else {
			// Hiding the bar re-arms auto-read only for whitelisted packages.
			autoReadEnabled = isCurrentPackageWhitelisted();

			OpenNotifycationBarHelper.finishHelper();
		}
	}

	public boolean handleGesture(int gestureId) {
		return onGesture(gestureId);
	}

	public void launchMusicPlayer() {
		Intent intent = new Intent("com.elvator.music.quickstart");
		intent.setClassName("com.elvator.music.kc", "com.elvator.music.MusicPlayService");
		startServiceOrPrompt(intent, getString(R.string.light_up_the_music));
	}

	public void launchBookPlayer() {
		final String ACTION_START_BG = "com.elvator.book.quickstart";
		Intent intent = new Intent(ACTION_START_BG);
		intent.setClassName("com.elvator.book.kc", "com.elvator.book.MusicPlayService");
		startServiceOrPrompt(intent, getString(R.string.point_out_reading));
	}

	public void launchSpeechRecognition() {
		if (SettingsTable.getInstance().getBoolean("dm_has_locked", false)) {
			SpeakServiceForApp.speakNow(getString(R.string.please_unlock_and_t));
		} else {
			try {
				Intent in = new Intent("android.speech.action.RECOGNIZE_SPEECH");
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);
			} catch (Exception e) {
				SpeakServiceForApp.speakNow(getString(R.string.install_warnning, getString(R.string.identify_voice_assi)));
			}
		}
	}

	/**
	 * Launches the voice notepad (笔记).
	 */
	public void launchVoiceNotepad() {
		Intent intent = new Intent("com.elvator.dmvoice.voicenotepad");
		intent.setPackage("com.elvator.phoneapp.kc");
		startServiceOrPrompt(intent, getString(R.string.identify_voice));
	}

	public void sendTimekeeperBroadcast(int function) {
		Intent intent = new Intent("com.elvator.action.timekeeper");
		intent.setPackage("com.elvator.phoneapp.kc");
		intent.putExtra("function", function);
		sendBroadcast(intent);
	}

	public void sendRevertCounterBroadcast(int function) {
		Intent intent = new Intent("com.elvator.action.revertcounter");
		intent.setPackage("com.elvator.phoneapp.kc");
		intent.putExtra("function", function);
		sendBroadcast(intent);
	}

	public void launchRecorder() {
		String recorderPackage = PackageFinder.findPackage(this, "com.elvator.recorder", 1, true);
		if (recorderPackage == null) {
			return;
		}
		Intent intent = new Intent("com.elvator.action.quick_recording");
		intent.setClassName(recorderPackage, "com.elvator.recorder.RecordService");
		startServiceOrPrompt(intent, getString(R.string.accent_recording));
	}

	public void launchRecordingAction() {
		launchRecorder();
	}

	public void focusFirstNode() {
		AccessibilityNodeInfoCompat activeRoot = c.g.a.a.b.a_2.a(this);
		NodeTextExtractor.dumpNodeAt(activeRoot, 0);
	}

	public void promptCloseVoice() {
		// The flag stops repeat calls from stacking prompts while one is still being spoken.
		if (!isVoiceClosed) {
			isVoiceClosed = true;			
			int count = Config.getInstance().GInt("closeVoicePromptCount", 0);
			String prompt = getString(R.string.screen_reading_disa);
			// The first ten prompts use screen_reading_turn and bump the stored count; after that
			// screen_reading_disa is used.
			if(count < 10){
				Config.getInstance().PInt("closeVoicePromptCount", count + 1);
				prompt = getString(R.string.screen_reading_turn);	
			}
			MessageHelper.getInstance().speakWithCallback(0, prompt, new OnFinishedListener() {

				@Override
				public void onFinished(int type, int stopAction) {
					voiceClosedRunnable.run();
				}
				
			});
		}
	}

	private boolean isVoiceClosed = false;
	private final Runnable voiceClosedRunnable = () -> {
		// Rechecking the flag means the closing steps run at most once for each prompt.
		if (isVoiceClosed) {
			isVoiceClosed = false;
			SettingsTable.getInstance().setBoolean("VoiceClosed", true);
			SpeakServiceForApp.stopSpeaking();
			enableSpeech();
			SpeakServiceForApp.notifyCallbackR();
		}
	};

	public void suspendService() {
		// Only an active service is suspended; suspending turns off touch exploration for the
		// current package.
		if(isServiceActive()){
			setServiceState(ServiceState.SUSPEND);
			if (appController != null) {
				appController.setTouchExplorationForPackage(false, currentPackage);
			}
		}
	}

	public void collectFocusedNode(boolean click) {
		AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findFocusedNode();
		if (node != null) {
			if (click) {
				// Gesture dispatch needs API 24. Below that the node's bounds are only shown, and
				// the node is not released here.
				if (Build.VERSION.SDK_INT >= 24) {
					GestureDispatcher.getInstance().clickNode(node);
					d_2.a(new AccessibilityNodeInfoCompat[]{node});
				} else {
					NavOverlay.showNodeBounds(c.g.a.a.b.a_2.a(MyAccessibilityService.instance), node);
				}
			} else {
				GestureDispatcher.getInstance().longPressNode(node);
				d_2.a(new AccessibilityNodeInfoCompat[]{node});
			}
		} else {
			SpeakServiceForApp.speakNow(getString(R.string.please_select_a_foc_1));
		}
	}

	public void toggleBluetooth() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.isEnabled();
		// The state is read again on the worker thread, and that reading decides whether Bluetooth
		// is turned on or off.
		new Thread() {
			@Override
			public void run() {
				if (adapter.isEnabled() != false) {
					adapter.disable();
					MessageHelper.getInstance().speak(getString(R.string.bluetooth_turned_of));
				} else {
					adapter.enable();
					MessageHelper.getInstance().speak(getString(R.string.bluetooth_enabled));
				}
			}
		}.start();
	}

	public void focusFirstEditable() {
		AccessibilityNodeInfo activeWindow = getRootInActiveWindow();

		if (activeWindow == null)
			return;
		AccessibilityNodeInfoCompat root = null;
		AccessibilityNodeInfoCompat nodeToFocus = null;
		try {
			root = new AccessibilityNodeInfoCompat(activeWindow);

			nodeToFocus = d_2.h(this, root, d_2.k_2);
			if (nodeToFocus != null) {
				nodeToFocus.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
				SpeakServiceForApp.speakNow(getString(R.string.focus_moved_to_firs));
			} else {
				SpeakServiceForApp.speakNow(getString(R.string.no_edit_controls_fo));
			}
		} catch (Exception e) {
			d_2.a(new AccessibilityNodeInfoCompat[]{root, nodeToFocus});
		}
	}

	public void focusLastEditable() {
		AccessibilityNodeInfo activeWindow = getRootInActiveWindow();

		if (activeWindow == null)
			return;
		AccessibilityNodeInfoCompat root = null;
		try {
			root = new AccessibilityNodeInfoCompat(activeWindow);

			List<AccessibilityNodeInfoCompat> editables = d_2.g(this, root,
					d_2.k_2);
			if (!editables.isEmpty()) {
				// The last editable in list order gets focus.
				editables.get(editables.size() - 1).performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
				SpeakServiceForApp.speakNow(getString(R.string.focus_moved_to_last));
			} else {
				SpeakServiceForApp.speakNow(getString(R.string.no_edit_controls_fo));
			}
			d_2.a(editables);
		} catch (Exception e) {
			e.printStackTrace();
			d_2.a(new AccessibilityNodeInfoCompat[]{root});
		}
	}

	public void takeScreenshot() {
		ScreenShotter.getInstance().stopOcr();
	}

	public int requestSwallowEvents(boolean enabled) {
		if (dimScreenController != null) {
			return dimScreenController.requestSwallowEventEnabled(enabled);
		}
		// -1 means no dim-screen controller exists.
		return -1;
	}

	public int requestScreenDimState(int state) {
		if (dimScreenController != null) {
			return dimScreenController.requestScreenDimState(state);
		}
		return -1;
	}

	public void setScreenDimmed(boolean dim) {
		if (dimScreenController != null && dimScreenController.isDimmingEnabled()) {
			dimScreenController.makeScreenDim(dim);
		}
	}

	public void setInputMethodState(boolean visible) {
		// Nothing changes while TranslucentActivtiy is visible.
		if (appController != null && !TranslucentActivtiy.visible) {
			String lastPackage = null;
			// When the input method is current and its window becomes visible, the previously
			// active package is recorded as the last package.
			if (visible && activePackage != null && "com.elvator.inputmethod.kc".equals(currentPackage)) {
				lastPackage = activePackage;
			}
			if (lastPackage != null) {
				MyAccessibilityService.setLastPackageName(lastPackage);
			}
			appController.updateForPackage(visible, currentPackage);
		}
	}

	public int setTalkbackMode(int mode) {
		if (appController != null) {
			// Only mode 8 turns on retrieval of interactive windows; every other mode turns it
			// off.
			boolean enabled = (mode == 8);
			appController.setRetrieveInteractiveWindows(enabled);
			// 0 means applied, -1 that no controller exists yet.
			return 0;
		}
		return -1;
	}


	public void setReadingEnabled(boolean enabled) {
		if (appController != null) {
			appController.setTouchExplorationIfAllowed(enabled);
		}
	}

	public void onScreenUnlocked() {
		instance.suspendService();
		promptCloseVoice();
	}


	public void setTouchPassthrough(boolean enabled) {
		// setTouchExplorationPassthroughRegion exists only from API 30 (R); older systems leave
		// touch exploration unchanged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return;
		}

		try {
			List<AccessibilityWindowInfo> windows = getWindows();
			for (AccessibilityWindowInfo window : windows) {
				if (window.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD) {
					Region unblockableScreenRegion = null;
					// Enabling passes through touches inside the input-method window's screen
					// bounds; an empty Region clears the passthrough.
					if (enabled) {
						Rect unblockableScreenRect = new Rect();
						window.getBoundsInScreen(unblockableScreenRect);
						unblockableScreenRegion = new Region(unblockableScreenRect.left, unblockableScreenRect.top,
								unblockableScreenRect.right, unblockableScreenRect.bottom);
					} else {
						unblockableScreenRegion = new Region();
					}
					displayId = window.getDisplayId();
					setTouchExplorationPassthroughRegion(displayId, unblockableScreenRegion);
					hasSpokenHint = enabled;
					// Only the first input-method window is used. With none present, no region is
					// set and hasSpokenHint keeps its old value.
					return;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public boolean stopIncomingCallReport() {
		// Reports false when no call monitor exists.
		return callStateMonitor != null && callStateMonitor.stopReportInComingCall();
	}
}
