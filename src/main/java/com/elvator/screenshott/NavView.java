/*
 * Draws recognized text lines as outlined boxes over the screen and lets the user move through
 * them line by line or character by character, speaking each step aloud. Gestures from GestureHost
 * and key taps routed through KeyEventDispatcher both drive the same shared cursor (lineIndex,
 * charIndex, focusRect) over the parallel lists lineRects and lineTexts. A recognition result
 * arrives either through setRecognitionResult or from OcrTask after captureAndRecognize grabs a
 * screenshot. Clicking the focus taps its centre on screen. In continuous mode, clicking,
 * scrolling and going back each schedule a fresh capture and recognition on the handler.
 */
package com.elvator.screenshott;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.alibaba.fastjson.JSON;
import com.elvator.ai.naver.bean.Field;
import com.elvator.ai.naver.bean.GeneralResponse;
import com.elvator.ai.ocr.OcrClient;
import com.elvator.common.CommonUtils;
import com.elvator.common.gesture.GestureHost;
import com.elvator.common.ConfigManager;
import com.elvator.common2.KeyEventDispatcher;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.AppUtils;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.TouchExplorationManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.GestureDispatcher;
import com.elvator.phoneapp.PromptSpeaker;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListFragment;
import com.googlecode.eyesfree.utils.d_2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class NavView extends View implements KeyEventDispatcher.KeyEventListener {
    /**
     * Current highlight: either the very Rect object stored in lineRects for a whole line, or a
     * new narrower Rect for a single character; onDraw tells the two apart by object identity.
     */
    private Rect focusRect;
    private Rect contentRect;
    /**
     * lineRects and lineTexts are parallel: entry i of each describes the same recognized line, in
     * screen coordinates for the rects.
     */
    private List<Rect> lineRects;
    private List<String> lineTexts;
    /**
     * 当前所处的行和字符下标
     */
    private int lineIndex = -1, charIndex = -1;
    /**
     * 全屏字符串长度
     */
    private int totalLength = 0;
    /**
     * True from the first move event of a drag until the touch-end handler clears it; the move
     * handler uses the false-to-true change to record a new anchor point and release the direction
     * locks.
     */
    private boolean gestureActive = false;
    /**
     * True while speakNextChar's chain of utterances is running; a new touch-down clears it, so
     * the chain stops after the character being spoken.
     */
    private boolean readingChars = false;
    /**
     * Set only by setRecognitionResult; it gates the scroll, back, recapture and auto-refresh
     * gestures and changes what clickFocused and cancelOcr do.
     */
    private boolean continuousMode = false;
    /**
     * Toggled by the -14 handler in continuous mode; only clickFocused reads it, to decide whether
     * a click is followed by a new capture.
     */
    private boolean autoRefresh = true;

    private CommonListFragment.RefreshRequestHandler refreshHandler;
    protected GestureHost gestureHandler;

    protected KeyEventDispatcher keyDispatcher;

    /**
     * Anchor of the current drag; after each accepted step the matching coordinate moves to the
     * finger, so later steps are measured from there.
     */
    private int touchStartX, touchStartY;

    /**
     * Top of this view on screen, set from outside; onDraw subtracts the larger of this and
     * minTopOffset from every screen-space rect.
     */
    private int viewTop = 0;
    /**
     * Value of the "FirstOpenInputMethod" setting saved by prepareInputMethodCheck, written back
     * by saveFirstOpenTask.
     */
    private boolean wasFirstOpen;

    /**
     * Builds the gesture host and maps its cursor-movement codes and numbered touch actions onto
     * the navigation methods below; the constructors call it after the key dispatcher is ready.
     */
    private void initGesture(Context context) {

        gestureHandler = new GestureHost(context, this) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On every touch-down, a prompt is spoken if nothing has been recognized or
                // focused yet, and any running character-by-character reading is told to stop.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 开始触摸
                    if (focusRect == null && lineRects == null) {
                        SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.text_recognition_p_1));
                    }
                    if (readingChars == true) {
                        readingChars = false;
                    }
                }
                // An exception from the base touch handling is printed and the event is still
                // reported as consumed, so a failing gesture does not reach the views underneath.
                try {
                    return super.onTouch(v, event);
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }
        };
        // Codes 1 and 2 move to the previous and next line, 3 cancels, 4 starts continuous
        // character reading; unknown codes are ignored but still reported as handled.
        gestureHandler.registerOnCursorMovementListener(
                cursorMovement -> {
                    switch (cursorMovement) {
                        case 1:
                            switchLine(false);
                            break;
                        case 2:
                            switchLine(true);
                            break;
                        case 3:
                            cancelOcr();
                            break;
                        case 4:
                            speakNextChar();
                            break;
                    }
                    return true;
                });
        // Marks the drag as over, so the next call of the 25 handler starts a fresh drag with a
        // new anchor.
        gestureHandler.registerOnTouchActionListener(27, (motionEvent, engine) -> {
            gestureActive = false;
        });
        // On the first call of a drag, both direction locks are released and the start point is
        // recorded; every call then feeds the finger position to handleTouchMove.
        gestureHandler.registerOnTouchActionListener(25, (motionEvent, engine) -> {
            if (!gestureActive) {
                verticalMoveLocked = false;
                horizontalMoveLocked = false;
                touchStartX = (int) motionEvent.getX();
                touchStartY = (int) motionEvent.getY();
            }
            gestureActive = true;
            handleTouchMove(motionEvent);
        });
        gestureHandler.registerOnTouchActionListener(21, (motionEvent, engine) -> {
            clickFocused();
        });
        gestureHandler.registerOnTouchActionListener(20, (motionEvent, engine) -> {
            speakCurrentChar();
        });
        // The -11 and -10 handlers scroll the underlying screen in opposite directions, but only
        // in continuous mode; outside it they do nothing.
        gestureHandler.registerOnTouchActionListener(-11, (motionEvent, engine) -> {
            if (continuousMode == true) {
                scrollList(false);
            }
        });
        gestureHandler.registerOnTouchActionListener(-10, (motionEvent, engine) -> {
            if (continuousMode == true) {
                scrollList(true);
            }
        });
        // Recaptures and re-recognizes the screen on demand, in continuous mode only.
        gestureHandler.registerOnTouchActionListener(-8, (motionEvent, engine) -> {
            if (continuousMode == true) {
                captureAndRecognize();
            }
        });
        gestureHandler.registerOnTouchActionListener(-9, (motionEvent, engine) -> {
            if (continuousMode == false) {
                return;
            }
            // Continuous mode only. Goes back after 100 ms, then checks application windows at 800
            // ms. If another Elvator package other than this one is in front, recognition is
            // cancelled. Otherwise the screen is captured again. A window that throws is skipped.
            NavOverlay.reshowTopOverlayDelayed(500);
            handler.postDelayed(() -> ShortcutHandler.getInstance().executeShortcut(MyAccessibilityService.getInstance(), STFuntions.GO_BACK), 100);
            handler.postDelayed(() -> {
                for (AccessibilityWindowInfo window : MyAccessibilityService.getInstance().getWindows()) {
                    if (window.getType() == AccessibilityWindowInfo.TYPE_APPLICATION) {
                        try {
                            AccessibilityNodeInfo rootInfo = window.getRoot();
                            String activePkg = rootInfo.getPackageName().toString();
                            rootInfo.recycle();
                            if (TouchExplorationManager.isElvatorPackage(activePkg)
                                    && TextUtils.equals(activePkg, "com.elvator.phoneapp.kc") == false) {
                                cancelOcr();
                                return;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                captureAndRecognize();
            }, 800);
        });
        // Flips automatic recapture after clicks and speaks the new setting; outside continuous
        // mode the gesture is ignored.
        gestureHandler.registerOnTouchActionListener(-14, (motionEvent, engine) -> {
            if (continuousMode == true) {
                autoRefresh = !autoRefresh;
                SpeakServiceForApp.speakNowToEnd(autoRefresh ? PhoneApp.instance.getString(R.string.auto_refresh) : PhoneApp.instance.getString(R.string.refresh_manually));
            }
        });
    }

    /**
     * @param isPlus 移动的字符数
     * @param isRe   是否需要播放
     */
    private int moveCharIndex(int isPlus, boolean isRe) {
        // 如果所在行为初始化状态，默认指向0行
        if (lineIndex == -1) {
            lineIndex = 0;
            return 0;
        }
        // Converts the cursor to an offset into all lines joined end to end: the lengths of the
        // lines before lineIndex, plus charIndex, plus the step. Example: lines "abc" and "de",
        // lineIndex 1, charIndex 0, step -1 gives 3 + 0 - 1 = 2.
        int lineTxtsIndex = 0;
        for (int i0 = 0; i0 < Math.min(lineIndex, lineTexts.size()); i0++) {
            lineTxtsIndex += lineTexts.get(i0).length();
        }
        // For a zero step a charIndex of -1 (whole line) counts as 0, so the current character is
        // the line's first; for a non-zero step -1 is kept, so a step of +1 from a whole line also
        // lands on index 0.
        lineTxtsIndex += isPlus == 0 ? Math.max(0, charIndex) : charIndex;
        int lineRectsIndex = 0;
        lineTxtsIndex += isPlus;
        // Past the end, the cursor clamps to the last character of the last line. lineIndex is
        // changed here as a side effect, even if the caller then discards the returned index.
        if (lineTxtsIndex >= totalLength) {
            lineIndex = lineTexts.size() - 1;
            lineRectsIndex = lineTexts.get(lineIndex).length() - 1;
            if (isRe)
                SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.end_of_flight_reach));
        } else if (lineTxtsIndex < 0) {
            lineIndex = 0;
            if (isRe)
                SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.head_of_flight_reac));
        } else {
            // Walks the lines subtracting their lengths until the offset falls inside one.
            // Continuing the example, 2 < 3, so lineIndex becomes 0 and index 2 (the "c") is
            // returned.
            lineIndex = 0;
            for (int i1 = 0; i1 < lineTexts.size(); i1++) {
                if (lineTxtsIndex < lineTexts.get(i1).length()) {
                    lineIndex = i1;
                    break;
                } else
                    lineTxtsIndex -= lineTexts.get(i1).length();
            }
            lineRectsIndex = lineTxtsIndex;
        }
        return lineRectsIndex;
    }

    /**
     * Returns the character index reached by moving the given steps from the current character,
     * announcing when the start or end is reached.
     */
    private int advanceChar(int stepSize) {
        return moveCharIndex(stepSize, true);
    }

    /**
     * Once a drag has stepped in one direction, moves in the other direction are ignored until the
     * 25 handler starts a new drag.
     */
    private boolean verticalMoveLocked = false;
    private boolean horizontalMoveLocked = false;

    /**
     * Turns a drag into cursor steps: the dominant axis must have moved more than 50 px from the
     * anchor, and every 80 px is one step, characters for horizontal and lines for vertical.
     * Nothing changes when there are no recognized lines.
     */
    private void handleTouchMove(MotionEvent motionEvent) {
        if (lineRects == null) {
            return;
        }
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        if (Math.abs(y - touchStartY) < Math.abs(x - touchStartX) &&
                Math.abs(x - touchStartX) > 50) {
            if (verticalMoveLocked) {
                return;
            }
            horizontalMoveLocked = true;
            // Integer division truncates toward zero: 170 px gives 2 steps, 60 px gives 0. A zero
            // step still asks moveCharIndex for the current index, so a line-level cursor (-1)
            // becomes character 0.
            int stepSize = (x - touchStartX) / 80;
            int candidateIndex = advanceChar(stepSize);
            if (candidateIndex == -1 || candidateIndex == charIndex) {
                return;
            }
            // The anchor moves only when the cursor actually changed, so small moves accumulate
            // until they reach 80 px.
            charIndex = candidateIndex;
            touchStartX = x;
        } else if (Math.abs(y - touchStartY) > Math.abs(x - touchStartX) &&
                Math.abs(y - touchStartY) > 50) {
            if (horizontalMoveLocked) {
                return;
            }
            verticalMoveLocked = true;
            // Same scheme vertically; a line change drops back to whole-line focus by setting
            // charIndex to -1.
            int stepSize = (y - touchStartY) / 80;
            int candidateIndex = nextLineIndex(stepSize);
            if (candidateIndex == -1 || candidateIndex == lineIndex) {
                return;
            }
            charIndex = -1;
            lineIndex = candidateIndex;
            touchStartY = y;
        } else {
            return;
        }
        updateFocusRect();
    }

    /**
     * Returns -1 for a zero step, meaning no move; otherwise the target line clamped to the list,
     * announcing the first or last line when clamping happened. The announcement is spoken even if
     * the clamped line equals the current one.
     */
    private int nextLineIndex(int stepSize) {
        int candidate = -1;
        if (stepSize != 0) {
            candidate = lineIndex + stepSize;
            if (candidate >= lineTexts.size()) {
                candidate = lineTexts.size() - 1;
                SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.it_s_the_last_fligh));
            } else if (candidate < 0) {
                candidate = 0;
                SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.first_flight_arrive));
            }
        }
        return candidate;
    }

    /**
     * Single-character step for the left and right keys, sharing the same end-of-text clamping and
     * announcements as dragging.
     */
    private void moveChar(boolean dirForward) {
        if (lineRects == null) {
            return;
        }
        int stepSize = dirForward ? 1 : -1;
        int candidate = advanceChar(stepSize);
        if (candidate == -1 || candidate == charIndex) {
            return;
        }
        charIndex = candidate;
        updateFocusRect();
    }

    /**
     * Reads from the line at lineIndex, so it must follow a moveCharIndex call that set lineIndex
     * for the given index.
     */
    private char charAt2(int index) {
        if (lineTexts == null) {
            return ' ';
        } else {
            return lineTexts.get(lineIndex).charAt(index);
        }
    }

    /**
     * Built without a Looper, so it runs on the thread that creates the view. Messages whose what
     * is the center or enter key code are the delayed single-tap action used by onKeyTap's
     * double-tap detection; the other uses are plain postDelayed tasks.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    speakCurrentChar();
                    break;
            }
        }
    };

    /**
     * Scrolls the app underneath and then re-recognizes. Overlay focus is switched off so the
     * scroll or swipe reaches the app, restored after 1000 ms, and the capture at 1500 ms comes
     * after the 1000 ms swipe has finished.
     */
    private void scrollList(boolean dirForward) {
        NavOverlay.disableTopOverlayFocus();
        MyAccessibilityService accessibilityService = MyAccessibilityService.getInstance();
        AccessibilityNodeInfoCompat rootNode = AccessibilityNodeHelper.getActiveWindowRoot();
        AccessibilityNodeInfoCompat targetInfo = d_2.h(accessibilityService, rootNode, d_2.j);
        // An accessibility scroll action is tried first on the node found from the active window
        // root; dirForward true requests ACTION_SCROLL_BACKWARD. A null node or a refused action
        // falls back to a swipe.
        if (targetInfo == null || !targetInfo.performAction(dirForward ? AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD : AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)) {
            Rect bounds = new Rect();
            rootNode.getBoundsInScreen(bounds);
            if (dirForward) {
                // The swipe runs down the window's centre line between points one sixth in from
                // top and bottom; for bounds 0 to 1200, dirForward drags from y 1000 to y 200 and
                // the other direction from 200 to 1000.
                GestureDispatcher.getInstance().swipe(bounds.centerX(), bounds.bottom - bounds.height() / 6, bounds.centerX(), bounds.top + bounds.height() / 6, 1000);
            } else {
                GestureDispatcher.getInstance().swipe(bounds.centerX(), bounds.top + bounds.height() / 6, bounds.centerX(), bounds.bottom - bounds.height() / 6, 1000);
            }
        }
        handler.postDelayed(() -> {
            NavOverlay.enableTopOverlayFocus();
        }, 1000);
        handler.postDelayed(() -> {
            captureAndRecognize();
        }, 1500);
    }

    /**
     * Moves by one whole line and wraps around at both ends, then highlights, plays a sound,
     * vibrates and speaks the full line text.
     */
    private void switchLine(boolean dirPlus) {
        if (lineRects == null || lineRects.isEmpty()) {
            return;
        }
        // From lineIndex -1, a forward move gives (−1 + 1) % n = 0 and a backward move gives the
        // last line; from the last line, forward wraps to 0.
        lineIndex = dirPlus ? (lineIndex + 1) % lineRects.size() : (lineIndex - 1) >= 0 ? lineIndex - 1 : lineRects.size() - 1;
        charIndex = -1;
        focusRect = lineRects.get(lineIndex);
        AppUtils.playEffect(getContext(), AppUtils.EffectType.EFFECT_TYPE_LINE_SWITCH);
        CommonUtils.vibrate(getContext());
        SpeakServiceForApp.speakNow(lineTexts.get(lineIndex));
        postInvalidate();
    }

    /**
     * Restores the setting saved by prepareInputMethodCheck once the 2 s delay has passed.
     */
    private Runnable saveFirstOpenTask = new Runnable() {
        @Override
        public void run() {
            Config.getInstance().PBool("FirstOpenInputMethod", wasFirstOpen);
        }
    };

    private void prepareInputMethodCheck() {
        // 记录下原来的输入法打开过没有
        wasFirstOpen = Config.getInstance().GBool("FirstOpenInputMethod", true);
        // 暂时将配置设为false, 2秒后恢复为原来的配置
        Config.getInstance().PBool("FirstOpenInputMethod", false);
        // A second call within 2 s reads the already-forced false, so both pending restores then
        // write false.
        handler.postDelayed(saveFirstOpenTask, 2000);
    }

    /**
     * Acts on the focus: outside continuous mode the overlay closes and the focus is clicked 200
     * ms later; in continuous mode the overlay stays, the click happens with overlay focus off,
     * and a recapture can follow. With lines but no focus, a prompt is spoken instead.
     */
    private void clickFocused() {
        if (focusRect == null && lineRects == null) {
            return;
        }
        if (focusRect != null) {
            if (!continuousMode) {
                prepareInputMethodCheck();
                NavOverlay.closeNav();
                // focusRect is read when the delayed task runs, not when it is posted. With a
                // refresh handler set, the rect goes to it instead of being clicked.
                handler.postDelayed(() -> {
                    if (refreshHandler != null) {
                        refreshHandler.onRefreshRequest(focusRect);
                    } else {
                        GestureDispatcher.getInstance().click(focusRect.centerX(), focusRect.centerY());
                    }
                }, 200);
            } else {
                // Overlay focus is turned off before the 100 ms click and back on at 300 ms, so
                // the tap lands on the app beneath.
                NavOverlay.disableTopOverlayFocus();
                handler.postDelayed(() -> {
                    GestureDispatcher.getInstance().click(focusRect.centerX(), focusRect.centerY());
                }, 100);
                handler.postDelayed(() -> {
                    NavOverlay.enableTopOverlayFocus();
                }, 300);
                // The recapture waits for the configured interval in seconds plus 200 ms; the
                // default 0.5 gives 500 + 200 = 700 ms after the click.
                final int delay = (int) (Config.getInstance().GFloat("continuous_screen_guide_ocr_interval", 0.5f) * 1000);
                handler.postDelayed(() -> {
                    if (autoRefresh == true) {
                        captureAndRecognize();
                    }
                }, delay + 200);
            }
        } else {
            SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.no_click_focus_sele));
        }
    }

    /**
     * Hides the overlay and speaks a cancel prompt. In continuous mode it also undims the screen
     * and, after 300 ms, replaces a stored last package equal to this app's own package with that
     * of the active window; failures there are only printed.
     */
    private void cancelOcr() {
        NavOverlay.hideNav(false);
        SpeakServiceForApp.speakNowToEnd(PhoneApp.instance.getString(R.string.cancel));
        if (continuousMode == true) {
            MyAccessibilityService.instance.setScreenDimmed(false);
            handler.postDelayed(() -> {
                try {
                    if (TextUtils.equals("com.elvator.phoneapp.kc", MyAccessibilityService.getLastPackageName())) {
                        AccessibilityNodeInfo root = MyAccessibilityService.getInstance().getRootInActiveWindow();
                        MyAccessibilityService.setLastPackageName(root.getPackageName().toString());
                        root.recycle();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }, 300);
        }
    }

    /**
     * Highlights and speaks the cursor position: the whole line when charIndex is -1 or out of
     * range, otherwise one character with its own narrow rect.
     */
    private void updateFocusRect() {
        focusRect = lineRects.get(lineIndex);
        String txt = lineTexts.get(lineIndex);
        int txtLen = txt.length();
        if (charIndex >= 0 && charIndex < txtLen) {
            Rect r1 = new Rect(focusRect);
            // Character cells are equal slices of the line box: width 300 with 10 characters gives
            // 30 px, so index 3 spans left + 90 to left + 120; the remainder of the division is
            // never part of a cell.
            int step = focusRect.width() / txtLen;
            r1.left += step * charIndex;
            r1.right = r1.left + step;
            focusRect = r1;
            txt = txt.substring(charIndex, charIndex + 1);
        }
        AppUtils.playEffect(getContext(), AppUtils.EffectType.EFFECT_TYPE_LINE_SWITCH);
        CommonUtils.vibrate(getContext());
        SpeakServiceForApp.speakNow(txt);
        postInvalidate();
    }

    /**
     * Reads characters one after another from the cursor until the end of text or until a
     * touch-down clears readingChars. Each utterance's callback advances the cursor and speaks the
     * next character with the same callback.
     */
    private void speakNextChar() {
        if(Fusion.isEmpty(lineTexts)){
            return;
        }
        int candidateIndex = moveCharIndex(0, false);
        // The index returned is within its line, yet it is compared with totalLength - 1; when the
        // check passes, only the end prompt is spoken and no reading starts.
        if (candidateIndex >= totalLength - 1) {
            SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.end_of_flight_reach));
            return;
        }
        readingChars = true;
        char candidateChar = charAt2(candidateIndex);
        charIndex = candidateIndex;
        SpeakServiceForApp.speakWithVoice(0, String.valueOf(candidateChar), 2, new ISpeakCallback.SpeakCallbackStub() {
            @Override
            public void onFinished(int utterId, int result) {
                if(Fusion.isEmpty(lineTexts)){
                    readingChars = false;
                    return;
                }
                // The chain continues only while reading is still wanted and the utterance
                // reported result 0; any other result ends it and the focus is redrawn where it
                // stopped.
                if (readingChars && result == 0) {
                    int nextIndex = moveCharIndex(1, false);
                    char nextChar = charAt2(nextIndex);
                    charIndex = nextIndex;
                    // On the last character of the last line, that character is spoken together
                    // with the end prompt and the chain ends here.
                    if (lineIndex == lineTexts.size() - 1 &&
                            nextIndex == lineTexts.get(lineIndex).length() - 1) {
                        SpeakServiceForApp.speakNow(nextChar + PhoneApp.instance.getString(R.string.end_of_flight_rea));
                    } else {
                        SpeakServiceForApp.speakWithVoice(0, String.valueOf(nextChar), 2, this);
                        return;
                    }
                }
                // Reached whenever the chain stops; redraws the focus at the last character read
                // without speaking it again.
                refreshFocusRect();
            }
        });
    }

    /**
     * Speaks the spoken prompt for the character under the cursor without moving or redrawing the
     * focus.
     */
    private void speakCurrentChar() {
        if(Fusion.isEmpty(lineTexts)){
            return;
        }
        int candidateIndex = moveCharIndex(0, false);
        if (candidateIndex >= 0 && candidateIndex < totalLength) {
            char candidateChar = charAt2(candidateIndex);
            SpeakServiceForApp.speakNow(PromptSpeaker.getPromptForChar(candidateChar));
        }
    }

    public NavView(Context context) {
        super(context);
        int statusBarHeight = ScreenshotUtil.getStatusBarHeight(getResources(), 60);
        // The status bar height becomes the minimum top offset only when it is at least 60 px;
        // otherwise 0 is used.
        minTopOffset = statusBarHeight >= 60 ? statusBarHeight : 0;
        keyDispatcher = new KeyEventDispatcher();
        keyDispatcher.setListener(this);

        initGesture(context);
    }

    public NavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int statusBarHeight = ScreenshotUtil.getStatusBarHeight(getResources(), 60);
        minTopOffset = statusBarHeight >= 60 ? statusBarHeight : 0;
        keyDispatcher = new KeyEventDispatcher();
        keyDispatcher.setListener(this);

        initGesture(context);
    }

    /**
     * Clears the current results and focus and redraws so the old boxes vanish, then asks for a
     * screenshot whose bitmap is handed to a new OcrTask. A failed capture plays the error sound,
     * speaks a message and cancels.
     */
    private void captureAndRecognize() {
        lineTexts = null;
        lineRects = null;
        focusRect = null;
        invalidate();
        ScreenShotter.getInstance().scheduleCapture(null, bitmap -> {
            if (bitmap != null) {
                PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_starts);
                OcrTask ocrTask = new OcrTask();
                if (Build.VERSION.SDK_INT >= 14) {
                    // Each task gets its own newly created cached thread pool, so recognitions do
                    // not wait behind another AsyncTask.
                    ocrTask.executeOnExecutor(Executors.newCachedThreadPool(), bitmap);
                } else {
                    ocrTask.execute(bitmap);
                }
            } else {
                PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_error);
                SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.screen_capture_fail));
                cancelOcr();
            }
        }, !continuousMode);
    }

    /**
     * @param r   焦点Rect
     * @param cnt 内容Rect
     */
    public void setFocusRects(Rect r, Rect cnt) {
        focusRect = r;
        contentRect = cnt;
        // A null focus gets a different spoken prompt from a set focus.
        SpeakServiceForApp.speakNow(r == null ? PhoneApp.instance.getString(R.string.text_recognition_p) : PhoneApp.instance.getString(R.string.press_the_ok_key_or));
        postInvalidate();
    }

    /**
     * Silent form of updateFocusRect that also ends character reading; it returns early when
     * either list is empty.
     */
    private void refreshFocusRect() {
        readingChars = false;
        if(Fusion.isEmpty(lineRects) || Fusion.isEmpty(lineTexts)){
            return;
        }
        focusRect = lineRects.get(lineIndex);
        String txt = lineTexts.get(lineIndex);
        int txtLen = txt.length();
        if (charIndex >= 0 && charIndex < txtLen) {
            Rect r1 = new Rect(focusRect);
            int step = focusRect.width() / txtLen;
            r1.left += step * charIndex;
            r1.right = r1.left + step;
            focusRect = r1;
        }
        postInvalidate();
    }

    /**
     * Installs results supplied from outside and picks continuous mode from isLongShot.
     * totalLength is recomputed, but lineIndex and charIndex are kept, unlike
     * OcrTask.onPostExecute, which resets them.
     */
    public void setRecognitionResult(List<Rect> rects, List<String> texts, Rect content, boolean isLongShot) {
        lineRects = rects;
        lineTexts = texts;
        contentRect = content;
        continuousMode = isLongShot;
        totalLength = 0;
        for (String line : texts) {
            totalLength += line.length();
        }
        postInvalidate();
        SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.the_upper_cursor_an));
    }

    public void onCleared() {
    }

    /**
     * Outlines every recognized line in black and the focus in red, shifted up from screen to view
     * coordinates. Nothing but the full-screen rect is drawn until contentRect is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = ConfigManager.getInstance().getScreenWidth();
        int height = ConfigManager.getInstance().getScreenHeight();
        paint.setColor(0x00000000);

        if (screenRect == null) {
            screenRect = new Rect(0, 0, width, height);
        }
        //把除颜色色块以为的地方变为透明
        canvas.drawRect(screenRect, paint);

        if (contentRect == null) {
            return;
        }
        // 截图与屏幕顶端的偏移
        final int offsetY = Math.max(minTopOffset, viewTop);
        // With minTopOffset 72 and viewTop 0, a line whose screen top is 300 is drawn at 228.
        if (lineRects != null) {
            boolean highlightFocused = false;
            for (int i = 0; i < lineRects.size(); i++) {
                Rect rect = lineRects.get(i);
                // Identity comparison: only a whole-line focus is the same object as a line rect,
                // so a character focus leaves every line black and is drawn separately below.
                if (rect == focusRect) {
                    paint.setColor(0xffff0000);
                    highlightFocused = true;
                } else {
                    paint.setColor(0xff000000);
                }
                paint.setStrokeWidth(5);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rect.left, rect.top - offsetY, rect.right, rect.bottom - offsetY, paint);
            }
            // Returns when the focus was already drawn as a line or there is none; otherwise the
            // character rect, or a focus set through setFocusRects, is drawn in red below.
            if (highlightFocused || focusRect == null) {
                return;
            }
        } else if (focusRect == null) {
            return;
        }
        paint.setColor(0xffff0000);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(focusRect.left, focusRect.top - offsetY, focusRect.right, focusRect.bottom - offsetY, paint);
    }

    /**
     * Fixed in the constructors from the status bar height; onDraw never shifts rects by less than
     * this.
     */
    private final int minTopOffset;

    private Paint paint = new Paint();
    /**
     * Created once at first draw from the screen size reported then.
     */
    private Rect screenRect;

    /**
     * Both key-down and key-up go to the dispatcher, which calls back onKeyTap or onKeyLongPress;
     * returning true keeps the key from other views.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.keyDispatcher.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * A long press on the right key starts continuous character reading; other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                speakNextChar();
                return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Back cancels, the arrow keys move by character or line, and center or enter use double-tap
     * detection. The first tap posts a 300 ms message that speaks the current character; a second
     * tap before it fires removes it and clicks the focus instead.
     */
    @Override
    public boolean onKeyTap(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancelOcr();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                boolean flag = handler.hasMessages(keyCode);
                handler.removeMessages(keyCode);
                if (flag) {
                    clickFocused();
                } else {
                    handler.sendEmptyMessageDelayed(keyCode, 300);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveChar(false);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveChar(true);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                switchLine(false);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                switchLine(true);
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        this.keyDispatcher.onKeyUp(keyCode, event);
        return true;
    }

    /**
     * Only an exact measure spec gives a size; for any other mode the view measures 0 by 0, so it
     * has to be laid out with exact dimensions.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = 0;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Runs recognition off the main thread: the bitmap is turned to grayscale, written as a JPEG
     * to the cache directory and sent to the OCR client, and the reply fills two parallel lists of
     * line texts and rects. onPostExecute installs them on the main thread.
     */
    private class OcrTask extends AsyncTask<Bitmap, Void, Boolean> {

        private List<String> texts = new ArrayList<>();
        private List<Rect> rects = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            Bitmap printedImg = params[0];
            Bitmap img2 = null;
            try {
                // If grayscale conversion throws, the original bitmap is used and img2 stays null.
                printedImg = ScreenshotUtil.toGrayscale(printedImg);
                img2 = printedImg;
            } catch (Exception ex) {
            }
            try {
                // The same cache file name is reused for every recognition, so each run overwrites
                // the previous image.
                File jpgFile = new File(MyAccessibilityService.instance.getCacheDir(), "ocr.jpeg");
                FileOutputStream bos = new FileOutputStream(jpgFile);
                printedImg.compress(Bitmap.CompressFormat.JPEG, 100, bos);// transfer bitmap to jpge picture
                bos.flush();
                bos.close();
                String output = OcrClient.general.recognize(jpgFile.getAbsolutePath());
                GeneralResponse result = JSON.parseObject(output, GeneralResponse.class);
                // Only the first image of the response is read; each field adds one text and one
                // rect at the same index, keeping the two lists aligned. A parse error or missing
                // image lands in the catch and the task reports false.
                List<Field> fields = result.getImages().get(0).getFields();
                for (Field field : fields) {
                    texts.add(field.getInferText());
                    rects.add(field.getRect());
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (img2 != null)
                    img2.recycle();
                printedImg.recycle();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean succeed) {

            if (succeed) {
                PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_success);
                lineRects = rects;
                lineTexts = texts;
                lineIndex = -1;
                charIndex = -1;
                totalLength = 0;
                for (String line : texts) {
                    totalLength += line.length();
                }
                invalidate();
            } else {
                PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_error);
                SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.text_recognition_fa));
                cancelOcr();
            }
        }
    }

    /**
     * Must reflect where this view sits on screen for the boxes drawn in onDraw to line up with
     * the screenshot's coordinates.
     */
    public void setViewTop(int top) {
        this.viewTop = top;
    }
}
