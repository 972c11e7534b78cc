/*
 * Static helpers for the editor: counting lines and finding which line a position is on by
 * scanning newlines, copying a content URI into a file on external storage, removing full-width
 * punctuation outside a Chinese locale, and copying text to the clipboard with spoken feedback.
 * The methods share no state.
 */
package com.elvator.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.elvator.common.AppUtil;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.PhoneServiceInterface;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditorUtils {

    /**
     * Counts newline characters and adds one when the text does not end with a newline, so an
     * unterminated last line still counts: "a\nb" gives 2, "a\n" gives 1, null or empty gives 0.
     */
    public static int countLines(CharSequence s) {
        if (TextUtils.isEmpty(s)) return 0;
        int count = 0;
        Pattern p = Pattern.compile("\n");
        Matcher m = p.matcher(s);
        while (m.find()) {
            count++;
        }
        if (s.charAt(s.length() - 1) != '\n') {
            count++;
        }
        return count;
    }

    /**
     * Copies the URI's content into fileSaveName under a folder on external storage whose name
     * comes from a string resource, creating the folder first. An existing file is returned
     * without copying when its length equals the stream's available() count. Any exception is
     * printed and gives null, and both streams are closed in finally either way.
     */
    public static File copyUriToFile(Context context, Uri fileUri, String fileSaveName) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File filePath = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.alert_notes_super_e));
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            File file = new File(filePath, fileSaveName);
            inputStream = context.getContentResolver().openInputStream(fileUri);
            if (file.exists() && inputStream.available() == file.length()) {
                return file;
            }
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String stripPunctuation(Context context, String cnPun) {
        // Only a locale whose first language is "zh" keeps the text as is; any other language has
        // every full-width mark in the class below removed.
        if (!TextUtils.equals("zh", context.getResources().getConfiguration().getLocales().get(0).getLanguage())) {
            Pattern p = Pattern.compile("[，。、？！；：“”‘’（）《》【】「」]");
            Matcher m = p.matcher(cnPun);
            return m.replaceAll("");
        }
        return cnPun;
    }

    public static void copyText(Context context, CharSequence text, boolean append) {
        String str = text.toString();
        if (append) {
            AppUtil.appendToClipboard(str, context);
        } else {
            AppUtil.copyToClipboard(str, context);
        }
        // The confirmation is spoken first; the callback then speaks the text itself with its
        // character count.
        ConfigManager.getInstance().speakThen(context.getString(append ? R.string.append_copied : R.string.copied), () -> Fusion.syncTTS(
            context.getString(R.string.content_with_len, text, text.length())));
    }

    /**
     * Reports false only when a phone service exists and says it is not ready; a missing service
     * or a RemoteException both leave the result true.
     */
    public static boolean isServiceReady() {
        boolean isServiceRunning = true;
        PhoneServiceInterface phoneServiceInterface = ConfigManager.getInstance().getPhoneService();
        try {
            if (phoneServiceInterface != null && !phoneServiceInterface.isReady()) {
                isServiceRunning = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isServiceRunning;
    }

    /**
     * Returns {total line count, 1-based number of the line holding pos}; each newline ending at
     * or before pos moves pos one line down. Example: "ab\ncd" with pos 4 gives e=1 and {2, 2};
     * with pos 1 it gives {2, 1}.
     */
    public static int[] getLineAndColumn(CharSequence s, int pos) {
        if (TextUtils.isEmpty(s)) {
            return new int[]{0, 0};
        }
        int e = 0;
        int l = 0;
        Pattern p = Pattern.compile("\n");
        Matcher m = p.matcher(s);
        while (m.find()) {
            l++;
            if (pos >= m.end()) {
                e++;
            }
        }

        if (s.charAt(s.length() - 1) != '\n') {
            l++;
        }

        return new int[]{l, e == 0 ? 1 : e + 1};
    }

    /**
     * Null and empty both give 0.
     */
    public static int safeLength(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        return s.length();
    }

}
