/*
 * Callers set the static fields and then start this activity. onCreate runs the waiting work at
 * once when ScreenShotter does not use legacy capture; otherwise it asks MediaProjectionManager
 * for the user's consent. onActivityResult then starts the mirror, finishes, and runs the work
 * half a second later. runPending runs at most one job, with sharing first, then the
 * ScreenWordsClicker, then the node. clearPending empties every field on both the run and the
 * refusal path, so a later start never sees old work.
 */
package com.elvator.screenshott;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.bean.OcrResultListener;
import com.elvator.phoneapp.bean.ScreenShotterResultListener;
import com.elvator.phoneapp.kc.R;

/**
 * Transparent screen that gets the user's consent to capture the screen where the accessibility
 * screenshot is not available (below Android 11), starts the screen mirror, and then runs the
 * work that was waiting for it: a screenshot to share (extra "screenShotAndShare"), the word
 * recognition of a ScreenWordsClicker (sProgressController), or the recognition of the node in
 * sNodeInfo. The waiting work is handed over in the static fields and cleared once it has run.
 */
public class ScreenShotActivity extends Activity {
    /**
     * Lets onActivityResult ignore results that do not belong to the capture-consent request.
     */
    private static final int REQUEST_CAPTURE = 1;

    public static AccessibilityNodeInfoCompat sNodeInfo;
    public static OcrResultListener sOcrListener;
    public static ScreenShotterResultListener sResultListener;
    public static String sPrimaryText;
    public static String sSecondaryText;
    public static ScreenWordsClicker sProgressController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without legacy capture no consent is needed, so the work runs immediately and the screen
        // closes without showing the system dialog.
        if (!ScreenShotter.getInstance().usesLegacyCapture()) {
            runPending(getIntent().getBooleanExtra("screenShotAndShare", false));
            finish();
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The system consent dialog answers through onActivityResult with this request code.
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            ScreenShotter.getInstance().startScreenMirror(this, data);
            // Read into a final local so that the delayed lambda does not depend on the finished
            // activity.
            final boolean share = getIntent().getBooleanExtra("screenShotAndShare", false);
            finish();
            // The mirror needs a moment for its first frame, and this screen must be gone from it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> runPending(share), 500);
        } else {
            // Covers a refused dialog and a missing result: an error sound and message are played,
            // and the waiting work is dropped so it never runs later.
            PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_error);
            SpeakServiceForApp.speakNow(getString(R.string.failed_to_get_scree));
            clearPending();
            finish();
        }
    }

    private static void runPending(boolean share) {
        if (share) {
            // Sharing runs even when other pending fields are set, and clearPending still discards
            // them afterwards.
            ScreenshotUtil.saveAndShare(PhoneApp.instance);
        } else if (sProgressController != null) {
            sProgressController.startRecognition();
        } else if (sNodeInfo != null) {
            ScreenShotter.getInstance().startOcrForNodeTagged(sNodeInfo, true, sOcrListener, sSecondaryText,
                    sResultListener, false, sPrimaryText);
        }
        clearPending();
    }

    private static void clearPending() {
        if (sNodeInfo != null) {
            // The handed-over node is recycled here, so once set, the field owns it and callers
            // should not recycle their own reference.
            sNodeInfo.recycle();
        }
        sNodeInfo = null;
        sOcrListener = null;
        sResultListener = null;
        sPrimaryText = null;
        sSecondaryText = null;
        sProgressController = null;
    }
}
