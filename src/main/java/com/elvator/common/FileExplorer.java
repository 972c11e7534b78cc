/*
 * Activity that lets the user walk the storage tree as a stack of list levels and return one
 * chosen file. onCreate reads the filter extras and starts either at TargetPath or at a root level
 * of memory cards; each directory level is filled through a loader that lists it with fileFilter
 * and sorts it. A click on a directory pushes a new level through openDirectory, and a click on a
 * file ends the activity with its absolute path. invokeType and suffix are set once in onCreate
 * and read by the filter on every listing.
 */
package com.elvator.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common2.DeviceUtil;
import com.elvator.phoneapp.kc.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Picks a file. The extras say what is listed: InvokeType 1 audio files, 2 documents (txt, pdf,
 * doc, docx), 3 files ending with Suffix, anything else all files; TargetPath, if it is a
 * directory, is where browsing starts (otherwise at the list of memory cards). Each directory is
 * a level: subdirectories first, then the files, by name. The chosen file comes back as
 * FilePathName with RESULT_OK; back from the first level cancels.
 */
public class FileExplorer extends ListTouchFormActivity {

    /**
     * The patterns are matched against the lowercased name, and .+ needs at least one character
     * before the dot, so a file named only .mp3 is not listed.
     */
    private static final Pattern AUDIO = Pattern.compile("^.+\\.(mp3|wav|ogg|amr|m4a|aac|mid|midi|flac|wma)$");
    private static final Pattern DOCUMENT = Pattern.compile("^.+\\.(txt|pdf|doc|docx)$");

    private int invokeType;
    private String suffix;

    /**
     * name is kept apart from the file's own name so the memory-card rows can show a numbered
     * label instead of the directory name.
     */
    private class FileItem extends ListItem {
        final File file;
        final String name;

        FileItem(File file, String name) {
            this.file = file;
            this.name = name;
        }

        @Override
        protected String getItem() {
            return name;
        }

        @Override
        protected String getDescription() {
            return file.isDirectory() ? getString(R.string.directory) : null;
        }

        @Override
        protected int getIconResourceId() {
            return file.isDirectory() ? R.drawable.ic_launcher_folder : 0;
        }

        /**
         * Directories sort before files, then by name without case; a directory b comes before a
         * file A.txt, and a.txt before B.txt.
         */
        @Override
        public int compareTo(Object another) {
            FileItem other = (FileItem) another;
            if (file.isDirectory() != other.file.isDirectory()) {
                return file.isDirectory() ? -1 : 1;
            }
            return name.compareToIgnoreCase(other.name);
        }
    }

    /**
     * Hidden entries are always dropped and directories are always kept whatever the type, so the
     * user can reach matching files further down; a directory with no matching file still shows,
     * and openDirectory announces it as empty.
     */
    private final FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (file.isHidden()) {
                return false;
            }
            if (file.isDirectory()) {
                return true;
            }
            String name = file.getName().toLowerCase(Locale.ENGLISH);
            switch (invokeType) {
            case 1:
                return AUDIO.matcher(name).matches();
            case 2:
                return DOCUMENT.matcher(name).matches();
            case 3:
                // Both sides are lowercased, so a suffix .PDF matches x.pdf; in type 3 a missing
                // Suffix lets every file through.
                return suffix == null || name.endsWith(suffix.toLowerCase(Locale.ENGLISH));
            default:
                return true;
            }
        }
    };

    private List<FileItem> listDirectory(File dir) {
        List<FileItem> result = new ArrayList<FileItem>();
        // listFiles gives null when the directory cannot be read, which leaves the list empty
        // instead of failing.
        File[] files = dir.listFiles(fileFilter);
        if (files != null) {
            for (File file : files) {
                result.add(new FileItem(file, file.getName()));
            }
            Collections.sort(result);
        }
        return result;
    }

    /**
     * The same loader serves as builder and refresher, so coming back to a level lists the
     * directory again and shows files that changed meanwhile.
     */
    private ItemListBuilder directoryLoader(final File dir) {
        return new ItemListBuilder() {
            @Override
            public void doSomethingWithItemList() {
                mItemList.clear();
                mItemList.addAll(listDirectory(dir));
            }
        };
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mItemList, which holds the rows of the current level.
            FileItem item = (FileItem) mItemList.get(position);
            if (item.file.isDirectory()) {
                openDirectory(item.file, item.name);
            } else {
                Intent data = new Intent();
                data.putExtra("FilePathName", item.file.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    /**
     * Enters a directory as a new level; an empty one is only announced.
     */
    private void openDirectory(File dir, String name) {
        // The directory is listed once here just to test for emptiness; the loader lists it again
        // when the level is filled. An empty directory pushes no level, so the user stays where
        // they were.
        if (listDirectory(dir).isEmpty()) {
            ConfigManager.getInstance().speak(getString(R.string.no_files_in_this_di));
            return;
        }
        ItemListBuilder loader = directoryLoader(dir);
        ListLevel level = new ListLevel(null, itemClickListener, loader, loader);
        level.setStrings(name, getString(R.string.file_list));
        notifyNewLevelEnter(this, level);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        invokeType = intent.getIntExtra("InvokeType", 0);
        suffix = intent.getStringExtra("Suffix");
        // Cancel is set first so every exit without a pick, whether back, no memory card or
        // anything else, reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        String targetPath = intent.getStringExtra("TargetPath");
        // A TargetPath that is missing or not a directory falls through to the memory-card level.
        if (targetPath != null && new File(targetPath).isDirectory()) {
            File target = new File(targetPath);
            ItemListBuilder loader = directoryLoader(target);
            ListLevel level = new ListLevel(null, itemClickListener, loader, loader);
            level.setStrings(getString(R.string.select_file_interfa) + "," + target.getName(), getString(R.string.file_list));
            notifyNewLevelEnter(this, level);
            return;
        }

        final List<FileItem> cards = new ArrayList<FileItem>();
        String[] dirs = DeviceUtil.getAllExternalStorageDirectories(this, false);
        if (dirs != null) {
            for (String path : dirs) {
                File dir = new File(path);
                if (dir.isDirectory()) {
                    // Cards are numbered from the count added so far plus one, so a path that is
                    // not a directory leaves no gap in the numbering.
                    cards.add(new FileItem(dir, getString(R.string.memory_card) + (cards.size() + 1)));
                }
            }
        }
        // Without a single usable card the activity speaks the notice and ends, still with the
        // cancelled result.
        if (cards.isEmpty()) {
            ConfigManager.getInstance().speak(getString(R.string.no_sdcard));
            finish();
            return;
        }
        // The root level always refills from the fixed card list built here, not from disk.
        ItemListBuilder cardLoader = new ItemListBuilder() {
            @Override
            public void doSomethingWithItemList() {
                mItemList.clear();
                mItemList.addAll(cards);
            }
        };
        ListLevel root = new ListLevel(null, itemClickListener, cardLoader, cardLoader);
        root.setStrings(getString(R.string.select_file_interfa), getString(R.string.file_list));
        notifyNewLevelEnter(this, root);
    }

    @Override
    public void onBackPressed() {
        // Above level 1 back pops one directory; at level 1, which is the card list or the
        // TargetPath directory, the default back ends the activity as cancelled, so browsing never
        // goes above the start directory.
        if (mCurrentLevel > 1) {
            notifyBackToPreviousLevel(this);
        } else {
            super.onBackPressed();
        }
    }
}
