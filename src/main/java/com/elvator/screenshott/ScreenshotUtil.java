/*
 * Static screenshot helpers: a status-bar height lookup, the grayscale conversion used before OCR,
 * and a capture, save and share flow. saveAndShare captures through ScreenShotter, writes a JPEG
 * either to the app cache or to a timestamped file in an external folder, offers it through a
 * FileProvider URI in a chooser, and for external files only calls scanPath, which passes one path
 * or a directory's files to scanMedia.
 */
package com.elvator.screenshott;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.LaunchHelper;
import com.elvator.phoneapp.kc.R;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotUtil {

    public static int getStatusBarHeight(Resources resources, int defaultValue) {
        int statusBarHeight = defaultValue;
        // Looks the dimension up by name; an id of 0 means not found and defaultValue is returned.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Draws the original onto a new same-size ARGB_4444 bitmap through a saturation-0 color
     * matrix, turning every pixel grey; the original is untouched and the caller must recycle the
     * result.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    public static void saveAndShare(Context context) {
        // All work happens in the capture callback; any exception, such as a null bitmap or failed
        // write, is only printed and nothing is shared.
        ScreenShotter.getInstance().captureNode(null, srcBitmap -> {
            boolean external = false;
            try {
                String screenShootPath;
                // On Android 11 and later without all-files access the shot goes to the private
                // cache and is overwritten each time; otherwise it gets a name with the current
                // milliseconds in the external folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    screenShootPath = new File(context.getCacheDir(), "screenshot.jpeg").getAbsolutePath();
                } else {
                    screenShootPath = CommonUtils.getRootPath(context) + context.getString(R.string.elvator_screensh);
                    File screenShootPathFile = new File(screenShootPath);
                    if (!screenShootPathFile.exists()) {
                        screenShootPathFile.mkdirs();
                    }
                    // The name is appended directly to the folder string, so the file lands inside
                    // that folder only if the string ends with a separator.
                    screenShootPath += "screenshot" + System.currentTimeMillis() + ".jpeg";
                    external = true;
                }

                FileOutputStream fileOutputStream = new FileOutputStream(screenShootPath);
                srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();

                File screenShootFile = new File(screenShootPath);
                // The authority must match the app's declared FileProvider, and FileProvider
                // throws if the file lies outside its configured paths.
                Uri phoneFileUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", screenShootFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, phoneFileUri);
                Intent intent = Intent.createChooser(shareIntent, context.getString(R.string.screen_capture_file));
                // Needed when starting an activity from a non-Activity context; such contexts go
                // through LaunchHelper instead.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context instanceof Activity) {
                    context.startActivity(intent);
                } else {
                    LaunchHelper.launchIntent(context, intent);
                }

                // Only external files are registered with the media scanner; cache files stay
                // private.
                if (external) {
                    ScreenshotUtil.scanPath(context, screenShootFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * For a directory only its direct regular files are scanned, and none means nothing happens; a
     * path that is neither a file nor a directory is ignored.
     */
    public static void scanPath(Context context, File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles(File::isFile);
            if (files == null || files.length == 0) return;
            String[] paths = new String[files.length];
            for (int i = 0, l = files.length; i < l; i++) {
                paths[i] = files[i].getAbsolutePath();
            }
            scanMedia(context, paths);
        } else if (file.isFile()) {
            scanMedia(context, file.getAbsolutePath());
        }
    }

    public static void scanMedia(Context context, String... path) {
        // Scanning is asynchronous; the callback only logs each path and its URI, which is null
        // when that scan fails.
        MediaScannerConnection.scanFile(context, path, null,
                (path1, uri) -> {
                    Log.i("ExternalStorage", "Scanned " + path1 + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                });
    }

}
