/*
 * Shows a progress dialog while an AsyncTask processes a captured bitmap, then dismisses it and
 * passes a result code and text to the OcrCallback. start builds the dialog, shows it and launches
 * the task in one call. Cancelling asks for confirmation: confirming cancels the task and calls
 * onCancel, and declining shows the dialog again. For picture description the bitmap is uploaded
 * as a multipart JPEG and the JSON "result" field is unescaped, and touches or key releases repeat
 * the spoken message.
 */
package com.elvator.dmvoice.ocr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.common.ConfigManager;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.net.IRC;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片识别进度Dialog
 */

public class RecognizeDialog extends ProgressDialog implements IRC,
        DialogInterface.OnCancelListener {
    private final Activity activity;
    /**
     * An AsyncTask executes only once, so each dialog runs a single recognition.
     */
    private final RecognizeTask task = new RecognizeTask();
    /**
     * Spoken on every touch and key release; it holds the progress message given to the
     * constructor.
     */
    protected String resultText;
    private ConfirmDialog confirmDialog;
    private OcrCallback callback;

    public RecognizeDialog(Activity context, String title, String message) {
        super(context);
        this.activity = context;
        this.resultText = message;
        setTitle(title);
        setMessage(message);
        setOnCancelListener(this);
    }

    /**
     * The callback must be non-null, because onPostExecute calls it directly.
     */
    public static RecognizeDialog start(Activity context, Bitmap bitmap, STFuntions function,
                                        OcrCallback callback) {
        RecognizeDialog dialog = new RecognizeDialog(context, null, "正在识别，请稍后！");
        dialog.callback = callback;
        dialog.startRecognition(bitmap, function);
        Fusion.syncTTS("正在识别，请稍后！");
        return dialog;
    }

    public static String unescapeUnicode(String string) {
        Matcher m = Pattern.compile("(\\\\u(\\p{XDigit}{4}))").matcher(string);
        while (m.find()) {
            char ch = (char) Integer.parseInt(m.group(2), 16); //转成字符
            string = string.replace(m.group(1), ch + "");
        }
        return string;
    }

    /**
     * 关闭确认框和当前进度框
     */
    private void dismissAll() {
        // Also closes the confirmation box, so a result that arrives while it is open does not
        // leave it showing.
        if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.cancel();
        this.dismiss();
    }

    /**
     * 启动异步任务，执行OCR操作
     *
     * @param bitmap 图片对象
     */
    private void startRecognition(Bitmap bitmap, STFuntions function) {
        // The dialog is shown before execute, so it is visible for the whole background run.
        super.show();
        task.setBitmap(bitmap);
        task.setFunction(function);
        task.execute();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        speakText();
        return super.dispatchTouchEvent(ev);
    }

    private void speakText() {
        if (resultText != null) {
            ConfigManager.getInstance().speak(resultText);
        }
    }

    /**
     * Runs after back or an outside touch has already dismissed this dialog, which is why
     * declining shows it again. A cancelled AsyncTask skips onPostExecute, so the callback
     * receives only onCancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        confirmDialog = new ConfirmDialog(activity, "确定要取消本次识别吗？");
        confirmDialog.setOnResultListener(new FullScreenDialog.onResultListener() {
            @Override
            public void onResult(boolean result) {
                if (!result) {
                    RecognizeDialog.this.show();
                } else {
                    task.cancel(true);
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            }
        });
        confirmDialog.show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        speakText();
        return super.onKeyUp(keyCode, event);
    }

    private class RecognizeTask extends AsyncTask<Void, Void, Integer> {
        private Bitmap bitmap;
        private STFuntions function;

        /**
         * Stays null unless the picture-description request returns a non-empty "result". Other
         * functions therefore report 200 with null text, which CameraController treats as an empty
         * result.
         */
        private String result;
        /**
         * 释放Bitmap对象
         */
        private void recycleBitmap() {
            // Recycles whatever the field holds at call time: the original after grayscale
            // conversion, and the final bitmap in finally.
            if (!bitmap.isRecycled()) bitmap.recycle();
        }

        private File saveToFile(Bitmap bitmap) throws IOException {
            // Uses a fixed cache file name, so each upload overwrites the previous file.
            File file = new File(getContext().getCacheDir(), "ocr.jpeg");
            FileOutputStream fos = new FileOutputStream(file);
            // The JPEG quality comes from OCRCameraActivity.getZoomStep(), and compress expects a
            // value from 0 to 100.
            int quality = OCRCameraActivity.getZoomStep();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
            return file;
        }

        private Bitmap toGrayscale(Bitmap bmpOriginal) {
            int width, height;
            height = bmpOriginal.getHeight();
            width = bmpOriginal.getWidth();

            Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(bmpGrayscale);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 turns the colour filter into a grayscale conversion when the original
            // is drawn.
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            c.drawBitmap(bmpOriginal, 0, 0, paint);
            return bmpGrayscale;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Only focus OCR and full-screen OCR use grayscale, and the colour original is
            // recycled straight away.
            if (function == STFuntions.FOCUS_OCR || function == STFuntions.FULL_SCREEN_OCR) {
                Bitmap gray = toGrayscale(bitmap);
                recycleBitmap();
                bitmap = gray;
            }
            try {
                // Only picture description makes a network request; every other function falls
                // through to 200.
                if (function == STFuntions.DESCRIBING_PICTURE) {
                    File file = saveToFile(bitmap);
                    OkHttpClient client = new OkHttpClient();
                    String fileExt = file.getName().substring(file.getName().lastIndexOf("."));
                    RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
                    MultipartBuilder builder = new MultipartBuilder();
                    builder.type(MediaType.parse("multipart/form-data"));
                    builder.addFormDataPart("file", "temp" + fileExt, fileBody);
                    RequestBody requestBody = builder.build();
                    Request.Builder request = new Request.Builder();
                    // The server base comes from a system property with a default, and
                    // "attachwithocr" is appended to it.
                    request.url(System.getProperty("com.elvator.attachocr.server", "http://203.0.113.10/") + "attachwithocr");
                    request.post(requestBody);
                    Response response = client.newCall(request.build()).execute();
                    // A non-success HTTP status leaves result null but still returns 200.
                    if (response.isSuccessful()) {
                        String responseJson = Objects.requireNonNull(response.body()).string();
                        if (!Fusion.isEmpty(responseJson)) {
                            JSONObject jo = JSON.parseObject(responseJson);
                            String text = jo.getString("result");
                            if (!Fusion.isEmpty(text)) {
                                result = unescapeUnicode(text);
                            }
                        }
                    }
                }
                return 200;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            } finally {
                // Runs on every path, so the bitmap is recycled whether the upload succeeded or
                // failed.
                recycleBitmap();
            }
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setFunction(STFuntions function) {
            this.function = function;
        }

        @Override
        protected void onPostExecute(Integer result) {
            dismissAll();
            callback.onRecognized(result, this.result);
        }
    }
}
