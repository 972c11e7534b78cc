/*
 * Looks a companion app up by trying two package names in turn and reading their version codes
 * through AppUtil; the first one that is installed and new enough wins. When none qualifies and
 * prompt is set, ConfigManager speaks a message.
 */
package com.elvator.common;

import android.content.Context;

import com.elvator.phoneapp.kc.R;

/**
 * Finds the installed edition of one of the companion apps. An app may be installed under its
 * own package name or with the ".kc" suffix of this edition; the one found must have at least
 * the version the caller needs. When asked to, the user is told what is missing.
 */
public class PackageFinder {

    /** Companion apps known by number: 1 is the sound recorder. */
    private static final String RECORDER = "com.elvator.recorder";
    private static final String NOTEPAD = "com.elvator.notepad";

    /**
     * The installed package of the app basePackage at minVersion or later, or null.
     */
    public static String findPackage(Context context, String basePackage, int minVersion, boolean prompt) {
        boolean installed = false;
        // The .kc edition is tried first, so it wins when both are new enough. Example: base at
        // version 3 and .kc at 1, with minVersion 2, returns the base package.
        for (String candidate : new String[] { basePackage + ".kc", basePackage }) {
            int version = AppUtil.getVersionCode(context, candidate);
            // A version of -1 means the package is not installed.
            if (version == -1) {
                continue;
            }
            installed = true;
            if (version >= minVersion) {
                return candidate;
            }
        }
        if (prompt) {
            // The message spoken depends on whether some candidate was installed but older than
            // minVersion.
            ConfigManager.getInstance().speak(context.getString(installed ? R.string.please_install_a_ne
                    : R.string.not_installed));
        }
        return null;
    }

    /**
     * Whether the notepad app, which keeps the notes, is installed at minVersion or later.
     */
    public static boolean checkPermission(Context context, int minVersion, boolean prompt) {
        return findPackage(context, NOTEPAD, minVersion, prompt) != null;
    }

    /**
     * Whether companion app number appId is installed.
     */
    public static boolean isAppAvailable(Context context, int appId, boolean prompt) {
        switch (appId) {
            case 1:
                // The recorder needs only version 1, so any installed edition passes.
                return findPackage(context, RECORDER, 1, prompt) != null;
            default:
                return false;
        }
    }
}
