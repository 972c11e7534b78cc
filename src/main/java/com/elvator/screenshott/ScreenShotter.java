/*
 * Captures the screen, crops a node's bounds or a given rectangle from it, and feeds the bitmap
 * either to a screenshot listener or to an OcrTask whose text is reported by speech, sound,
 * vibration, an editor screen or the clipboard. Entry points store the target node or rectangle,
 * listeners, hint and tag in shared fields, then post captureRunnable on the accessibility service
 * handler. The runnable reaches captureAndCrop through scheduleCapture/DelayedCapture or
 * captureRect, and its callback's finally block clears the per-request fields. On API 30+ capture
 * uses the accessibility service's takeScreenshot; below that startScreenMirror must first mirror
 * the display into an ImageReader, or else requests are routed to ScreenShotActivity.
 */
package com.elvator.screenshott;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.elvator.ai.OcrRecordDatabase;
import com.elvator.ai.OcrType;
import com.elvator.common.AppUtil;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.LaunchHelper;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.bean.OcrResultListener;
import com.elvator.phoneapp.bean.ScreenShotterResultListener;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.iflytek.tts.TtsService.Tts;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 负责Dim屏，识图，等等针对截图的操作
 */
@SuppressLint("NewApi")
public class ScreenShotter {
    /**
     * Real size of the default display, including system bars; stays 0 below API 21 because the
     * constructor returns early.
     */
    private int screenWidth, screenHeight;

    // 系统默认的分辨率,也就是系统显示的分辨率
    private int metricsWidth, metricsHeight;

    /**
     * Display passed to takeScreenshot on API 30 and above.
     */
    private int displayId;

    /**
     * Lazily built singleton; release sets it back to null so the next getInstance measures the
     * display again.
     */
    private static ScreenShotter instance = null;

    /**
     * Mode of the latest startOcrWithListener call; captureRunnable and showOcrResult read it to
     * pick feedback sounds and the record category.
     */
    private static OcrType pictureMode;

    /**
     * Defaults to 100 and is lowered by the constructor to 36000 / screenWidth when that falls
     * between 1 and 99.
     */
    private static int maxStripCount = 100;


    /**
     * These three exist only after startScreenMirror; usesLegacyCapture checks mediaProjection to
     * decide whether mirroring is available.
     */
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    /**
     * Last full capture; cropScreen reuses it when a new capture fails or yields no frame.
     */
    private Bitmap screenBitmap;

    /**
     * Most recently posted DelayedCapture; scheduleCapture removes it before posting a new one, so
     * only the latest request runs.
     */
    private DelayedCapture pendingCapture;

    private OcrTask ocrTask = null;

    /**
     * True from scheduling until the bitmap callback finishes, so isOcrInProgress reports work
     * even before an OcrTask exists.
     */
    private boolean ocrPending = false;

    /**
     * Tag handed to OcrTask.setExtra and cleared after each capture.
     */
    private String ocrSourceTag;

    public static ScreenShotter getInstance() {
        if (instance == null) {
            instance = new ScreenShotter();
        }

        return instance;
    }

    @SuppressLint("WrongConstant")
    public ScreenShotter() {
        if (Build.VERSION.SDK_INT < 21)
            return;
        // 屏幕分辨率
        DisplayManager dm = (DisplayManager) PhoneApp.instance.getSystemService(Context.DISPLAY_SERVICE);

        Display defaultDisplay = dm.getDisplay(Display.DEFAULT_DISPLAY);
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        // Example: width 1080 gives 33 and width 720 gives 50, both stored; a width above 36000
        // gives 0 and the default 100 stays.
        int _maxStripCount = 36000 / screenWidth;
        if (_maxStripCount > 0 && _maxStripCount < 100) {
            maxStripCount = _maxStripCount;
        }
        // Size the system reports for apps, which can be smaller than the real size;
        // scheduleCapture compares node bounds against it to spot full-screen nodes.
        metricsWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        metricsHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        displayId = ((WindowManager) PhoneApp.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getDisplayId();
    }

    /**
     * Auto OCR defaults to enabled when the setting was never saved.
     */
    public static boolean isAutoOcrEnabled() {
        return Config.getInstance().GBool("auto_ocr_image_key", true);
    }

    /**
     * Frees the previous capture's pixels before the field is replaced.
     */
    private void recycleScreenBitmap() {
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap.recycle();
        }
    }

