/*
 * Keeps Android TextToSpeech engines that report availability for at least one probed locale: a
 * default engine plus one per installed engine package. New per-package engines wait in
 * initTextToSpeechs; their onInit results go through SpeechHandler to handleTtsInitialized, which
 * moves them into mTextToSpeechs or shuts them down. A settings observer rebuilds the default
 * engine when tts_default_synth changes. Locale changes, package add and remove, and the first
 * user-present event rebuild or prune the pool. getTTS serves callers from the ready map or the
 * default engine.
 */
package com.elvator.phoneapp.speakmanager;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.google.android.marvin.utils.TextToSpeechUtils;
import com.googlecode.eyesfree.utils.WeakReferenceHandler;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TtsManager {

    private Context mContext;
    /**
     * Engines whose init succeeded and that passed the locale probe, keyed by engine package name.
     */
    private final Map<String, TextToSpeech> mTextToSpeechs = new HashMap<>();
    /**
     * Engines created but not yet reported by onInit; a key here stops initAllTTS from creating a
     * second engine for that package.
     */
    private final Map<String, TextToSpeech> initTextToSpeechs = new HashMap<>();
    /**
     * onInit callbacks post a message here rather than touching the maps directly.
     */
    private final SpeechHandler mHandler = new SpeechHandler(this);
    /**
     * Default engine; reset to null when its init fails or no probed locale is available.
     */
    private TextToSpeech mTts;
    private boolean isUserPresent = false;
    /**
     * Probe list for isChineseLanguageSupport; any one available locale counts, English and Korean
     * included.
     */
    private final Locale[] locales = {Locale.CHINA, Locale.CHINESE, Locale.ENGLISH, Locale.KOREA, Locale.KOREAN};

    private static class SpeechHandler extends WeakReferenceHandler<TtsManager> {

        private static final int MSG_INITIALIZED = 1;

        public SpeechHandler(TtsManager manager) {
            super(manager);
        }

        @Override
        protected void handleMessage(Message msg, TtsManager manager) {
            switch (msg.what) {
                case MSG_INITIALIZED:
                    manager.handleTtsInitialized((String) msg.obj, msg.arg1);
                    break;
            }
        }

        /**
         * Status goes in arg1 and the package in obj, the same slots handleMessage reads back.
         */
        public void onTtsInitialized(String pkg, int result) {
            obtainMessage(MSG_INITIALIZED, result, 0, pkg).sendToTarget();
        }
    }

    public TtsManager(Context context) {
        this.mContext = context;
        initDefaultTTS();
        initAllTTS();
        ContentResolver cr = context.getContentResolver();
        cr.registerContentObserver(Settings.Secure.getUriFor("tts_default_synth"), false, new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                initDefaultTTS();
            }
        });
    }

    /**
     * Reflectively calls the hidden five-argument constructor with a null fourth argument and
     * false as the final boolean, where the public three-argument constructor passes true. Any
     * reflection failure falls back to the public constructor.
     */
    private TextToSpeech createTextToSpeech(String pkg, TextToSpeech.OnInitListener listener) {
        TextToSpeech tts;
        try {
            Constructor<TextToSpeech> ctor = TextToSpeech.class.getDeclaredConstructor(Context.class,
                    TextToSpeech.OnInitListener.class, String.class, String.class, boolean.class);
            tts = ctor.newInstance(mContext, listener, pkg, null, false);
        } catch (Exception e) {
            e.printStackTrace();
            tts = new TextToSpeech(mContext, listener, pkg);
        }
        return tts;
    }

    @SuppressLint("NewApi")
    public void enableAccessibilityVolume() {
    }

    /**
     * A non-empty package returns its engine only if it is ready and passes the probe; otherwise
     * it triggers a full rescan unless an init for it is already pending, and returns null, so a
     * caller may succeed on a later call. An empty package returns the default engine, which may
     * be null.
     */
    public synchronized TextToSpeech getTTS(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            TextToSpeech tts = mTextToSpeechs.get(pkg);
            if (isChineseLanguageSupport(tts)) {
                return tts;
            }
            if (!initTextToSpeechs.containsKey(pkg)) {
                initAllTTS();
            }
            return null;
        }
        return mTts;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, TextToSpeech> getTextToSpeechs() {
        return mTextToSpeechs;
    }

    @SuppressLint("NewApi")
    public void handleTtsInitialized(String pkg, int status) {
        // Removed from the pending map whatever the status, so a failed package can be recreated
        // by a later rescan.
        TextToSpeech tts = initTextToSpeechs.remove(pkg);
        if (status == TextToSpeech.SUCCESS && isChineseLanguageSupport(tts)) {
            mTextToSpeechs.put(pkg, tts);
        } else {
            TextToSpeechUtils.attemptTtsShutdown(tts);
        }
    }

    /**
     * The previous default engine is shut down before the replacement is created; the listener
     * reads the mTts field, so it tests whatever engine the field holds when init completes.
     */
    private void initDefaultTTS() {
        TextToSpeechUtils.attemptTtsShutdown(mTts);
        mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS || !isChineseLanguageSupport(mTts)) {
                    TextToSpeechUtils.attemptTtsShutdown(mTts);
                    mTts = null;
                }
            }
        });
    }

    /**
     * Lists installed engines through a throwaway instance, then, for each package without a ready
     * engine that passes the probe, drops any stale entry and creates a new pending engine unless
     * one is already pending. Ready engines are left alone.
     */
    private synchronized void initAllTTS() {
        TextToSpeech tempTts = new TextToSpeech(mContext, null);
        List<TextToSpeech.EngineInfo> engines = tempTts.getEngines();
        tempTts.shutdown();
        for (int i = 0; i < engines.size(); i++) {
            String pkg = engines.get(i).name;
            TextToSpeech tts = mTextToSpeechs.get(pkg);
            if (!isChineseLanguageSupport(tts)) {
                mTextToSpeechs.remove(pkg);
                TextToSpeechUtils.attemptTtsShutdown(tts);
                if (!initTextToSpeechs.containsKey(pkg)) {
                    TextToSpeech newTts = createTextToSpeech(pkg, new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            mHandler.onTtsInitialized(pkg, status);
                        }
                    });
                    initTextToSpeechs.put(pkg, newTts);
                }
            }
        }
    }

    public boolean isChineseLanguageSupport(TextToSpeech tts) {
        if (tts == null) {
            return false;
        }
        for (Locale locale : locales) {
            int res = tts.isLanguageAvailable(locale);
            if (res == TextToSpeech.LANG_AVAILABLE
                    || res == TextToSpeech.LANG_COUNTRY_AVAILABLE
                    || res == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same probe as the overload above, but looks up the engine by package; an empty package
     * checks the default engine.
     */
    public boolean isChineseLanguageSupport(String pkg) {
        TextToSpeech tts;
        if (TextUtils.isEmpty(pkg)) {
            tts = mTts;
        } else {
            tts = mTextToSpeechs.get(pkg);
        }
        if (tts == null) {
            return false;
        }
        for (Locale locale : locales) {
            int res = tts.isLanguageAvailable(locale);
            if (res == TextToSpeech.LANG_AVAILABLE
                    || res == TextToSpeech.LANG_COUNTRY_AVAILABLE
                    || res == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shuts down and clears every ready engine, then rebuilds the default and all per-package
     * engines; pending inits are not touched, and initAllTTS skips their packages.
     */
    public synchronized void onLocaleChanged() {
        for (Map.Entry<String, TextToSpeech> entry : mTextToSpeechs.entrySet()) {
            TextToSpeechUtils.attemptTtsShutdown(entry.getValue());
        }
        mTextToSpeechs.clear();
        initDefaultTTS();
        initAllTTS();
    }

    /**
     * Creates a pending engine only if the package appears in the installed engine list; otherwise
     * nothing happens.
     */
    public synchronized void onPackageAdded(String packageName) {
        TextToSpeech tempTts = new TextToSpeech(mContext, null);
        List<TextToSpeech.EngineInfo> engines = tempTts.getEngines();
        tempTts.shutdown();
        for (int i = 0; i < engines.size(); i++) {
            String pkg = engines.get(i).name;
            if (TextUtils.equals(pkg, packageName)) {
                TextToSpeech newTts = createTextToSpeech(pkg, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        mHandler.onTtsInitialized(pkg, status);
                    }
                });
                initTextToSpeechs.put(pkg, newTts);
                break;
            }
        }
    }

    /**
     * Only ready engines are removed here; a pending one is still resolved by handleTtsInitialized
     * when its init reports.
     */
    public synchronized void onPackageRemoved(String packageName) {
        if (mTextToSpeechs.containsKey(packageName)) {
            TextToSpeech tts = mTextToSpeechs.remove(packageName);
            TextToSpeechUtils.attemptTtsShutdown(tts);
        }
    }

    /**
     * Only the first call does anything, because the flag is never reset; it schedules one full
     * rescan 5 seconds later on mHandler.
     */
    public void onUserPresent() {
        if (isUserPresent) {
            return;
        }
        isUserPresent = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initAllTTS();
            }
        }, 5000);
    }

}
