/*
 * Routes the app's speech to the speak service, using the binder handed to register first, then
 * the one ConfigManager holds, and with neither, ConfigManager speaks the text itself. Every
 * public speech method tries the binder and drops to the ConfigManager fallback when the call
 * throws. The run methods chain a task behind queued speech through an ISpeakCallback, then move
 * it to mainHandler, a new thread or a delayed post. The one shared instance keeps the binder
 * until register hands over null.
 */
package com.elvator.common;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.PhoneServiceInterface;

/**
 * Speech and follow-up tasks for the speak service's own side. The service registers its binder
 * here once it is ready, and MessageHelper speaks through it; before that it goes through
 * ConfigManager. A task handed over with a text runs once the text has been spoken.
 */
public class MessageHelper {

    /**
     * Speech modes passed to speakWithType; without a service, 1 picks ConfigManager.speakQueued
     * and 2 picks speakNow.
     */
    private static final int MODE_QUEUE = 1;
    private static final int MODE_FLUSH = 2;
    /**
     * Milliseconds runDelayed waits, after the speech ends, before its task runs.
     */
    private static final long RUN_DELAY = 500;

    private static MessageHelper instance;

    /**
     * Always bound to the main looper, whichever thread first builds the instance; runOnMain and
     * runDelayed post here, so clear() can drop their tasks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until register hands a binder over; while null, service() asks ConfigManager on every
     * call.
     */
    private PhoneServiceInterface service;

    private MessageHelper() {
    }

    public static synchronized MessageHelper getInstance() {
        if (instance == null) {
            instance = new MessageHelper();
        }
        return instance;
    }

    /**
     * Hands over the speak service's binder (null when it goes away).
     */
    public void register(PhoneServiceInterface service, Context context, ServiceConnection connection) {
        this.service = service;
    }

    private PhoneServiceInterface service() {
        return service != null ? service : ConfigManager.getInstance().getPhoneService();
    }

    /**
     * Returns the speech id from speakWithType, or -1 when the binder call throws or no binder
     * exists. The ConfigManager fallback ignores type and callback, so the callback never fires
     * there, and speakThen relies on the -1 to run its task itself.
     */
    private int speak(int type, String text, int mode, ISpeakCallback callback) {
        PhoneServiceInterface s = service();
        if (s != null) {
            try {
                return s.speakWithType(type, text, mode, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }
        if (mode == MODE_QUEUE) {
            ConfigManager.getInstance().speakQueued(text);
        } else {
            ConfigManager.getInstance().speakNow(text);
        }
        return -1;
    }

    /**
     * Speaks text after what is being spoken.
     */
    public void speak(String text) {
        speak(0, text, MODE_QUEUE, null);
    }

    /**
     * Speaks text at once, cutting off what is being spoken.
     */
    public void speakNow(String text) {
        PhoneServiceInterface s = service();
        if (s != null) {
            try {
                s.speakNow(text);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ConfigManager.getInstance().speakNow(text);
    }

    /**
     * Speaks text at once and to the end, so what follows does not cut it off.
     */
    public void announce(String text) {
        PhoneServiceInterface s = service();
        if (s != null) {
            try {
                s.speakNowToEnd(text);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ConfigManager.getInstance().announce(text);
    }

    /**
     * Plays the error sound and speaks text to the end.
     */
    public void alert(String text) {
        PhoneServiceInterface s = service();
        if (s != null) {
            try {
                // If either call throws, the text goes to speakWarning, possibly after the error
                // sound has already played.
                s.playSound(AppUtil.EffectType.EFFECT_TYPE_ERROR.soundId, false);
                s.speakNowToEnd(text);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ConfigManager.getInstance().speakWarning(text);
    }

    /**
     * Speaks text on channel type (0 is the main voice) and tells listener when it ends.
     * Returns the speech id, -1 when nothing was spoken.
     */
    public int speakWithCallback(int type, String text, final OnFinishedListener listener) {
        ISpeakCallback callback = null;
        if (listener != null) {
            // Wraps the listener in a binder callback so the service can report the end of speech;
            // with no listener, no callback is sent.
            callback = new ISpeakCallback.SpeakCallbackStub() {
                @Override
                public void onFinished(int utterId, int result) {
                    listener.onFinished(utterId, result);
                }
            };
        }
        // Flush mode means this text cuts off what is being spoken. With no binder the listener is
        // never told and -1 comes back.
        return speak(type, text, MODE_FLUSH, callback);
    }

    /**
     * Has the speak service carry out action event (see ConfigManager.request); callback is told
     * the result. Returns -1 when the action could not be started.
     */
    public int execute(int event, CommandCallback callback) {
        return ConfigManager.getInstance().request(event, callback);
    }

    public boolean isTouchExplorationEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // True only when accessibility is on and touch exploration is active; a missing manager
        // counts as off.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /**
     * Speaks text, then runs task on the main thread.
     */
    public void runOnMain(String text, final Runnable task) {
        speakThen(text, new Runnable() {
            @Override
            public void run() {
                // Posting moves the task onto the main thread, whichever thread reports the end of
                // speech.
                mainHandler.post(task);
            }
        });
    }

    /**
     * Speaks text, then runs task on a thread of its own.
     */
    public void runInBackground(String text, final Runnable task) {
        speakThen(text, new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread, which clear() cannot stop.
                new Thread(task).start();
            }
        });
    }

    /**
     * Speaks text, then runs task on the main thread a moment later.
     */
    public void runDelayed(String text, final Runnable task) {
        speakThen(text, new Runnable() {
            @Override
            public void run() {
                mainHandler.postDelayed(task, RUN_DELAY);
            }
        });
    }

    /**
     * Drops the tasks still waiting to run on the main thread.
     */
    public void clear() {
        // A null token removes every pending callback and message on mainHandler, including
        // runDelayed tasks still inside their delay.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void speakThen(String text, final Runnable next) {
        // Queued behind current speech on the main voice; next runs once the service reports the
        // text finished, whatever result it gives.
        int id = speak(0, text, MODE_QUEUE, new ISpeakCallback.SpeakCallbackStub() {
            @Override
            public void onFinished(int utterId, int result) {
                next.run();
            }
        });
        if (id == -1) {
            // Nothing was queued (speech off or no service): the task runs at once.
            next.run();
        }
    }
}
