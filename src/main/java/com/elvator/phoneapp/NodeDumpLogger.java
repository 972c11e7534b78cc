/*
 * Writes one dump line either to the log under the NodeDump tag or to the end of a file, opening
 * and closing the file on every call.
 */
package com.elvator.phoneapp;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the lines of a node dump (NodeTextExtractor). With a file each line is appended to it;
 * without one (null) the line goes to the log.
 */
public class NodeDumpLogger {
    private static final String TAG = "NodeDump";

    public static void log(File dumpFile, String line) {
        if (dumpFile == null) {
            Log.d(TAG, line);
            return;
        }
        FileWriter writer = null;
        try {
            // Append mode keeps earlier lines, and because the file is closed again after each
            // line, nothing stays open between calls.
            writer = new FileWriter(dumpFile, true);
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            // A failed write prints its stack trace and the line is dropped; no error reaches the
            // caller.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
