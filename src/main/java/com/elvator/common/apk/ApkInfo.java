/*
 * Reads the package metadata of an APK file through PackageManager and exposes the MD5 of its
 * first signing certificate, its size, and deletion of the file. load never fails: a parse error
 * leaves the metadata null, which getSignature then reports as no signature.
 */
package com.elvator.common.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.elvator.common.digest.MessageDigestUtil;

import java.io.File;
import java.security.MessageDigest;

/**
 * A downloaded APK file: its size and the signature of its certificate.
 */
public class ApkInfo {

    private final File file;
    private final PackageInfo packageInfo;

    private ApkInfo(File file, PackageInfo packageInfo) {
        this.file = file;
        this.packageInfo = packageInfo;
    }

    @SuppressWarnings("deprecation")
    public static ApkInfo load(Context context, String path) {
        PackageInfo info = null;
        try {
            // GET_SIGNATURES is the older signature flag, hence the suppression; the archive is
            // read without being installed.
            info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ApkInfo(new File(path), info);
    }

    /**
     * The MD5 of the APK's (first) signing certificate as lower-case hex, or "" when the file is
     * not a readable APK.
     */
    public String getSignature() {
        if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length == 0) {
            return "";
        }
        // Only the first certificate is hashed; any others are ignored.
        Signature signature = packageInfo.signatures[0];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return MessageDigestUtil.toHex(digest.digest(signature.toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }

    public long getSize() {
        // File.length gives 0 for a missing file.
        return file.length();
    }

    public boolean delete() {
        return file.delete();
    }
}
