/*
 * Builds its only view in code: an ImageView that fits the shared bitmap inside the screen,
 * keeping its aspect ratio, and finishes the activity when tapped.
 */
package com.elvator.screenshott;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;

/**
 * Shows a captured or saved picture full screen. The picture is handed over in sharedBitmap,
 * which the picture pages also read; a tap or back closes the screen.
 */
public class ImageShowActivity extends Activity {
    /**
     * The picture of the current picture conversation; set before this screen or the
     * conversation page starts.
     */
    public static Bitmap sharedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recycled bitmap cannot be drawn, so a missing or recycled picture is announced and the
        // screen closes before any view is set.
        if (sharedBitmap == null || sharedBitmap.isRecycled()) {
            SpeakServiceForApp.speakNow(getString(R.string.no_screenshot_obtai));
            finish();
            return;
        }
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(sharedBitmap);
        // Gives screen readers a label for the picture, since the view has no text of its own.
        imageView.setContentDescription(getString(R.string.view_picture));
        imageView.setOnClickListener(v -> finish());
        setContentView(imageView);
    }
}
