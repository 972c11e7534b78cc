/*
 * Downloads a store theme into a temporary zip in the app's private files directory and hands it
 * to the controller's loadThemeFile under the theme's title. The result is 200 after a completed
 * download, the HTTP status when the server does not answer OK, and -1 on any exception. Because
 * the title becomes the theme name, ThemeStoreFragment can later find the theme with themeExists
 * and offer enable instead of download.
 */
package com.elvator.settings.subsettings;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.settings.bean.EffectTheme;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.net.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class ThemeDownloadTask implements IAsyncTask {
    final String title;
    final EffectTheme theme;
    final ThemeStoreFragment fragment;
    private File tempFile;

    ThemeDownloadTask(ThemeStoreFragment fragment, EffectTheme theme, String title) {
        this.fragment = fragment;
        this.theme = theme;
        this.title = title;
    }

    public Integer doInBackground(AsyncTaskDialog dialog) {
        HttpRequest request;
        FileOutputStream output = null;
        InputStream input = null;
        try {
            // Each run creates a new uniquely named file; deleteOnExit removes it only when the
            // process exits, not after loading.
            this.tempFile = File.createTempFile("download", ".zip", this.fragment.mActivity.getFilesDir());
            this.tempFile.deleteOnExit();
            request = HttpRequest.get(this.theme.getUrl());
            // Connecting and each read time out after five seconds.
            request.connectTimeout(5000);
            request.readTimeout(5000);
            if (request.ok()) {
                input = request.stream();
                byte[] buffer = new byte[2048];
                output = new FileOutputStream(this.tempFile, true);
                while (true) {
                    int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                // The controller's result is ignored, so an archive that fails to load still
                // reports 200.
                PhoneApp.getFeedbackController().loadThemeFile(this.tempFile, this.title);
                return Integer.valueOf(200);
            } else {
                return Integer.valueOf(request.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Integer.valueOf(-1);
    }

    public void onCanceled() {
    }

    public boolean onFail(int result) {
        return false;
    }

    public boolean onSuccess() {
        return false;
    }
}
