/*
 * Runs one screen-text recognition pass for a click-guide function and turns the result into
 * navigable items. startRecognition records this object as the static instance and asks
 * ScreenShotter for a capture whose kind depends on the function; the bitmap then arrives in
 * onBitmapCaptured, which starts an OcrTask. The task writes a grayscale JPEG to the cache, sends
 * it to OcrClient.general and collects each field's text and rectangle, then on the main thread
 * puts them into reading order and hands them to NavOverlay. The static instance and ocrTask let
 * cancelRecognition stop whichever pass is running, and reset clears both and recycles the
 * captured bitmap.
 */
package com.elvator.screenshott;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.view.accessibility.AccessibilityWindowInfo;

import com.alibaba.fastjson.JSON;
import com.elvator.ai.naver.bean.Field;
import com.elvator.ai.naver.bean.GeneralResponse;
import com.elvator.ai.naver.bean.Image;
import com.elvator.ai.ocr.OcrClient;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class ScreenWordsClicker implements NavOverlay.NavListener {
    /**
     * Set in startRecognition and cleared in reset; cancelRecognition reaches the running pass
     * only through it.
     */
    private static ScreenWordsClicker instance;
    private final STFuntions function;
    /**
     * Static, so a new clicker sees an earlier clicker's unfinished task; a non-null task that is
     * not FINISHED means recognition is in progress.
     */
    private static OcrTask ocrTask;
    private Bitmap bitmap;
    /**
     * Built in startRecognition and passed to NavOverlay together with the items.
     */
    private Rect screenRect;
    /**
     * Capture region for FOCUS_CHARATER_CLICK_GUIDE; OCR rectangles come back relative to it and
     * are shifted by its left and top before display.
     */
    private Rect focusRect;
    private final int statusBarHeight;

    public ScreenWordsClicker(MyAccessibilityService myAccessibilityService, STFuntions function, Rect rect) {
        this.function = function;
        this.focusRect = rect;
        // Falls back to 60 pixels when the platform dimension resource is not found.
        statusBarHeight = ScreenshotUtil.getStatusBarHeight(myAccessibilityService.getResources(), 60);
    }

    /**
     * Skips a null or already recycled bitmap, so reset can run more than once.
     */
    private void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void onBitmapCaptured(Bitmap bitmap) {
        // While a previous task is pending or running, the new capture is discarded and the user
        // is told recognition is under way, so only one OCR request is in flight.
        if (ocrTask != null && ocrTask.getStatus() != AsyncTask.Status.FINISHED) {
            if (bitmap != null) {
                bitmap.recycle();
            }

            SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.identifying_please));
            return;
        }

        if (bitmap != null) {

            this.bitmap = bitmap;

            int height = bitmap.getHeight();

            try {
                int screenHeight = ScreenShotter.getInstance().getScreenHeight();
                int statusHeight = 0;
                // Looks for a system window that reaches the screen bottom and is shorter than 15%
                // of the screen, e.g. under 300 pixels on a 2000-pixel screen, and takes its top;
                // errors while reading windows are ignored.
                for (AccessibilityWindowInfo window : MyAccessibilityService.instance.getWindows()) {
                    if (window.getType() == AccessibilityWindowInfo.TYPE_SYSTEM) {
                        Rect bounds = new Rect();
                        window.getBoundsInScreen(bounds);
                        if (bounds.bottom == screenHeight && bounds.height() < screenHeight * 0.15f) {
                            statusHeight = bounds.top;
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_starts);

            ocrTask = new OcrTask();
            if (Build.VERSION.SDK_INT >= 14) {
                // Runs the task on a new cached thread pool rather than the default serial
                // executor; plain execute is used below API 14.
                ocrTask.executeOnExecutor(Executors.newCachedThreadPool(), bitmap);
            } else {
                ocrTask.execute(bitmap);
            }
        } else {
            PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_error);
            SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.screen_capture_fail));
            // Clears the static state so the next startRecognition is not rejected as busy.
            reset();
        }
    }

    /**
     * doInBackground fills texts and rects in step, so index i of both lists describes the same
     * field, and onPostExecute reads them on the main thread.
     */
    public class OcrTask extends AsyncTask<Bitmap, Void, Boolean> {
        private List<String> texts = new ArrayList<>();
        private List<Rect> rects = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            Bitmap src = bitmaps[0];
            Bitmap gray_4444 = null;
            try {
                // If conversion throws, src stays the captured bitmap and gray_4444 stays null, so
                // finally recycles nothing.
                src = ScreenshotUtil.toGrayscale(src);
                gray_4444 = src;
            } catch (Exception ignored) {
            }
            try {
                File imageFile = new File(MyAccessibilityService.instance.getCacheDir(), "ocr.jpeg");
                FileOutputStream fos = new FileOutputStream(imageFile);
                src.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

                // Only the first image of the response is read; a parse error, missing image or
                // null field list throws and ends in a false result.
                GeneralResponse response = JSON.parseObject(OcrClient.general.recognize(imageFile.getAbsolutePath()), GeneralResponse.class);
                List<Field> fields = ((Image) response.getImages().get(0)).getFields();
                for (Field field : fields) {
                    texts.add(field.getInferText());
                    rects.add(field.getRect());
                }
                // True means the request succeeded even when no fields came back; emptiness is
                // checked in onPostExecute.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // only the grayscale copy belongs to this task; the captured bitmap is recycled in reset()
                if (gray_4444 != null) {
                    gray_4444.recycle();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (!aBoolean || Fusion.isEmpty(texts)
                    || (function != STFuntions.FULL_SCREEN_WORDS_CLICK_GUIDE
                    && function != STFuntions.CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE
                    && function != STFuntions.FOCUS_CHARATER_CLICK_GUIDE)
            ) {
                // The spoken message separates a failed request (network) from a successful one
                // with nothing usable (no click location).
                if (aBoolean) {
                    PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_error);
                    SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.click_location_not));
                } else {
                    PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_error);
                    SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.network_connection));
                }
                reset();
                return;
            }

            ArrayList<String> sortedTexts = new ArrayList<>();
            ArrayList<Rect> sortedRects = new ArrayList<>();
            for (int i = 0; i < texts.size(); i++) {
                String text = texts.get(i);
                Rect rect = rects.get(i);
                // Only full-screen captures include the status bar, so only there are fields
                // ending at or above statusBarHeight dropped.
                if (function == STFuntions.FULL_SCREEN_WORDS_CLICK_GUIDE && rect.bottom <= statusBarHeight) {
                    continue;
                }

                // insert after the last entry that comes before this one in reading order
                int j;
                boolean offsetFound = false;
                for (j = sortedRects.size() - 1; j >= 0; j--) {
                    Rect prevRect = sortedRects.get(j);
                    // An earlier entry precedes this one if its bottom is above this rect's
                    // vertical centre or its left is left of its horizontal centre. Example: entry
                    // with bottom 100, left 300 and new rect centred at (200, 150): 100 < 150, so
                    // it goes after it; centred at (200, 50): neither holds, so it goes to index
                    // 0.
                    if (prevRect.bottom < rect.centerY() || prevRect.left < rect.centerX()) {
                        offsetFound = true;
                        break;
                    }
                }
                if (offsetFound) {
                    sortedTexts.add(j + 1, text);
                    sortedRects.add(j + 1, rect);
                } else {
                    sortedTexts.add(0, text);
                    sortedRects.add(0, rect);
                }
            }

            // Can happen when every field lay within the status bar.
            if (sortedRects.isEmpty()) {
                PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_error);
                SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.click_location_not));
                reset();
                return;
            }

            NavOverlay.closeNav();

            if (function == STFuntions.FOCUS_CHARATER_CLICK_GUIDE) {
                for (Rect rect : sortedRects) {
                    // Shifts the response's Rect objects in place from capture-relative to screen
                    // coordinates, e.g. left 10 in a focus rect starting at 200 becomes 210.
                    rect.offset(focusRect.left, focusRect.top);
                }
            }

            PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_success);
            // The last argument is true only for the continuous mode.
            NavOverlay.showNavItems(sortedRects, sortedTexts, screenRect, function == STFuntions.CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE);
        }
    }

    /**
     * Returns true only when a task was pending or running; it then plays the cancel sound and
     * resets through the static instance.
     */
    public static boolean cancelRecognition() {
        if (ocrTask != null && ocrTask.getStatus() != AsyncTask.Status.FINISHED) {
            PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_cancel);
            if (instance != null) {
                instance.reset();
            }
            return true;
        }

        return false;
    }

    /**
     * Every step checks for null or a finished state, so repeated calls do nothing further.
     */
    private void reset() {
        NavOverlay.closeNav();

        if (ocrTask != null && ocrTask.getStatus() != AsyncTask.Status.FINISHED) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, and its captured
            // bitmap is recycled just below.
            ocrTask.cancel(true);
        }

        ocrTask = null;
        instance = null;
        recycleBitmap();
    }

    @Override
    public void onNavHidden(boolean pressMenu) {
        // False means the overlay was dismissed without the menu, so the cancellation is spoken;
        // either way the pass ends.
        if (!pressMenu) {
            SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.cancel));
        }
        reset();
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    /**
     * Call once after construction; focus mode captures focusRect, the two screen modes use
     * scheduleCapture with true or false, and any other function starts no capture.
     */
    public void startRecognition() {
        instance = this;
        screenRect = new Rect(0, 0, ScreenShotter.getInstance().getScreenWidth(), ScreenShotter.getInstance().getMaxCaptureHeight());

        switch (function) {
            case FOCUS_CHARATER_CLICK_GUIDE:
                ScreenShotter.getInstance().captureRect(focusRect, false, this::onBitmapCaptured);
                break;
            case FULL_SCREEN_WORDS_CLICK_GUIDE:
                ScreenShotter.getInstance().scheduleCapture(null, this::onBitmapCaptured, true);
                break;
            case CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE:
                ScreenShotter.getInstance().scheduleCapture(null, this::onBitmapCaptured, false);
                break;
        }
    }

}
