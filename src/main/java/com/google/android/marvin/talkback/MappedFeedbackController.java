/*
 * Owns the single shared set of non-speech feedback players: a MappedSoundPool for earcons and a
 * MappedVibrator for haptic patterns, built by initialize and fetched through getInstance. Sound
 * themes are zip packages. loadThemeFile unpacks the entries whose base names appear in
 * FEEDBACK_NAMES into a per-tag theme directory. loadAuditories then copies those files through
 * SignatureXorCipher into effect_theme under the app's files dir and maps each one onto the id at
 * the same index in FEEDBACK_IDS. initializeEffect rebuilds the pool, either unpacking the bundled
 * themes on a background thread or reloading what effect_theme already holds, and then adds the
 * fixed resource sounds; play calls check user settings, scale volume by the configured effect
 * volume, and retry some ids once with a substitute.
 */
package com.google.android.marvin.talkback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.elvator.phoneapp.AppUtils;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.screenshott.SignatureXorCipher;
import com.elvator.settings.options.VibrateAmplitude;
import com.elvator.settings.subsettings.AudioFeedbackSettings;
import com.google.android.marvin.utils.MappedSoundPool;
import com.google.android.marvin.utils.MappedVibrator;
import com.googlecode.eyesfree.utils.h_2;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * TalkBack的非语音提示辅助类
 */
public class MappedFeedbackController 
{	
	/** TalkBack单例 */
	private static MappedFeedbackController sSharedInstance;
	
	/** TalkBack上下文 */
	private final Context mContext;
	
	/** 非语音声音池 */
	private MappedSoundPool mSoundPool;
	
	/**
	 * 震动器
	 */
	private final MappedVibrator mVibrator;
	
	/**
	 * Base file names a theme may supply, one per feedback; position i here pairs with position i
	 * in FEEDBACK_IDS, so both lists must keep the same length and order. A file is matched by the
	 * text before its last dot, so a file named 点击 with any extension lands at index 0 and is
	 * loaded under R.id.sounds_clicked.
	 */
	public static final ArrayList<String> FEEDBACK_NAMES = new ArrayList<String>() {{
		add("点击");
		add("长按");
		add("可点击焦点");
		add("列表焦点");
		add("可聚焦焦点");
		add("不可聚焦焦点");
		add("键盘焦点");
		add("列表滚动");
		add("列表到头");
		add("列表到尾");
		add("空白区域");
		add("窗口改变");
		add("手势");
		add("出错");
		add("弹出菜单");
		add("开始识别");
		add("识别完成");
		add("识别出错");
		add("取消识别");
		add("开始充电");
		add("充电完成");
		add("桌面切换");
		add("文件夹打开");
		add("文件夹关闭");
		add("屏幕锁定");
		add("屏幕解锁");
		add("字符上屏");
		add("键盘弹出");
		add("键盘收起");
		add("语音输入开始");
		add("语音输入结束");
		add("语音识别开始");
		add("语音识别结束");
		add("返回");
		add("字符删除");
		add("消息发送");
		add("不可操作焦点");
		add("可操作焦点");
	}};
	
