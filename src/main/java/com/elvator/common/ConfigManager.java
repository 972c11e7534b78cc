/*
 * Connects the app's screens to a separate speak service and keeps a local path for when that
 * service is missing. Settings are read from the shared preferences store, while writes, speech,
 * sound effects, accessibility tasks and device queries go through the service's binder. The
 * binder comes either from a screen's own connection through setService or from ensureService,
 * which binds with an internal connection the first time a call needs it. Binding is asynchronous,
 * so the call that starts it still sees no service and takes its fallback. One instance and one
 * static application context are shared by every screen, and only Runnable callbacks are moved to
 * the main thread.
 */
package com.elvator.common;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.elvator.common2.BrightnessConfig;
import com.elvator.common2.DeviceUtil;
import com.elvator.phoneapp.ActionFinishedCallback;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.PhoneServiceInterface;

import java.io.File;
import java.util.List;

/**
 * The screens' door to the screen reader. Settings are read from and written to the app's one
 * settings store (the same file as com.elvator.phoneapp.Config); speech, sound effects and
 * accessibility commands go to the speak service (SpeakServiceForApp) through the binder that the
 * screens hand over with setService and its synonyms. While no binder is held, ConfigManager binds
 * the service itself, and speech goes to it by a start intent in the meantime.
 */
public class ConfigManager {

    /** Package and action of the speak service. */
    public static final String SPEAK_PACKAGE = "com.elvator.phoneapp.kc";
    public static final String SPEAK_ACTION = "com.elvator.phoneapp.SpeakServiceForApp";

    /** Speech modes of the speak service: after current speech, at once, at once and to the end. */
    private static final int MODE_QUEUE = 1;
    /**
     * Sent as the mode argument of the service's speech calls; in the start-intent fallback
     * MODE_QUEUE and MODE_FLUSH both become the "speakNow" extra, and only MODE_TO_END becomes
     * "speakNowToEnd".
     */
    private static final int MODE_FLUSH = 2;
    private static final int MODE_TO_END = 3;

    /** Key under which saveDefaultPath keeps a package's download directory. */
    private static final String DEFAULT_PATH_KEY = "download_default_path_";

    /**
     * Created lazily by getInstance; every screen shares it, and with it the one binder held in
     * service.
     */
    private static ConfigManager instance;
    /**
     * Always stored as an application context here, so keeping it in a static field holds no
     * screen alive; it stays null until bindService, setService with a context, or initialize
     * runs.
     */
    private static Context context;

    /**
     * Moves Runnable callbacks and toasts onto the main thread, whatever thread the service calls
     * back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Either the binder a screen handed over or the one ownConnection received, whichever was set
     * last; null while unbound.
     */
    private PhoneServiceInterface service;
    /**
     * True from a successful bindService in ensureService until ownConnection reports connected or
     * disconnected, so repeated calls during that wait do not bind again.
     */
    private boolean binding;