    /**
     * A null rect returns a full-size copy of the last capture; otherwise right and bottom are
     * clamped to the bitmap, which changes the caller's Rect. Example: rect (0,100,1200,2500) on a
     * 1080x2340 capture becomes (0,100,1080,2340) and yields a 1080x2240 crop. A negative origin,
     * an empty rect or a createBitmap exception gives null.
     */
    private Bitmap cropScreen(Rect focusRect) {
        if (screenBitmap == null)
            return null;
        try {
            Bitmap _screenBitmap = null;
            if (focusRect == null) {
                _screenBitmap = Bitmap.createBitmap(screenBitmap, 0, 0,
                        screenBitmap.getWidth(), screenBitmap.getHeight());
            } else {
                // 判断坐标是否符合要求,否则直接返回空
                if (focusRect.left < 0 || focusRect.top < 0
                        || focusRect.width() <= 0 || focusRect.height() <= 0) {
                    return null;
                }
                if (focusRect.right > screenBitmap.getWidth())
                    focusRect.right = screenBitmap.getWidth();
                if (focusRect.bottom > screenBitmap.getHeight())
                    focusRect.bottom = screenBitmap.getHeight();
                _screenBitmap = Bitmap.createBitmap(screenBitmap, focusRect.left, focusRect.top,
                        focusRect.width(), focusRect.height());
            }
            return _screenBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns an empty map unless auto OCR is on, Tts.Dm_c() is false and the node qualifies; a
     * qualifying node yields type DESCRIBING_PICTURE plus the node itself.
     */
    private static Map<String, Object> describeNode(AccessibilityNodeInfoCompat node, String text, boolean skipImageCheck) {
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        int width = rect.width();
        int height = rect.height();

        Map<String, Object> describeResult = new HashMap<String, Object>();
        if (!ScreenShotter.isAutoOcrEnabled() || Tts.Dm_c()) {
            return describeResult;
        }

        CharSequence className = node.getClassName();
        // A node qualifies when its text passes shouldSkipPackage or, unless skipImageCheck is
        // set, its class is ViewGroup, Image or ImageView.
        boolean ignoreHeight = (text != null && AccessibilityNodeHelper.shouldSkipPackage(text)) || (!skipImageCheck && className != null &&
                ("android.view.ViewGroup".equals(className.toString()) ||
                        "android.widget.Image".equals(className.toString()) ||
                        "android.widget.ImageView".equals(className.toString())));
        // Only nodes under 60 px in both dimensions are rejected: a 48x48 image is skipped, a
        // 48x120 one is kept.
        if (!ignoreHeight || (width < 60 && height < 60))
            return describeResult;
        describeResult.put("type", OcrType.DESCRIBING_PICTURE);
        describeResult.put("node", node);

        return describeResult;
    }

    /**
     * Node, listeners and texts travel to ScreenShotActivity through its static fields, since an
     * Intent cannot carry them. A null listener or empty hint leaves the earlier static value in
     * place, while info always overwrites the secondary text.
     */
    private static void launchScreenShot(Context context, AccessibilityNodeInfoCompat node,
                                         OcrResultListener resultListener, String info,
                                         ScreenShotterResultListener listener,
                                         String hint) {
        if (Build.VERSION.SDK_INT < 21)
            return;
        try {
            Intent intent = new Intent(context, ScreenShotActivity.class);
            // 节点通过静态变量传递给截图界面
            ScreenShotActivity.sNodeInfo = node;
            if (resultListener != null) {
                ScreenShotActivity.sOcrListener = resultListener;
            }
            if (listener != null) {
                ScreenShotActivity.sResultListener = listener;
            }
            if (!TextUtils.isEmpty(hint)) {
                ScreenShotActivity.sPrimaryText = hint;
            }
            ScreenShotActivity.sSecondaryText = info;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LaunchHelper.launchIntent(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty text plays only the error sound. In describing modes style 2 vibrates, 1 plays a
     * sound, 0 does both and any other value gives neither. Text is opened in ContentDetailEditor
     * when that setting is on and the mode is not visual describing; otherwise it is spoken.
     * FOCUS_DESCRIBING_PICTURE is recorded as 11, DESCRIBING_PICTURE is not recorded and other
     * modes are recorded as 0.
     */
    public static void showOcrResult(OcrType type, String originText, String hint) {
        if (!TextUtils.isEmpty(originText)) {
            if (pictureMode != null && pictureMode.isDescribingPicture()) {
                int tipStyle = Config.getInstance().GInt("ocrResultTipsStyleVibrateAndSound", 0);
                if (tipStyle == 2) {
                    MyAccessibilityService.instance.vibrate(50);
                } else if (tipStyle == 1) {
                    PhoneApp.getFeedbackController().playAuditory(R.id.recognize_success);
                } else if (tipStyle == 0) {
                    MyAccessibilityService.instance.vibrate(50);
                    PhoneApp.getFeedbackController().playAuditory(R.id.recognize_success);
                }
            } else {
                PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_success);
            }
            PhoneApp app = PhoneApp.instance;
            if (!(pictureMode != null && pictureMode.isVisualDescribing()) && Config.getInstance().GBool("ocrresult_display_key", false)) {
                Intent intent = new Intent(app, ContentDetailEditor.class);
                intent.putExtra("ContentDetail", originText);
                intent.putExtra("EnterString", "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LaunchHelper.launchIntent(app, intent);
            } else {
                String speakHint = MyAccessibilityService.instance.longHoverProcessor.getSpeakHint();
                // Parts are joined with full-width commas and empty parts are dropped: hint "A",
                // text "B" and speak hint "C" give "A，B，C"; without a hint it is "B，C".
                SpeakServiceForApp.speakWithOcrVoice(((Fusion.isEmpty(hint)) ? "" : hint + "，") + originText + ((Fusion.isEmpty(speakHint)) ? "" : "，" + speakHint), 2);
            }
            if (pictureMode == OcrType.FOCUS_DESCRIBING_PICTURE) {
                OcrRecordDatabase.getInstance().addRecord(11, originText);
            } else if (pictureMode != OcrType.DESCRIBING_PICTURE) {
                OcrRecordDatabase.getInstance().addRecord(0, originText);
            }
            if (Config.getInstance().GBool("ocrresult_to_clipboard_key", false)) {
                AppUtil.copyToClipboard(originText, app);
            }
        } else {
            PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_error);
        }
    }

    /**
     * 开始OCR
     */
    public static boolean startOcr(final AccessibilityNodeInfoCompat node, final OcrType mode) {
        // Same as startOcrWithHint with no hint, which in turn passes no screenshot listener.
        return startOcrWithHint(node, mode, null);
    }

    /**
     * Returns false only when the accessibility service is missing or the API is below 21;
     * otherwise it records the mode and either opens ScreenShotActivity when no mirror exists yet,
     * or schedules a forced capture of the node.
     */
    public static boolean startOcrWithListener(final AccessibilityNodeInfoCompat node,
                                               final OcrType mode, ScreenShotterResultListener listener,
                                               String hint) {
        if (MyAccessibilityService.instance == null || Build.VERSION.SDK_INT < 21) {
            return false;
        }
        pictureMode = mode;
        if (ScreenShotter.getInstance().usesLegacyCapture()) {
            // The activity receives its own copy, separate from the caller's node instance.
            AccessibilityNodeInfoCompat nodeCopy = AccessibilityNodeInfoCompat.obtain(node);
            launchScreenShot(MyAccessibilityService.instance, nodeCopy, null, null, listener, hint);
        } else {
            ScreenShotter.getInstance().startOcrForNodeTagged(node, true, null, null, listener, false, hint);
        }
        return true;
    }

    /**
     * 开启OCR
     */
    public static boolean startOcrWithHint(final AccessibilityNodeInfoCompat node, final OcrType mode, String hint) {
        return startOcrWithListener(node, mode, null, hint);
    }

    /**
     * Returns null for a null node, a null class name or a node that matches no rule; a match is
     * passed on to describeNode. The flag becomes describeNode's skipImageCheck, so true disables
     * its ViewGroup/Image/ImageView test.
     */
    public static Map<String, Object> describeEligibleNode(AccessibilityNodeInfoCompat node,
                                                           String text,
                                                           boolean allowImageClassTypes) {
        if (node == null)
            return null;

        CharSequence nodeClassName = node.getClassName();
        if (nodeClassName == null)
            return null;

        String classNameString = nodeClassName.toString();
        boolean hasButtonKeyword = classNameString.contains("Button");
        boolean hasImageKeyword = classNameString.contains("Image");
        boolean hasVkeyKeyword = classNameString.contains("View");

        // The localized "button" word in the text is checked only when the class name matched none
        // of the three keywords.
        if (!hasButtonKeyword && !hasImageKeyword && !hasVkeyKeyword && !Fusion.isEmpty(text)) {
            String buttonKeyword = PhoneApp.instance.getString(R.string.button);
            hasButtonKeyword = text.contains(buttonKeyword);
        }

        if (hasButtonKeyword || hasImageKeyword || hasVkeyKeyword || (text != null && AccessibilityNodeHelper.shouldSkipPackage(text)))
            return describeNode(node, text, allowImageClassTypes);

        return null;
    }

    /**
     * Cancels any running task without playing the cancel sound.
     */
    private void cancelOcrTask() {
        this.cancelOcr(false);
    }

    /**
     * Per-request state filled by startOcrForNodeTagged or scheduleOcrOnRect; the capture
     * callback's finally block clears the listeners, captureRect and tag, but sourceNode and
     * sourceHint persist until replaced.
     */
    private OcrResultListener ocrListener = null;
    private ScreenShotterResultListener screenShotListener = null;
    private String sourceHint;
    private AccessibilityNodeInfoCompat sourceNode;
    /**
     * Non-null selects a rectangle capture with ocrListener; null selects a capture of sourceNode
     * in pictureMode.
     */
    private Rect captureRect = null;
    /**
     * True while captureRunnable is posted but has not run; stopOcr uses it to know the screen
     * still needs undimming.
     */
    private boolean captureScheduled = false;
    private final Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            captureScheduled = false;
            if (Build.VERSION.SDK_INT < 21) {
                return;
            }
            // A new capture replaces any OcrTask still running.
            if (ocrTask != null && ocrTask.getStatus() != AsyncTask.Status.FINISHED) {
                cancelOcrTask();
            }

            // The start sound is skipped only for picture-describing modes.
            if (ScreenShotter.pictureMode == null || !ScreenShotter.pictureMode.isDescribingPicture()) {
                PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_starts);
            }

            // A screenshot listener, when present, takes the bitmap and no OCR runs; otherwise a
            // new OcrTask is built from the stored state. A null bitmap plays the error sound and
            // speaks a failure message.
            BitmapCallback bitmapCallback = bitmap -> {
                try {
                    if (bitmap != null) {
                        if (screenShotListener != null) {
                            screenShotListener.onResult(bitmap);
                            return;
                        }

                        cancelOcrTask();
                        ocrTask = new OcrTask();
                        ocrTask.setBitmap(bitmap);
                        // The task gets its own copy of the source node.
                        AccessibilityNodeInfoCompat sourceNodeInfo = sourceNode == null ? null : AccessibilityNodeInfoCompat.obtain(sourceNode);
                        ocrTask.setSourceNode(sourceNodeInfo);
                        ocrTask.setExtra(ocrSourceTag);
                        // Node captures carry the mode and hint into the task, while rectangle
                        // captures deliver text to ocrListener.
                        if (captureRect == null) {
                            ocrTask.setMode(pictureMode);
                            ocrTask.setResultText(sourceHint);
                        } else {
                            ocrTask.setResultListener(ocrListener);
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            ocrTask.execute();
                        } else {
                            // Each task runs on a freshly created cached thread pool.
                            ocrTask.executeOnExecutor(Executors.newCachedThreadPool());
                        }
                        ocrPending = false;
                    } else {
                        PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_error);
                        SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.failed_to_get_scree));
                    }
                } finally {
                    // Runs even after the early return for a screenshot listener, so the next
                    // request never inherits this one's listeners or rectangle.
                    ocrPending = false;
                    captureRect = null;
                    ocrListener = null;
                    screenShotListener = null;
                    ocrSourceTag = null;
                }
            };
            if (captureRect == null) {
                captureNode(sourceNode, bitmapCallback);
            } else {
                captureRect(captureRect, false, bitmapCallback);
            }
        }
    };

    /**
     * 开始指定区域的OCR，区域不是以Node为单位进行识别
     *
     * @param rect     要OCR的区域
     * @param listener 获得OCR文字结果的回调
     */
    public void scheduleOcrOnRect(Rect rect, final OcrResultListener listener,
                                  ScreenShotterResultListener screenShotterResultListener) {
        // Both rect and OCR listener are required; the screenshot listener may be null. When
        // dimming is on, the screen is brightened first and the capture waits 1000 ms instead of
        // 200 ms.
        if (rect == null || listener == null) {
            return;
        }
        boolean forcedDim = MyAccessibilityService.instance.isDimEnabled();
        if (forcedDim) {
            MyAccessibilityService.instance.setScreenBright(false);
        }
        captureRect = rect;
        ocrListener = listener;
        screenShotListener = screenShotterResultListener;

        ocrPending = true;
        captureScheduled = true;
        // Removing the runnable first keeps only the newest request pending.
        MyAccessibilityService.instance.handler.removeCallbacks(captureRunnable);
        MyAccessibilityService.instance.handler.postDelayed(captureRunnable, forcedDim ? 1000 : 200);
    }

    /**
     * Derived from screen width in the constructor.
     */
    public static int getMaxStripCount() {
        return maxStripCount;
    }

    /**
     * Receives the cropped bitmap or null; on API 30 and above it is called from an executor
     * thread.
     */
    public interface BitmapCallback {
        void onResult(Bitmap bitmap);
    }

    /**
     * @param toList 截图失败时是否直接返回空，而不使用上一次的截图
     */
    public void captureRect(Rect rect, boolean toList, final BitmapCallback bitmapCallback) {
        // Rectangle captures have no node to refocus and always undim the screen afterwards.
        captureAndCrop(null, rect, toList, bitmapCallback, true);
    }

    /**
     * detectOnly returns null when no fresh capture is obtained instead of cropping the previous
     * one. dim restores the screen brightness after capture, and node is refocused afterwards.
     */
    public void captureAndCrop(final AccessibilityNodeInfoCompat node, final Rect rect,
                               final boolean detectOnly, final BitmapCallback callback, final boolean dim) {
        if (Build.VERSION.SDK_INT >= 30) {
            // With the service inactive, no screenshot is attempted and the last capture is
            // cropped unless detectOnly.
            if (!MyAccessibilityService.isServiceActive()) {
                callback.onResult(detectOnly ? null : cropScreen(rect));
                return;
            }
            // Result callbacks run on a new cached thread pool, not on the handler thread.
            MyAccessibilityService.getInstance().takeScreenshot(displayId, Executors.newCachedThreadPool(),
                    new AccessibilityService.TakeScreenshotCallback() {
                        @Override
                        public void onSuccess(AccessibilityService.ScreenshotResult result) {
                            recycleScreenBitmap();
                            // wrapHardwareBuffer produces a hardware bitmap directly over the
                            // screenshot buffer.
                            screenBitmap = Bitmap.wrapHardwareBuffer(result.getHardwareBuffer(), result.getColorSpace());

                            Bitmap _screenBitmap = cropScreen(rect);
                            callback.onResult(_screenBitmap);
                            if (dim) {
                                MyAccessibilityService.instance.setScreenDimmed(false);
                            }
                            // node is the anchor scheduleCapture got from clearFocusedNode; it is
                            // null for rectangle captures.
                            AccessibilityNodeHelper.performFocusClick(node);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            Bitmap _screenBitmap = detectOnly ? null : cropScreen(rect);
                            callback.onResult(_screenBitmap);
                            if (dim) {
                                MyAccessibilityService.instance.setScreenDimmed(false);
                            }
                        }
                    });
            return;
        }

        Image image = null;
        try {
            // Returns null when the mirror has produced no new frame; the previous capture is then
            // cropped unless detectOnly.
            image = imageReader.acquireLatestImage();

            if (image != null) {
                recycleScreenBitmap();
                int height = image.getHeight();
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();

                // Width comes from the row stride, so padding bytes at the row ends become extra
                // columns; a 4352-byte stride with 4-byte pixels gives 1088 columns.
                screenBitmap = Bitmap.createBitmap(planes[0].getRowStride() / pixelStride, height, Bitmap.Config.ARGB_8888);
                screenBitmap.copyPixelsFromBuffer(buffer);

                // 统计图像上下两端全黑或全透明的行数，用于裁掉黑边
                buffer.rewind();
                int paddingTop = 0;
                // Counts bytes from the start until the first pixel word that is neither 0 nor
                // 0xFF000000.
                while (buffer.remaining() >= 4) {
                    int item = buffer.getInt();
                    if (item != 0 && item != 0xFF000000) {
                        break;
                    } else {
                        paddingTop += 4;
                    }
                }
                // Bytes become whole rows: 87040 bytes over a 1088-pixel width at 4 bytes each
                // gives 20 rows.
                paddingTop = paddingTop / screenBitmap.getWidth() / 4;
                int idx = buffer.capacity();
                int paddingBottom = 0;
                // Same scan from the end of the buffer backwards for the bottom edge.
                while (idx - 4 >= 0) {
                    int item = buffer.getInt(idx - 4);
                    if (item != 0 && item != 0xFF000000) {
                        break;
                    } else {
                        idx -= 4;
                    }
                }

                paddingBottom = buffer.capacity() - idx;
                paddingBottom = paddingBottom / screenBitmap.getWidth() / 4;
                // Each edge is capped at 100 rows and the smaller edge is cut from both top and
                // bottom. Example: top 20 and bottom 150 cut 20 rows from each end.
                paddingTop = Math.min(100, paddingTop);
                paddingBottom = Math.min(100, paddingBottom);
                int cropHeight = paddingTop;
                if (paddingBottom < paddingTop) {
                    cropHeight = paddingBottom;
                }
                if (cropHeight > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(screenBitmap, 0,
                            cropHeight, screenBitmap.getWidth(), height - cropHeight * 2);
                    recycleScreenBitmap();
                    screenBitmap = bitmap;
                }
            } else {
                if (detectOnly) {
                    callback.onResult(null);
                    return;
                }
            }

            // Also reached when no frame arrived and detectOnly is false, so the crop comes from
            // the previous capture.
            Bitmap bitmap = cropScreen(rect);
            callback.onResult(bitmap);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finally also runs after the normal returns, so the image is closed, the screen
            // undimmed and the node refocused only after the callback has run.
            if (image != null) {
                image.close();
            }
            if (dim) {
                MyAccessibilityService.instance.setScreenDimmed(false);
            }
            AccessibilityNodeHelper.performFocusClick(node);
        }
        // Reached only after an exception, so the callback still gets an answer.
        callback.onResult(null);
    }

    /**
     * Node captures always undim the screen afterwards.
     */
    public void captureNode(AccessibilityNodeInfoCompat node, final BitmapCallback callback) {
        scheduleCapture(node, callback, true);
    }

    /**
     * A null node leaves rect null, so the whole screen is captured. The capture runs 60 ms later
     * and replaces any capture still pending.
     */
    public void scheduleCapture(AccessibilityNodeInfoCompat node, final BitmapCallback callback, final boolean dim) {
        Rect rect = null;
        AccessibilityNodeInfoCompat anchor = null;
        if (node != null) {
            rect = new Rect();
            node.getBoundsInScreen(rect);
            // A full-width node at least 90% of the screen tall starts below the status bar.
            // Example: metrics 1080x2280 and a 1080x2200 node (over 2052) with a 63 px status bar
            // gets top raised by 63.
            if (rect.height() >= metricsHeight * 0.9 && rect.width() == metricsWidth && MyAccessibilityService.instance != null) {
                Resources res = MyAccessibilityService.instance.getResources();
                int heightId = res.getIdentifier("status_bar_height", "dimen", "android");
                if (heightId > 0) {
                    int statusBarHeight = res.getDimensionPixelSize(heightId);
                    rect.top += statusBarHeight;
                }
            }
            // The cleared focus node is kept as anchor so captureAndCrop can refocus it after the
            // capture.
            anchor = AccessibilityNodeHelper.clearFocusedNode();
        }
        if (rect != null) {
            rect.right = Math.min(getScreenWidth(), rect.right);
            // Clamped to the mirror's dimensions: width and screen height plus 200.
            rect.bottom = Math.min(getMaxCaptureHeight(), rect.bottom);
        }

        if (pendingCapture != null) {
            MyAccessibilityService.instance.handler.removeCallbacks(pendingCapture);
        }
        pendingCapture = new DelayedCapture(anchor, rect, callback, dim);
        MyAccessibilityService.instance.handler.postDelayed(pendingCapture, 60);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void startOcrForNode(AccessibilityNodeInfoCompat node, boolean force,
                                OcrResultListener listener, String hint,
                                ScreenShotterResultListener screenShotterResultListener, boolean allowMultiline) {
        startOcrForNodeTagged(node, force, listener, hint, screenShotterResultListener, allowMultiline, null);
    }

    /**
     * A null node is ignored, and without force the auto-OCR setting must be on. Any running OCR
     * is cancelled and a copy of the node becomes sourceNode. The capture is posted after 20 ms,
     * or 1000 ms when the screen had to be brightened from dimming.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void startOcrForNodeTagged(AccessibilityNodeInfoCompat node, boolean force,
                                      OcrResultListener listener, String hint,
                                      ScreenShotterResultListener screenShotterResultListener,
                                      boolean allowMultiline, String extra) {
        if (node == null) {
            return;
        }
        if (!force) {
            if (!isAutoOcrEnabled()) {
                return;
            }
        }
        if (isOcrInProgress()) {
            cancelOcrTask();
        }
        boolean forcedDim = MyAccessibilityService.instance.isDimEnabled();
        if (forcedDim) {
            MyAccessibilityService.instance.setScreenBright(false);
        }

        AccessibilityNodeInfoCompat nodeCopy = AccessibilityNodeInfoCompat.obtain(node);
        com.googlecode.eyesfree.utils.d_2.a(new AccessibilityNodeInfoCompat[]{sourceNode});
        sourceNode = nodeCopy;
        ocrListener = listener;
        screenShotListener = screenShotterResultListener;
        sourceHint = hint;
        ocrPending = true;
        ocrSourceTag = extra;
        captureScheduled = true;
        MyAccessibilityService.instance.handler.removeCallbacks(captureRunnable);
        MyAccessibilityService.instance.handler.postDelayed(captureRunnable, forcedDim ? 1000 : 20);
    }

    /**
     * 返回是否需要先获取MediaProjection才能截图
     */
    public boolean usesLegacyCapture() {
        return Build.VERSION.SDK_INT < 30 && mediaProjection == null;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * The 200 extra rows size the ImageReader and virtual display and bound capture rectangles.
     */
    public int getMaxCaptureHeight() {
        return screenHeight + 200;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    @SuppressLint("WrongConstant")
    public void startScreenMirror(Context context, Intent manualResultData) {
        mediaProjection = ((MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(-1, manualResultData);

        imageReader = ImageReader.newInstance(getScreenWidth(), getMaxCaptureHeight(), PixelFormat.RGBA_8888, 1);
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                getScreenWidth(), getMaxCaptureHeight(), Resources.getSystem().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
    }

    /**
     * Mirror resources are released only when a projection was created; clearing the singleton
     * makes the next getInstance start over.
     */
    public void release() {
        if (mediaProjection != null) {
            imageReader.close();
            mediaProjection.stop();
            virtualDisplay.release();
        }
        recycleScreenBitmap();
        ScreenShotter.instance = null;
    }

    /**
     * Returns true only when an unfinished task was cancelled; the cancel sound plays only if
     * notify is also true.
     */
    public boolean cancelOcr(boolean notify) {
        boolean cancelled = false;
        if (ocrTask != null && ocrTask.getStatus() != AsyncTask.Status.FINISHED) {
            ocrTask.cancel(true);
            ocrTask = null;
            cancelled = true;
        }
        if (notify && cancelled) {
            PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_cancel);
        }
        return cancelled;
    }

    /**
     * If the capture had not run yet, nothing else will undim the screen, so this does it. A
     * running task is then cancelled.
     */
    public void stopOcr() {
        MyAccessibilityService.instance.handler.removeCallbacks(captureRunnable);
        if (captureScheduled) {
            captureScheduled = false;
            MyAccessibilityService.instance.setScreenDimmed(false);
        }
        if (!isOcrInProgress()) {
            return;
        }
        if (ocrTask == null)
            return;

        ocrTask.cancel(true);
    }

    public boolean isOcrInProgress() {
        // && binds tighter than ||: a pending request, or an existing task that has not finished.
        return ocrPending || ocrTask != null && ocrTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Each call posts its own lambda with no removal, so repeated calls all run, unlike
     * scheduleOcrOnRect. Delay and brightening match scheduleOcrOnRect.
     */
    public void captureRectDelayed(final Rect rect, final BitmapCallback callback) {
        if (rect == null || callback == null) {
            return;
        }
        boolean forcedDim = MyAccessibilityService.instance.isDimEnabled();
        if (forcedDim) {
            MyAccessibilityService.instance.setScreenBright(false);
        }
        MyAccessibilityService.instance.handler.postDelayed(() -> {
            if (Build.VERSION.SDK_INT < 21)
                return;
            captureRect(rect, false, callback);
        }, forcedDim ? 1000 : 200);
    }

    /**
     * One deferred captureAndCrop call with fixed arguments; perform is passed as dim, and
     * detectOnly is always false.
     */
    class DelayedCapture implements Runnable {
        private final AccessibilityNodeInfoCompat node;
        private final BitmapCallback callback;
        private final boolean perform;
        private final Rect cropRect;

        public DelayedCapture(AccessibilityNodeInfoCompat node, Rect cropRect, BitmapCallback callback, boolean perform) {
            this.node = node;
            this.callback = callback;
            this.perform = perform;
            this.cropRect = cropRect;
        }

        @Override
        public void run() {
            captureAndCrop(node, cropRect, false, callback, perform);
        }
    }
}
