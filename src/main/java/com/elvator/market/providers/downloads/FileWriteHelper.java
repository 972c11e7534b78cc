/*
 * Opens download target files for writing, making missing parent folders first.
 */
package com.elvator.market.providers.downloads;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens files that downloads are written to, making their folders first.
 */
public class FileWriteHelper {

    /**
     * A new stream over file (its old content is replaced); an IOException when the folder
     * cannot be made or the file cannot be written.
     */
    public static OutputStream getOutputStream(Context context, File file) throws IOException {
        return getOutputStream(context, file, false);
    }

    public static OutputStream getOutputStream(Context context, File file, boolean append) throws IOException {
        File parent = file.getParentFile();
        // The exists check comes first because mkdirs also returns false when the folder is
        // already there.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot make " + parent);
        }
        // With append false, any existing file is truncated.
        return new FileOutputStream(file, append);
    }
}
