/*
 * Opens an image talk screen in one of two ways: with a type and column id from start(), or with
 * an image Uri passed as intent data. In the Uri case, the image is decoded at reduced size
 * through decodeSampledBitmap and calculateInSampleSize. The bitmap is kept in a field so that
 * onDestroy can recycle it, and onDestroy also clears ImageShowActivity.sharedBitmap.
 */
package com.elvator.settings.subsettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.screenshott.ImageShowActivity;
import com.elvator.support.ui.CommonListActivity;

import java.io.IOException;
import java.io.InputStream;

public class ImageDetailRecognitionActivity extends CommonListActivity {

    private Bitmap bitmap = null;
    /**
     * Returns a power of two. It divides half of each dimension by the current value and doubles
     * that value only while both results still reach the target. Example: an image 1920 high by
     * 1080 wide, against a target of 800 high by 480 wide, gives halves of 960 and 540. At 1 both
     * pass, so the value becomes 2; at 2, 960/2 = 480 is below 800, so the result is 2 and the
     * image decodes to 960 by 540. An image within the target in both dimensions gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            while ((heightRatio / inSampleSize) >= reqHeight
                    && (widthRatio / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static Bitmap decodeSampledBitmap(Context context, Uri uri) throws IOException {
        // 第一次解析，将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is opened twice because the bounds pass reads through it; the second decode
        // needs a fresh stream from the start.
        InputStream is = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        is = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();

        return bitmap;
    }

    public static void start(Context context, int type, int columnId, boolean newTask) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        // The key is spelled "columId" to match what onCreate reads.
        intent.putExtra("columId", columnId);
        if (newTask) {
            // CLEAR_TASK is honoured only together with NEW_TASK; the pair makes this activity the
            // only one in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.setClass(context, ImageDetailRecognitionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int type = getIntent().getIntExtra("type", 0);
        super.onCreate(savedInstanceState);

        int columId = getIntent().getIntExtra("columId", 0);
        Uri uri = getIntent().getData();
        // Without image data, the fragment works from the type and column id, both of which
        // default to 0 when absent.
        if (uri == null) {
            enter(new ImageTalkFragment(this, type, columId));
        } else {
            try {
                bitmap = decodeSampledBitmap(this, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A decode exception also leaves bitmap null, so both kinds of failure end here with a
            // spoken message and an immediate finish.
            if (bitmap == null) {
                SpeakServiceForApp.speakNowToEnd("图片解析出错");
                finish();
                return;
            }
            enter(new ImageTalkFragment(this, bitmap));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared bitmap reference is cleared and this activity's own decoded bitmap is
        // recycled, which frees its pixel memory once the screen closes.
        ImageShowActivity.sharedBitmap = null;
        if (bitmap != null) {
            try {
                bitmap.recycle();
            } catch (Exception e) {
            }
        }
    }
}