    /**
     * Used only by ensureService; Android delivers its callbacks on the main thread.
     */
    private final ServiceConnection ownConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            binding = false;
            service = PhoneServiceInterface.ToolboxServiceStub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binding = false;
            // Clearing the binder sends later calls to their local fallbacks until a new binder is
            // set or connected.
            service = null;
        }
    };

    private ConfigManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot build two managers with separate
     * binders.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public static Context getContext() {
        // Falls back to CommonUtils.appContext, so settings and speech can work before any screen
        // has passed a context; it is still null if neither is set.
        return context != null ? context : CommonUtils.appContext;
    }

    /**
     * Tells whether the screen reader's own accessibility service is on.
     */
    public static class AccessibilityHelper {
        private final AccessibilityManager manager;

        public AccessibilityHelper(AccessibilityManager manager) {
            this.manager = manager;
        }

        /**
         * True while an accessibility service of the screen reader's package is enabled.
         */
        public boolean isServiceEnabled() {
            // A null manager, as when there is no context, counts as off.
            if (manager == null) {
                return false;
            }
            // FEEDBACK_ALL_MASK asks for enabled services of every feedback type, so the screen
            // reader is found whatever feedback it declares.
            List<AccessibilityServiceInfo> services = manager
                    .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            if (services == null) {
                return false;
            }
            for (AccessibilityServiceInfo info : services) {
                // Entries without resolve info cannot be matched by package and are skipped.
                if (info.getResolveInfo() == null) {
                    continue;
                }
                ServiceInfo serviceInfo = info.getResolveInfo().serviceInfo;
                if (serviceInfo != null && SPEAK_PACKAGE.equals(serviceInfo.packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    // ---------------------------------------------------------------- service binding

    /**
     * An intent that starts the speak service; extras such as "speakNow" say what it should do.
     */
    public static Intent createSpeakIntent() {
        Intent intent = new Intent(SPEAK_ACTION);
        // Setting the package makes the intent explicit, which Android requires for binding or
        // starting a service.
        intent.setPackage(SPEAK_PACKAGE);
        return intent;
    }

    /**
     * Binds the speak service to connection. The connection hands the binder back with
     * setService (or one of its synonyms).
     */
    public static boolean bindService(Context context, ServiceConnection connection) {
        // The application context is kept rather than the caller's, so later fallbacks (start
        // intents, toasts, settings) have a context without holding an activity.
        ConfigManager.context = context.getApplicationContext();
        try {
            // BIND_AUTO_CREATE starts the service if it is not running; an exception such as a
            // missing permission is logged and reported as false, like a refused bind.
            return context.bindService(createSpeakIntent(), connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This method and the two below behave the same as bindService and differ only in name.
     */
    public static boolean bind(Context context, ServiceConnection connection) {
        return bindService(context, connection);
    }

    public static boolean bindMarketService(Context context, ServiceConnection connection) {
        return bindService(context, connection);
    }

    public static boolean bindPhoneService(Context context, ServiceConnection connection) {
        return bindService(context, connection);
    }

    /**
     * Replaces any binder held, including one that ownConnection obtained; passing null drops it,
     * so the next call that needs the service starts ensureService's own binding.
     */
    public void setService(PhoneServiceInterface service, Context context, ServiceConnection connection) {
        this.service = service;
        // A null context keeps the context stored before.
        if (context != null) {
            ConfigManager.context = context.getApplicationContext();
        }
    }

    public void setSpeakService(PhoneServiceInterface service, Context context, ServiceConnection connection) {
        setService(service, context, connection);
    }

    public void setPhoneService(PhoneServiceInterface service, Context context, ServiceConnection connection) {
        setService(service, context, connection);
    }

    /**
     * Same as setService, for a screen that names its binding by key rather than by context.
     */
    public void connectService(PhoneServiceInterface service, String key, ServiceConnection connection) {
        // Passes a null context, so the stored context stays as it is.
        setService(service, null, connection);
    }

    /**
     * Returns whatever is held and never starts a binding, so the result is null while unbound.
     */
    public PhoneServiceInterface getPhoneService() {
        return service;
    }

    public PhoneServiceInterface getSpeechService() {
        return service;
    }

    /**
     * Binds only when getContext already yields a context; otherwise nothing happens.
     */
    public void init() {
        ensureService();
    }

    public void init(Context context) {
        initialize(context);
    }

    /**
     * Config is set up before binding, so prefs() works at once even though the service arrives
     * later.
     */
    public void initialize(Context context) {
        ConfigManager.context = context.getApplicationContext();
        if (Config.getInstance() == null) {
            Config.initialize(ConfigManager.context);
        }
        ensureService();
    }

    /**
     * Returns the bound service, and asks for a binding when none is held.
     */
    PhoneServiceInterface ensureService() {
        // The field is read before binding starts, so the call that starts a binding still returns
        // null; the service appears only after onServiceConnected, and callers must take their
        // fallback on null.
        PhoneServiceInterface s = service;
        // While a bind is pending, binding stays true and no second bindService is issued; after a
        // refused bind it is false again, so the next call retries.
        if (s == null && !binding) {
            Context c = getContext();
            if (c != null) {
                try {
                    // Bound through the application context, so the binding is not tied to a
                    // single screen's lifetime.
                    binding = c.getApplicationContext().bindService(createSpeakIntent(), ownConnection,
                            Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    binding = false;
                }
            }
        }
        return s;
    }

    // ---------------------------------------------------------------- settings

    private SharedPreferences prefs() {
        // Config is created on demand from getContext, so settings can be read before initialize;
        // this needs either Config already set up or a known context.
        if (Config.getInstance() == null && getContext() != null) {
            Config.initialize(getContext());
        }
        return Config.getInstance().getSharedPreferences();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public boolean readBoolean(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * Writes through the speak service when one is bound, so it reacts to the change as well
     * (notification filter, reading revisions and so on); writes the store directly otherwise.
     */
    public void putBoolean(String key, boolean value) {
        // The field is read once into a local, so a disconnect on another thread between the check
        // and the call cannot swap in null.
        PhoneServiceInterface s = service;
        if (s != null) {
            try {
                // If the remote call throws, the value is written locally instead of being lost.
                s.putConfigBoolean(key, value);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // apply() writes to disk asynchronously; commit waits for such pending writes.
        prefs().edit().putBoolean(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        PhoneServiceInterface s = service;
        if (s != null) {
            try {
                s.putConfigInt(key, value);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        prefs().edit().putInt(key, value).apply();
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        PhoneServiceInterface s = service;
        if (s != null) {
            try {
                // The service receives null as well.
                s.putConfigString(key, value);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // In the local store a null value becomes a removal of the key.
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    /**
     * The run-time states that the service shares (SettingsTable), in the same store.
     */
    public boolean getSharedBoolean(String key, boolean defValue) {
        PhoneServiceInterface s = service;
        if (s != null) {
            try {
                // While bound the service's value wins; otherwise, or when the call throws, the
                // same key is looked up in the local store.
                return s.getSettingBoolean(key, defValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getBoolean(key, defValue);
    }

    public int getSharedInt(String key, int defValue) {
        PhoneServiceInterface s = service;
        if (s != null) {
            try {
                return s.getSettingInt(key, defValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getInt(key, defValue);
    }

    public void setSharedInt(String key, int value) {
        PhoneServiceInterface s = service;
        if (s != null) {
            try {
                s.setSettingInt(key, value);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a service it is stored as an ordinary int setting under the same key, which
        // getSharedInt reads back while unbound.
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * Waits until every setting written so far is on disk.
     */
    public void commit() {
        // The editor carries no changes; committing it only blocks until earlier apply() writes
        // have reached the disk.
        prefs().edit().commit();
    }

    public void save() {
        commit();
    }

    public boolean isReportSerial() {
        // Off unless set, while isSerialFirst below defaults to on.
        return getBoolean("SerialNumberPromptEnabled", false);
    }

    public boolean isSerialFirst() {
        return getBoolean("SerialNumberPromptAtFirst", true);
    }

    /**
     * The screen brightness level 1..10, or 11 for "follow the system"; defValue when never set.
     */
    public int getScreenBrightnessLevel(Context context, int defValue) {
        // The key comes from BrightnessConfig, so this reads the same entry that class uses.
        return getInt(BrightnessConfig.getLevelKey(), defValue);
    }

    public void saveDefaultPath(String packageName, String path) {
        // One key per package: package "org.sample" gives "download_default_path_org.sample"; a
        // null path removes the key through putString.
        putString(DEFAULT_PATH_KEY + packageName, path);
    }

    /**
     * How a download directory is shown: relative to the storage root when it lies on it.
     */
    public String getPathDescription(String packageName, String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        Context c = getContext();
        if (c != null) {
            // Without a context the path is returned as given.
            File root = DeviceUtil.getExternalStorageDirectory(c);
            String rootPath = root.getAbsolutePath();
            // A plain text prefix test: with root "/storage/emulated/0",
            // "/storage/emulated/0/Download" becomes "/Download", the root itself becomes
            // File.separator, and any other path comes back unchanged.
            if (path.startsWith(rootPath)) {
                String relative = path.substring(rootPath.length());
                return relative.length() == 0 ? File.separator : relative;
            }
        }
        return path;
    }

    /**
     * Asks the service to reload what it keeps from the settings.
     */
    public void refresh() {
        // Uses only the held binder, so it does nothing and starts no binding while unbound.
        PhoneServiceInterface s = service;
        if (s != null) {
            try {
                s.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyConfigChanged() {
        refresh();
    }

    public void reloadVibrateConfig() {
        refresh();
    }

    /**
     * Runs a backup action of the service: 2 restores the local backup, 3 restores the defaults,
     * 4 restores the backup received from the cloud.
     */
    public void restoreDefaults(int mode) {
        // Goes through ensureService, so a first call with no binder only starts binding and
        // performs no action.
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                s.performBackupAction(mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setRestoreState(int mode) {
        restoreDefaults(mode);
    }

    // ---------------------------------------------------------------- speech

    private ISpeakCallback toCallback(final OnFinishedListener listener) {
        // A null listener becomes a null callback, so the service is given nothing to report the
        // end to.
        if (listener == null) {
            return null;
        }
        return new ISpeakCallback.SpeakCallbackStub() {
            @Override
            public void onFinished(int utterId, int result) {
                listener.onFinished(utterId, result);
            }
        };
    }

    private ISpeakCallback toCallback(final Runnable action) {
        if (action == null) {
            return null;
        }
        return new ISpeakCallback.SpeakCallbackStub() {
            @Override
            public void onFinished(int utterId, int result) {
                // Posted to the main thread so the action may touch views.
                mainHandler.post(action);
            }
        };
    }

    /**
     * Speaks text in mode on the main voice. Returns the utterance id, or -1 when nothing was
     * queued. Without a bound service the text goes to the service by a start intent.
     */
    private int speakWithType(int type, String text, int mode, ISpeakCallback cb) {
        // If the bound call throws, the text still goes out through the start intent below.
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                return s.speakWithType(type, text, mode, cb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fallback drops type and cb, so no completion is ever reported; -1 tells callers such
        // as speakThen to run their follow-up themselves.
        startSpeak(text, mode);
        return -1;
    }

    private void startSpeak(String text, int mode) {
        Context c = getContext();
        if (c == null || text == null) {
            return;
        }
        Intent intent = createSpeakIntent();
        // Queue and flush both map to "speakNow", so queued text is spoken at once in the
        // fallback, while MODE_TO_END maps to "speakNowToEnd".
        intent.putExtra(mode == MODE_TO_END ? "speakNowToEnd" : "speakNow", text);
        try {
            c.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void speak(String text) {
        // Cuts off current speech with MODE_FLUSH, and the utterance id is not returned.
        speakWithType(0, text, MODE_FLUSH, null);
    }

    /**
     * Speaks through a start intent of the service, for screens that hold no binder.
     */
    public void speak(Context context, String text) {
        // Always uses the start intent, even while a binder is held, and does not store the given
        // context.
        Intent intent = createSpeakIntent();
        intent.putExtra("speakNow", text);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Speaks with the voice chosen for the scene.
     */
    public void speak(ScenceInVoiceType scene, String text) {
        speak(scene, text, null);
    }

    public int speak(ScenceInVoiceType scene, String text, OnFinishedListener listener) {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                // The scene is sent by its ordinal, so the order of ScenceInVoiceType constants is
                // part of the exchange with the service, and reordering them changes which voice
                // is picked.
                return s.speakForScene(scene.ordinal(), text, MODE_FLUSH, toCallback(listener));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startSpeak(text, MODE_FLUSH);
        return -1;
    }

    /**
     * Speaks on the given channel (0 is the main voice) and reports the end to listener.
     */
    public int speak(int type, String text, OnFinishedListener listener) {
        return speakWithType(type, text, MODE_FLUSH, toCallback(listener));
    }

    /**
     * Speaks with the installed text-to-speech engine named engineName.
     */
    public int speak(String engineName, String text, int mode, OnFinishedListener listener) {
        return speakWithThirdTts(engineName, text, mode, listener);
    }

    public void speakWithCallback(int type, String text, OnFinishedListener listener) {
        speakWithType(type, text, MODE_FLUSH, toCallback(listener));
    }

    public int speakText(int type, String text, OnFinishedListener listener) {
        return speakWithType(type, text, MODE_FLUSH, toCallback(listener));
    }

    public void speakWithMode(int mode, String text) {
        // mode takes the MODE_QUEUE, MODE_FLUSH or MODE_TO_END values, 1 to 3, and is passed on
        // unchanged.
        speakWithType(0, text, mode, null);
    }

    public void speakNow(String text) {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                // This calls the service's own speakNow entry instead of speakWithType; the
                // fallback matches speak.
                s.speakNow(text);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startSpeak(text, MODE_FLUSH);
    }

    public void speakQueued(String text) {
        // While bound, the text waits behind current speech; in the fallback it is spoken at once.
        speakWithType(0, text, MODE_QUEUE, null);
    }

    public void speakInterrupt(String text) {
        // This method and the variants below all speak on the main voice with MODE_FLUSH and
        // differ only in name.
        speakWithType(0, text, MODE_FLUSH, null);
    }

    public void speakImmediately(String text) {
        speakWithType(0, text, MODE_FLUSH, null);
    }

    public void speakTitle(String text) {
        speakWithType(0, text, MODE_FLUSH, null);
    }

    public void speakPrompt(String text) {
        speakWithType(0, text, MODE_FLUSH, null);
    }

    public void speakPrompt(Activity activity, String text) {
        speakPrompt(text);
    }

    public void speakForActivity(Activity activity, String text) {
        speakPrompt(text);
    }

    /**
     * Speaks at once and to the end, so speech of the next screen does not cut it off.
     */
    private void speakToEnd(String text) {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                s.speakNowToEnd(text);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fallback keeps the to-end behaviour through the "speakNowToEnd" extra.
        startSpeak(text, MODE_TO_END);
    }

    public void speakBeforeFinish(String text) {
        speakToEnd(text);
    }

    public void announce(String text) {
        speakToEnd(text);
    }

    public void prompt(String text) {
        speakToEnd(text);
    }

    public void prompt(Activity activity, String text) {
        speakToEnd(text);
    }

    public void promptOnExit(Activity activity, String text) {
        speakToEnd(text);
    }

    public void speakWarning(String text) {
        // The error effect is requested first; without a service it stays silent while the text
        // still goes out by intent.
        play(AppUtil.EffectType.EFFECT_TYPE_ERROR, false);
        speakToEnd(text);
    }

    /**
     * Speaks text, then runs action on the main thread once the speech has ended.
     */
    public void speakThen(String text, Runnable action) {
        // MODE_QUEUE lets current speech finish first; on -1 (no service or a failed call) the
        // action is posted at once, without waiting for the intent's speech.
        if (speakWithType(0, text, MODE_QUEUE, toCallback(action)) == -1) {
            mainHandler.post(action);
        }
    }

    public void speakThenRun(String text, Runnable action) {
        speakThen(text, action);
    }

    public void speakNowThen(String text, Runnable action) {
        // Same as speakThen, but current speech is cut off first.
        if (speakWithType(0, text, MODE_FLUSH, toCallback(action)) == -1) {
            mainHandler.post(action);
        }
    }

    /**
     * Speaks with the screen reader's own voice settings (speed and voice parameters may be
     * given), independently of the main speech queue.
     */
    public int speakWithVoice(String speedParams, String speakParams, String text, int mode,
            OnFinishedListener listener) {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                return s.speakIndependent(speedParams, speakParams, text, mode, toCallback(listener));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // No intent fallback here: without a service nothing is spoken and -1 is returned.
        return -1;
    }

    public int speakWithThirdTts(String engineName, String text, int mode, OnFinishedListener listener) {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                return s.speakWithThirdTts(engineName, text, mode, toCallback(listener));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Likewise no fallback; -1 when unbound or when the call throws.
        return -1;
    }

    /**
     * Speaks with the Naver Clova voice whose parameters prefix gives.
     */
    public int speakWithPrefix(String prefix, String text, int mode, OnFinishedListener listener) {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                return s.speakIndependentN(prefix, text, mode, toCallback(listener));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Likewise no fallback; -1 when unbound or when the call throws.
        return -1;
    }

    public void stopSpeaking() {
        // Reads only the held binder, so it never binds just to stop speech.
        PhoneServiceInterface s = service;
        if (s != null) {
            try {
                s.stopSpeaking();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopReading() {
        // getInstance creates the manager if needed, so this can be called from anywhere; it does
        // nothing while no binder is held.
        getInstance().stopSpeaking();
    }

    /**
     * Stops the main voice.
     */
    public void stop() {
        PhoneServiceInterface s = service;
        if (s != null) {
            try {
                // This calls the service's stopMain, while stopSpeaking above calls its
                // stopSpeaking.
                s.stopMain();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        stop();
    }

    /**
     * Stops speech on one channel of the service in the given stop mode.
     */
    public void cancelSpeech(int channel, int mode) {
        PhoneServiceInterface s = service;
        if (s != null) {
            try {
                // channel and mode go to the service unchanged; nothing happens while unbound.
                s.stop(channel, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------- messages

    private void showToastText(final String text) {
        final Context c = getContext();
        // A toast needs a context, and null text is ignored.
        if (c == null || text == null) {
            return;
        }
        // Posted to the main thread because a toast must be shown from a looper thread, and
        // callers may be on binder or worker threads.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(String text) {
        // The same text is spoken at once as well, so screen reader users hear what the toast
        // shows.
        showToastText(text);
        speakNow(text);
    }

    public void toast(String text) {
        showToast(text);
    }

    public void showMessage(String text) {
        showToast(text);
    }

    public void showWarning(String text) {
        showToastText(text);
        // Adds the error effect and speaks to the end, so leaving the screen right afterwards does
        // not cut the warning off.
        speakWarning(text);
    }

    public void alert(String text) {
        showWarning(text);
    }

    // ---------------------------------------------------------------- sound effects

    public void play(AppUtil.EffectType type, boolean systemVolume) {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                // The effect is sent by the enum's soundId and systemVolume passes unchanged;
                // without a service nothing plays.
                s.playSound(type.soundId, systemVolume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the effect at volume and playback rate (pitch).
     */
    public void play(AppUtil.EffectType type, float volume, float pitch, boolean systemVolume) {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                s.playSoundAt(type.soundId, volume, pitch, systemVolume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------- accessibility commands

    private ActionFinishedCallback toActionCallback(final CommandCallback callback) {
        if (callback == null) {
            return null;
        }
        return new ActionFinishedCallback.Stub() {
            @Override
            public void onActionFinished(int actionCode) {
                // Runs on the thread that delivers the binder call, so code that touches views
                // must post to the main thread.
                callback.onComplete(actionCode);
            }
        };
    }

    /**
     * Runs an accessibility task (a task in JSON) in the service. Returns its result, -1 when
     * there is no service.
     */
    public int executeTask(String json, CommandCallback callback) {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                // -1 is also returned when the remote call throws.
                return s.executeTask(json, toActionCallback(callback));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int executeCommand(String json, CommandCallback callback) {
        return executeTask(json, callback);
    }

    /**
     * Runs an accessibility task in the service and returns the text it gives back.
     */
    public String queryCommand(String json, CommandCallback callback) {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                // Null when unbound or when the call throws.
                return s.executeTaskForResult(json, toActionCallback(callback));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String sendCommand(String json, CommandCallback callback) {
        return queryCommand(json, callback);
    }

    /**
     * Runs a shortcut function (an STFuntions name) with its data in the service.
     */
    public int sendCommand(String function, String data, CommandCallback callback) {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                // -1 when unbound or when the call throws.
                return s.handleFunction(function, data, toActionCallback(callback));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Asks the service for an action by number (1 and 2 turn touch exploration on and off).
     */
    public int request(int event, CommandCallback callback) {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                return s.performAction(event, toActionCallback(callback));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int switchTouchExplore(int state, CommandCallback callback) {
        // state goes straight through as the event number of request.
        return request(state, callback);
    }

    // ---------------------------------------------------------------- device facts

    public String getMacAddress() {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                // The argument is passed to the service as it stands; the result is null while
                // unbound.
                return s.getHardwareAddress(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getDeviceId() {
        Context c = getContext();
        return c != null ? DeviceUtil.getDeviceId(c) : null;
    }

    public String getDeviceInfo() {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                return s.getClientInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Context c = getContext();
        // Falls back to client info built locally, or "" without a context.
        return c != null ? CommonUtils.getClientInfo(c) : "";
    }

    public int getVersionCode() {
        PhoneServiceInterface s = ensureService();
        if (s != null) {
            try {
                return s.getVersionCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Context c = getContext();
        // Without a service, the version code of the installed speak package is read locally; -1
        // without a context.
        return c != null ? AppUtil.getVersionCode(c, SPEAK_PACKAGE) : -1;
    }

    public int getScreenWidth() {
        // A positive size cached in CommonUtils wins; otherwise the display metrics are read,
        // which needs getContext to return a context.
        if (CommonUtils.screenWidth > 0) {
            return CommonUtils.screenWidth;
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        if (CommonUtils.screenHeight > 0) {
            return CommonUtils.screenHeight;
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    private AccessibilityManager accessibilityManager() {
        Context c = getContext();
        // Null without a context, which the checks below treat as off.
        return c != null ? (AccessibilityManager) c.getSystemService(Context.ACCESSIBILITY_SERVICE) : null;
    }

    /**
     * True while accessibility (the screen reader) is on.
     */
    public boolean isEnabled() {
        AccessibilityManager manager = accessibilityManager();
        return manager != null && manager.isEnabled();
    }

    /**
     * True while touch exploration is on, so hover events stand for touches.
     */
    public boolean isTouchExplorationEnabled() {
        AccessibilityManager manager = accessibilityManager();
        // Both flags must be set: touch exploration counts only while accessibility itself is on.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public boolean isHoverTouchEnabled() {
        return isTouchExplorationEnabled();
    }
}