	/**
	 * Sound-pool ids for the theme sounds, indexed in step with FEEDBACK_NAMES. loadAuditories
	 * unloads exactly these ids before loading a new theme, so any id added here needs a matching
	 * name at the same position.
	 */
	private final ArrayList<Integer> FEEDBACK_IDS = new ArrayList<Integer>() {{
		add(R.id.sounds_clicked);
		add(R.id.sounds_long_clicked);
		add(R.id.sounds_clickable);
		add(R.id.sounds_listitem);
		add(R.id.sounds_focusable);
		add(R.id.sounds_unactionable);
		add(R.id.sounds_keyboard);
		add(R.id.sounds_scrolled_tone);
		add(R.id.sounds_reach_header);
		add(R.id.sounds_reach_end);
		add(R.id.sounds_empty_area);
		add(R.id.sounds_window_state);
		add(R.id.sounds_gestured);
		add(R.id.sounds_error);
		add(R.id.sounds_show_menu);
		add(R.id.sounds_ocr_starts);
		add(R.id.sounds_ocr_success);
		add(R.id.sounds_ocr_error);
		add(R.id.sounds_ocr_cancel);
		add(R.id.sounds_charging_starts);
		add(R.id.sounds_charging_completed);
		add(R.id.sounds_page_switch);
		add(R.id.sounds_folder_open);
		add(R.id.sounds_folder_close);
		add(R.id.sounds_lock);
		add(R.id.sounds_unlock);
		add(R.id.sounds_input);
		add(R.id.sounds_keyboard_show);
		add(R.id.sounds_keyboard_hide);
		add(R.id.sounds_voice_input_start);
		add(R.id.sounds_voice_input_end);
		add(R.id.sounds_voice_distinguish_start);
		add(R.id.sounds_voice_distinguish_end);
		add(R.id.sounds_back);
		add(R.id.sounds_delete);
		add(R.id.sounds_send);
		add(R.id.sounds_hover);
		add(R.id.sounds_actionable);
	}};
	
	/**
	 * 私有化构造函数
	 * @param context
	 */
	private MappedFeedbackController(Context context) 
	{
		mContext = context;
		
		mContext.getResources();
		
		// The vibrator is created once per controller; its patterns are registered afterwards by
		// initializeVibrator, which initialize calls before initializeEffect.
		mVibrator = new MappedVibrator(context);
	}
	
	/**
	 * 获取单例
	 */
	public static MappedFeedbackController getInstance() 
	{
		// initialize must run first; shutdown clears the instance, so this throws again until
		// initialize is called anew.
		if (sSharedInstance == null) 
		{
			throw new RuntimeException("Mapped feedback controller must be initialized");
		}
		return sSharedInstance;
	}

	/** 从设置项中获取音量调整系数 */
	private float getVolumeAdjustmentFromSetting() 
    {
		// This factor multiplies both channel volumes in playAuditory, including on the fallback
		// retry.
		return AudioFeedbackSettings.getEffectVolume();
	}
	
	/** 初始化单例 */
	public static MappedFeedbackController initialize(Context context) 
	{
		// Each call builds a fresh controller and replaces the shared one; vibrator patterns are
		// registered before the sound pool is built.
		sSharedInstance = new MappedFeedbackController(context);
		sSharedInstance.initializeVibrator();
		sSharedInstance.initializeEffect();
		return sSharedInstance;
	}
	
	/**
	 * 初始化振动
	 */
	private void initializeVibrator()
	{
		// Each pattern id gets a vibration pattern from an array resource; focused and selected
		// share the same array.
		mVibrator.load(R.id.patterns_hover, R.array.view_hovered_pattern);
		mVibrator.load(R.id.patterns_actionable, R.array.view_actionable_pattern);
		mVibrator.load(R.id.patterns_clicked, R.array.view_clicked_pattern);
		mVibrator.load(R.id.patterns_long_clicked, R.array.view_long_clicked_pattern);
		mVibrator.load(R.id.patterns_focused, R.array.view_focused_or_selected_pattern);
		mVibrator.load(R.id.patterns_selected, R.array.view_focused_or_selected_pattern);
		mVibrator.load(R.id.patterns_notification, R.array.notification_pattern);
		mVibrator.load(R.id.patterns_window_state, R.array.window_state_pattern);
		mVibrator.load(R.id.patterns_gesture_detection, R.array.gesture_detection_repeated_pattern);
		
		// The same pattern ids also get an integer through loadLinearMotorEffect; focused and
		// selected receive equal values here too.
		mVibrator.loadLinearMotorEffect(R.id.patterns_hover, 2);
		mVibrator.loadLinearMotorEffect(R.id.patterns_actionable, 2);
		mVibrator.loadLinearMotorEffect(R.id.patterns_clicked, 1);
		mVibrator.loadLinearMotorEffect(R.id.patterns_long_clicked, 5);
		mVibrator.loadLinearMotorEffect(R.id.patterns_focused, 0);
		mVibrator.loadLinearMotorEffect(R.id.patterns_selected, 0);
		mVibrator.loadLinearMotorEffect(R.id.patterns_notification, 2);
		mVibrator.loadLinearMotorEffect(R.id.patterns_window_state, 5);
		mVibrator.loadLinearMotorEffect(R.id.patterns_gesture_detection, 2);
	}
	
