/*
 * Writes files into one archive and extracts an archive into a folder, copying through an 8 KB
 * buffer. zipFiles skips anything that is not a plain file. upZipFile checks each entry's resolved
 * path against the target folder before writing and stops with IOException at the first entry
 * outside it. Entries written before a failure stay on disk.
 */
package com.elvator.support;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips files into one archive and unzips an archive into a directory. Each file is stored under
 * its own name, without its directory, so unzipping gives the files side by side.
 */
public class Zip {

    private static final int BUFFER_SIZE = 8192;

    public static void zipFiles(File[] files, File zipFile) throws IOException {
        zipFiles(Arrays.asList(files), zipFile);
    }

    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (File file : files) {
                // Null entries, directories and missing files are skipped silently.
                if (file == null || !file.isFile()) {
                    continue;
                }
                // Only the file name is kept, so two files with the same name from different
                // folders make ZipOutputStream throw ZipException for a duplicate entry.
                ZipEntry entry = new ZipEntry(file.getName());
                // Keeps the file's modification time in the entry.
                entry.setTime(file.lastModified());
                out.putNextEntry(entry);
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            // Closing writes the archive's central directory; the finally block closes the stream
            // even when a copy fails.
            out.close();
        }
    }

    /**
     * Unzips every entry of zipFile under the directory folderPath, which is made when missing.
     */
    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                // Both paths are made canonical so that ".." and symbolic links are resolved
                // before the comparison.
                String base = folder.getCanonicalPath();
                String path = target.getCanonicalPath();
                // Appending the separator keeps a sibling such as "/data/fx" from passing for base
                // "/data/f". An entry "../x" resolves to "/data/x" and throws here, and extraction
                // stops at that entry.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside target directory: " + entry.getName());
                }
                // Directory entries only create the folder; they have no data to copy.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Nested entry names need their parent folders, which may come after the file in
                // the archive or be absent from it.
                File dir = target.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
                in.closeEntry();
            }
        } finally {
            in.close();
        }
    }
}