	/**
	 * 尚未安装内置音效主题时在后台安装并返回真，已安装过则返回假
	 */
	private boolean loadBuildIn() {
		// Marker for the bundled themes. When the stored config value already equals it,
		// extraction is skipped and false is returned; with the default of 4 the first call
		// differs. Otherwise the marker is stored at once and extraction starts on a new thread,
		// so any later call returns false.
		int rv_code = 5;
		if (rv_code == Config.getInstance().GInt("effect_theme_inners_inited_vc", 4)) return false;
		Config.getInstance().PInt("effect_theme_inners_inited_vc", rv_code);
		new Thread() {
			@Override
			public void run() {
				Context context = PhoneApp.instance;
				// Each bundled tag has its own asset effect/<tag>.dmet; a failure on one tag is
				// caught inside the loop, so the remaining tags are still tried.
				String[] tags = new String[] {"0", "1", "2"};
				for (String tag : tags) {
					File dir = AudioFeedbackSettings.getThemeDir(context, tag);
					dir.mkdir();
					ZipInputStream in = null;
					OutputStream out = null;
					try {
						in = new ZipInputStream(context.getAssets().open("effect/" + tag + ".dmet"));
						ZipEntry entry = null;
						// Directory entries are skipped and every file entry is written into the
						// tag's theme directory under its entry name, replacing any file of that
						// name.
						while ((entry = in.getNextEntry()) != null) {
							if (entry.isDirectory()) continue;
							String name = entry.getName();
							File file = new File(dir, name);
							out = new FileOutputStream(file);
							byte[] buf = new byte[8192];
							int len = 0;
							while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
							out.close();
							// Nulling the stream after closing keeps the finally block from
							// closing it a second time.
							out = null;
						}
						// 解压完成后再保存主题包本身
						InputStream assetIn = context.getAssets().open("effect/" + tag + ".dmet");
						// The whole package is also kept as the tag's theme file, next to its
						// unpacked entries.
						File themeFile = AudioFeedbackSettings.getThemeFile(context, tag);
						FileOutputStream themeOut = new FileOutputStream(themeFile);
						byte[] copyBuf = new byte[1024];
						int count;
						while ((count = assetIn.read(copyBuf)) > 0) themeOut.write(copyBuf, 0, count);
						themeOut.flush();
						assetIn.close();
						themeOut.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (null != out) try { out.close(); } catch (IOException ex) { ex.printStackTrace(); }
						if (null != in) try { in.close(); } catch (IOException ex) { ex.printStackTrace(); }
					}
				}
				// The current theme is loaded into the pool only after all three tags are
				// processed, since its files may be among those just unpacked.
				String current = com.elvator.settings.subsettings.AudioFeedbackSettings.getCurrentTheme();
				loadAuditories(current);
			}
		}.start();
		return true;
	}
	
	/**
	 * 加载当前音频提示
	 */
	private void loadCurrentEffects()
	{
		// Reloads sounds left in effect_theme by an earlier loadAuditories, without copying or
		// deciphering anything.
		Context context = PhoneApp.getAppContext();
        File dir = new File(context.getFilesDir(), "effect_theme");
        // The filter serves only as a visitor: it loads each file whose base name is in
        // FEEDBACK_NAMES under the paired id and always returns false, so the returned array is
        // ignored. If the directory does not exist, nothing loads.
        dir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				if (file.isFile()) {
					String name = file.getName();
					name = name.substring(0, name.lastIndexOf('.'));
					int index = FEEDBACK_NAMES.indexOf(name);
					if (index != -1) {
						int resId = FEEDBACK_IDS.get(index);
						mSoundPool.load(resId, file.getAbsolutePath());
					}
				}
				return false;
			}});
	}
	
	/**
	 * 初始化音频提示
	 */
	public void initializeEffect()
	{
		// The earlier pool is shut down before it is replaced, so a rebuild drops every sound
		// loaded into it, theme sounds included.
		if (mSoundPool != null){
			mSoundPool.shutdown();
		}
		
		int stream_type;
		// Android 8.0（API 26）及以上且开启无障碍音量时使用无障碍音频流
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
				Config.getInstance().GBool("ENABLE_ACCESSIBILITY_VOLUME", true)) {
			stream_type = AudioManager.STREAM_ACCESSIBILITY;
		} else {
			stream_type = AudioManager.STREAM_MUSIC;
		}

		// The stream type is fixed when the pool is built, so a change of the accessibility-volume
		// setting needs another initializeEffect, which onAccessibilityVolumeEnable provides.
		mSoundPool = new MappedSoundPool(mContext, stream_type);

		// On the first run the bundled themes are unpacked in the background, and that thread
		// loads the current theme itself. Otherwise the files already copied into effect_theme are
		// loaded right here.
		if (!loadBuildIn()) {
			loadCurrentEffects();
		}

		// The sounds from here on come from app resources, raw files or MIDI arrays, and do not
		// change with the theme.
		mSoundPool.load(R.id.sounds_dummy, R.array.midi_dummy);
		mSoundPool.load(R.id.sounds_battery_low, R.raw.lowbattery);

		mSoundPool.load(R.id.sounds_focused, R.raw.xw_actionable);
		mSoundPool.load(R.id.sounds_selected, R.raw.xw_actionable);
		
		mSoundPool.load(R.id.sounds_scroll_for_more, R.array.midi_scroll_more);
		mSoundPool.load(R.id.sounds_complete, R.array.midi_complete);
		
		mSoundPool.load(R.id.sounds_volume_beep, R.raw.volume_beep);
		// The same raw file is loaded a second time under another id, with an extra argument of 2.
		mSoundPool.load(R.id.sounds_volume_beep_ring, R.raw.volume_beep, 2);
		
		mSoundPool.load(R.id.sounds_hyperlink, R.array.midi_hyperlink);
		mSoundPool.load(R.id.sounds_bold, R.array.midi_bold);
		mSoundPool.load(R.id.sounds_italic, R.array.midi_italic);
		
		mSoundPool.load(R.id.sounds_back_to_previous_level, R.raw.back_to_previous_level);// 退回到上一级
		mSoundPool.load(R.id.sounds_click_or_double_click, R.raw.click_or_double_click);// 点或双击
		mSoundPool.load(R.id.sounds_last_5_and_1_min, R.raw.last_5_and_1_min);			// 最后5和1分钟
		mSoundPool.load(R.id.sounds_line_switch, R.raw.line_switch);
		mSoundPool.load(R.id.sounds_nav_down, R.raw.nav_down);							// 上下左右导航
		mSoundPool.load(R.id.sounds_nav_left, R.raw.nav_left);
		mSoundPool.load(R.id.sounds_nav_right, R.raw.nav_right);
		mSoundPool.load(R.id.sounds_nav_up, R.raw.nav_up);
		mSoundPool.load(R.id.sounds_on_interval_time, R.raw.on_interval_time);
		mSoundPool.load(R.id.sounds_on_time, R.raw.on_time);
		mSoundPool.load(R.id.sounds_reach_header_or_end, R.raw.reach_header_or_end);			// 到头到尾
		mSoundPool.load(R.id.sounds_speak_prompt, R.raw.speak_prompt);
		
		mSoundPool.load(R.id.sounds_tb_chime_down, R.raw.tb_chime_down);
		mSoundPool.load(R.id.sounds_tb_chime_up, R.raw.tb_chime_up);
		mSoundPool.load(R.id.sounds_tb_complete, R.raw.tb_complete);
		mSoundPool.load(R.id.sounds_tb_gesture_begin, R.raw.tb_gesture_begin);
		mSoundPool.load(R.id.sounds_tb_gesture_end, R.raw.tb_gesture_end);
		mSoundPool.load(R.id.sounds_tb_notification_state_changed, R.raw.tb_notification_state_changed);
		mSoundPool.load(R.id.sounds_tb_ready, R.raw.tb_ready);
		mSoundPool.load(R.id.sounds_tb_view_clicked, R.raw.tb_view_clicked);
		mSoundPool.load(R.id.sounds_tb_view_focused, R.raw.tb_view_focused);
		mSoundPool.load(R.id.sounds_tb_view_hover_enter, R.raw.tb_view_hover_enter);
		mSoundPool.load(R.id.sounds_tb_view_hover_enter_actionable, R.raw.tb_view_hover_enter_actionable);
		mSoundPool.load(R.id.sounds_tb_view_scrolled_tone, R.raw.tb_view_scrolled_tone);
		mSoundPool.load(R.id.sounds_tb_view_text_changed, R.raw.tb_view_text_changed);
		
		mSoundPool.load(R.id.sounds_global, R.raw.global);
		mSoundPool.load(R.id.sounds_msg, R.raw.msg);
		mSoundPool.load(R.id.sounds_system, R.raw.system);
		mSoundPool.load(R.id.sounds_scroll_to_border_selection, R.raw.scroll_to_border_selection);
		mSoundPool.load(R.id.sounds_luckymoney, R.raw.luckymoney);
		mSoundPool.load(R.id.sounds_zhuanzhang, R.raw.zhuanzhang);
		mSoundPool.load(R.id.sounds_granularity, R.raw.rotorleft);
		
		mSoundPool.load(R.id.sounds_swallow_event_disable, R.raw.swallow_event_disable);
		mSoundPool.load(R.id.sounds_swallow_event_enable, R.raw.swallow_event_enable);
		mSoundPool.load(R.id.sounds_dmpush, R.raw.dmpush);
		mSoundPool.load(R.id.sounds_menu_actions_available, R.raw.menu_actions_available);
		
		mSoundPool.load(R.id.recognize_success, R.raw.recognize_success);
	}
	
	/**
	 * 打断播放
	 */
	public void interrupt() 
	{
		// Stops both outputs; mSoundPool exists only after initializeEffect, so call this only
		// after initialize.
		mSoundPool.interrupt();
		mVibrator.interrupt();
	}
	
	/**
	 * Imports a theme package on a new thread. The boolean result of loadThemeFile is discarded,
	 * so the caller is not told about a failure.
	 */
	public void load(final File file, final String tag) {
		new Thread() {
			@Override
			public void run() {
				loadThemeFile(file, tag);
			}
		}.start();
	}
	
	/**
	 * Reloads the currently selected theme off the calling thread.
	 */
	public void loadAuditories() {
		new Thread() {
			@Override
			public void run() {
				String name = AudioFeedbackSettings.getCurrentTheme();
				loadAuditories(name);
			}
		}.start();
	}
	
	/**
	 * 加载声音文件
	 */
	public synchronized boolean loadAuditories(String tag) {
        // This method is synchronized because load, the no-argument loadAuditories and loadBuildIn
        // all call it from their own threads. Every theme id is unloaded first, so a feedback the
        // new theme lacks does not keep the previous theme's sound.
        for (int id : FEEDBACK_IDS) {
            mSoundPool.unload(id);
        }
        File sourceDir = AudioFeedbackSettings.getThemeDir(PhoneApp.instance, tag);
        // Only files whose name before the last dot appears in FEEDBACK_NAMES are taken from the
        // tag's theme directory; listFiles gives null if that directory is missing.
        File[] sourceFiles = sourceDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File sourceFile) {
				if (sourceFile.isFile()) {
					String name = sourceFile.getName();
                    name = name.substring(0, name.lastIndexOf('.'));
                    int index = FEEDBACK_NAMES.indexOf(name);
                    if (-1 != index) return true;
				}
				return false;
			}
        });
        // effect_theme is wiped and refilled only when at least one usable file exists; otherwise
        // the method returns false and the current theme setting is left as it was.
        if ((null != sourceFiles) && (sourceFiles.length > 0)) {
            Context context = PhoneApp.getAppContext();
            File dir = new File(context.getFilesDir(), "effect_theme");
            AppUtils.deleteRecursively(dir);
            dir.mkdir();
            for (File sourceFile: sourceFiles) {
                File destinationFile = new File(dir, sourceFile.getName());
                // Each file is copied through SignatureXorCipher.xorCopyFile. A file whose copy
                // returns false is not loaded, and the pool reads from the copied path, not from
                // the theme directory.
                if (SignatureXorCipher.xorCopyFile(sourceFile, destinationFile)) { 
                    String name = destinationFile.getName();
                    name = name.substring(0, name.lastIndexOf('.'));
                    int index = FEEDBACK_NAMES.indexOf(name);
                    if (index != -1) {
                        int resId = FEEDBACK_IDS.get(index);
                        mSoundPool.load(resId, destinationFile.getAbsolutePath());
                    }
                }
            }
            // The tag becomes the current theme only after its files are in effect_theme, which is
            // where loadCurrentEffects looks on the next initializeEffect.
            AudioFeedbackSettings.setCurrentTheme(tag);
            return true;
        }
        return false;
	}
	
	/**
	 * Unpacks a theme zip into the tag's theme directory, loads it, and keeps a copy of the
	 * package. Returns false when the zip has no usable entry or when any step throws.
	 */
	public boolean loadThemeFile(File sourceFile, String tag) {
		ZipFile zipFile = null;
        InputStream effectFileInputStream = null;
        OutputStream fileOutputStream = null;
		PhoneApp app = PhoneApp.instance;
        
        try {
        	zipFile = new ZipFile(sourceFile);
	        
	        List<ZipEntry> targetFiles = new ArrayList<ZipEntry>();
	        Enumeration<? extends ZipEntry> entries = zipFile.entries();
	        while (entries.hasMoreElements()) {
	        	ZipEntry entry = entries.nextElement();
	        	if (entry.isDirectory()) continue;
	        	String name = entry.getName();
	            // Entries whose name has no dot are skipped before the name is cut, which keeps
	            // substring from receiving -1.
	            if (name.lastIndexOf('.') < 0) continue;
	            name = name.substring(0, name.lastIndexOf('.'));
	            if (FEEDBACK_NAMES.contains(name)) {
	            	targetFiles.add(entry);
	            }
	        }
	        // If nothing in the zip matches, the existing theme directory is left untouched.
	        if (targetFiles.size() <= 0) return false;
	        File dir = AudioFeedbackSettings.getThemeDir(app, tag);
	        // Old files for this tag are removed first, so sounds from an earlier import of the
	        // same tag do not remain.
	        AppUtils.deleteRecursively(dir);
	        dir.mkdir();
	        for (ZipEntry targetEntry: targetFiles) {
	        	String name = targetEntry.getName();
        		File targetFile = new File(dir, name);
        		targetFile.createNewFile();
        		effectFileInputStream = zipFile.getInputStream(targetEntry);
				fileOutputStream = new FileOutputStream(targetFile);
				
				byte[] buf = new byte[8192];
				int len = 0;
				while ((len = effectFileInputStream.read(buf)) > 0) {
					fileOutputStream.write(buf, 0, len);
				}
				effectFileInputStream.close();
				// Both streams are nulled after closing, so the finally block closes only what an
				// exception left open.
				effectFileInputStream = null;
				fileOutputStream.close();
				fileOutputStream = null;
	        }
	        // loadAuditories runs synchronously here. Because matching files were just written,
	        // the pool holds the new sounds on return and the tag is recorded as current.
	        loadAuditories(tag);
	        File destination = AudioFeedbackSettings.getThemeFile(PhoneApp.instance, tag);
	        // When the source already is the tag's theme file, the copy onto itself is skipped.
	        if (!destination.equals(sourceFile)) AppUtils.copyFile(sourceFile, destination);
	        return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (null != effectFileInputStream) {
				try {
					effectFileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != fileOutputStream) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != zipFile) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Rebuilds the pool so that initializeEffect checks the stream type again with the new
	 * setting.
	 */
	public void onAccessibilityVolumeEnable() {
		initializeEffect();
	}
	
	/**
	 * 播放音效
	 * @param resId
	 * @return
	 */
	public boolean playAuditory(int resId) 
	{
		// Full volume on both channels and rate 0.0f are passed on, and the feedback-enabled
		// setting is honoured.
		return playAuditory(resId, 1.0f, 1.0f, 0.0f);
	}

	/**
	 * 播放音效
	 * @param resId
	 * @param leftVolume
	 * @param rightVolume
	 * @param rate
	 * @return
	 */
	public boolean playAuditory(int resId, float leftVolume, float rightVolume, float rate) 
	{
		return playAuditory(resId, leftVolume, rightVolume, rate, true);
	}

	/**
	 * 播放音效
	 * @param resId
	 * @param leftVolume
	 * @param rightVolume
	 * @param rate
	 * @param useSetting
	 * @return
	 */
	public boolean playAuditory(int resId, float leftVolume, float rightVolume, float rate, boolean useSetting) 
	{
		// While the accessibility service reports a handled key, every sound is suppressed, even
		// when useSetting is false.
		MyAccessibilityService service = MyAccessibilityService.instance;
		if ((null != service) && service.isKeyHandled()) {
			return false;
		}
		// A useSetting of false bypasses only the feedback-enabled switch; the volume factor still
		// applies.
		if (useSetting && !AudioFeedbackSettings.isFeedbackEnabled()) 
		{
			return false;
		}

		// Both channels are scaled by the setting, so a setting of 0.5 with leftVolume 1.0 plays
		// the left channel at 0.5.
		float volumeFromSetting = getVolumeAdjustmentFromSetting();
		boolean played = mSoundPool.play(resId, volumeFromSetting * leftVolume, volumeFromSetting * rightVolume,
				rate);

		// When the id does not play, a few ids fall back to a related sound and try once more. For
		// example, if sounds_hover fails, sounds_unactionable is tried. There is only one retry,
		// so the hover/unactionable and actionable/clickable pairs cannot loop, and any other id
		// returns false.
		if (!played) 
		{
			switch (resId) 
			{
				case R.id.sounds_view_entered :
					resId = R.id.sounds_empty_area;
					break;
				case R.id.sounds_unactionable :
					resId = R.id.sounds_hover;
					break;
				case R.id.sounds_hover :
					resId = R.id.sounds_unactionable;
					break;
				case R.id.sounds_listitem :
				case R.id.sounds_clickable :
				case R.id.sounds_focusable :
				case R.id.sounds_keyboard :
					resId = R.id.sounds_actionable;
					break;
				case R.id.sounds_actionable :
					resId = R.id.sounds_clickable;
					break;
				case R.id.sounds_scrollable_enter :
					resId = R.id.sounds_reach_header;
					break;
				case R.id.sounds_scrollable_exit :
					resId = R.id.sounds_reach_end;
					break;
				default :
					return played;
			}
			volumeFromSetting = getVolumeAdjustmentFromSetting();
			played = mSoundPool.play(resId, volumeFromSetting * leftVolume, volumeFromSetting * rightVolume, rate);
		}

		return played;
	}

	/**
	 * 播放震动
	 * @param resId
	 * @return
	 */
	public boolean playHaptic(int resId) 
	{
		// Passes an index of -1 through to the vibrator unchanged.
		return playHaptic(resId, -1);
	}

	/**
	 * 播放震动
	 * @param resId
	 * @return
	 */
	public boolean playHaptic(int resId, int index) 
	{
		// Haptics follow their own setting, separate from the audio feedback switch, and nothing
		// vibrates while it is off.
		boolean vibrateEnabled = VibrateAmplitude.isVibrateEnabled();
		if (!vibrateEnabled) 
		{
			return false;
		}
		
		VibrateAmplitude value = VibrateAmplitude.current();
		// The current VibrateAmplitude value goes along with every play.
		boolean played = mVibrator.play(resId, index, value.getValue());

		return played;
	}

	/**
	 * 生成midi音乐并播放
	 * @param key
	 * @param oct
	 * @param tone
	 * @param seg1Dur
	 * @param tempo
	 * @param seg1Ins
	 * @return
	 */
	public boolean playMidiScale(int key, int oct, int tone, int seg1Dur, int tempo, int seg1Ins) 
	{
		// A stored value of 0 turns this path off; any other value, including the default of 2,
		// lets it play.
		int EffectPromptSolution = Config.getInstance().GInt("EffectPromptSolution", 2);
		if (0 == EffectPromptSolution) return false;
		// If either h_2.a call gives null, nothing plays and false is returned.
		int[] MIDIbuffer = h_2.a(key, oct, tone, seg1Dur, tempo, seg1Ins);
		if (MIDIbuffer == null) return false;

		File cFile = h_2.a(mContext, MIDIbuffer);
		if (cFile == null) return false;

		// A new MediaPlayer is made for each call. Playback starts once asynchronous preparation
		// ends, and on completion the player is released and the temporary file deleted.
		final MediaPlayer player = new MediaPlayer();
		final File tempFile = cFile;
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
		{
			public void onPrepared(MediaPlayer mp) 
			{
				player.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{
			public void onCompletion(MediaPlayer mp) 
			{
				player.release();
				tempFile.delete();
			}
		});
		try 
		{
			FileInputStream fis = new FileInputStream(tempFile);
			try 
			{
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(fis.getFD());
				player.prepareAsync();
			} 
			finally 
			{
				// MediaPlayer no longer needs the caller's descriptor once setDataSource returns,
				// so the stream is closed here. True means only that preparation was queued, not
				// that the sound was heard.
				fis.close();
			}
			return true;
		} 
		catch (IOException exception) 
		{
			exception.printStackTrace();
			return false;
		}
	}

	/**
	 * 关闭声音播放器
	 */
	public void shutdown() 
	{
		// The shared instance is cleared first, so getInstance throws from this point on; this
		// controller's pool and vibrator are then shut down.
		sSharedInstance = null;

		mSoundPool.shutdown();
		mVibrator.shutdown();
	}

	/**
	 * 播放测试音频
	 * @param id
	 * @param pos
	 */
	public void speakEffectByIndex(String id, int pos) 
	{
		// Maps a settings key to a theme sound id for a preview; an unknown key leaves 0 and
		// nothing plays. The preview still goes through playAuditory's enabled check and volume
		// factor.
		int resId = 0;
		if (id.equals("CustomClickEffectKey")) 
		{
			resId = R.id.sounds_clicked;
		} 
		else if (id.equals("CustomLongClickEffectKey")) 
		{
			resId = R.id.sounds_long_clicked;
		}
		else if (id.equals("CustomActionableEffectKey")) 
		{
			resId = R.id.sounds_actionable;
		}
		else if (id.equals("CustomUnactionableEffectKey")) 
		{
			resId = R.id.sounds_unactionable;
		} 
		else if (id.equals("CustomNewWindowEffectKey")) 
		{
			resId = R.id.sounds_window_state;
		} 
		else if (id.equals("CustomScrollToHeaderEffectKey")) 
		{
			resId = R.id.sounds_reach_header;
		} 
		else if (id.equals("CustomScrollToEndEffectKey")) 
		{
			resId = R.id.sounds_reach_end;
		}
		else if (id.equals("CustomScrollEffectKey")) 
		{
			resId = R.id.sounds_scrolled_tone;
		}
		if (resId != 0) 
		{
			playAuditory(resId, 1.0f, 1.0f, 0.0f);
		}
	}
}
