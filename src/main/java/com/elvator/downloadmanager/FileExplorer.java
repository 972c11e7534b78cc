/*
 * Lets the user pick a directory on external storage and returns it to the caller with RESULT_OK
 * as the "changePath" extra. onCreate collects usable storage roots and opens a root level.
 * Tapping a root or a subdirectory sets currentPath, appends it to pathHistory and enters a level
 * built by directoryLoader, which offers the open and set path commands. Open lists the visible
 * subdirectories held in currentFiles, sorted by name, and their clicks go back through
 * rootItemClickListener, so browsing descends one folder per tap. currentPath, currentFiles and
 * pathHistory are shared by all builders and listeners.
 */
package com.elvator.downloadmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common2.DeviceUtil;
import com.elvator.phoneapp.kc.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileExplorer extends ListTouchFormActivity {

    /**
     * Has room for 16 roots. onCreate fills slots 0 to memoryCardCount-1 in the order DeviceUtil
     * returns them, and a seventeenth usable root would throw ArrayIndexOutOfBoundsException.
     */
    private File[] storageDirs = new File[16];
    private String[] cardNames;
    private int memoryCardCount;
    private boolean hasMultipleCards;

    /**
     * Builds the root list with one item per usable root. Each item shows the card label and
     * carries the root's absolute path as its description, which rootItemClickListener reads back
     * as cmdDes.
     */
    private ItemListBuilder rootLevelProvider = new ItemListBuilder() {
        @Override
        public void doSomethingWithItemList() {
            mItemList.clear();
            if (hasMultipleCards) {
                for (int i = 0; i < memoryCardCount; i++) {
                    // cardNames has only three labels, so with more roots only the first three are
                    // listed.
                    if (i < 3) {
                        mItemList.add(new CommandItem(i, cardNames[i], storageDirs[i].getAbsolutePath()));
                    }
                }
            } else {
                // With fewer than two roots only slot 0 is listed, under the first card name.
                if (storageDirs[0] != null || storageDirs[1] != null) {
                    for (int i = 0; i < 1; i++)
                        mItemList.add(new CommandItem(i, cardNames[i], storageDirs[i].getAbsolutePath()));
                }
            }
        }
    };

    /**
     * Handles both roots and subdirectory entries. The item's description holds a full path, which
     * becomes currentPath and is appended to pathHistory before the command level is entered.
     */
    private AdapterView.OnItemClickListener rootItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommandItem commandItem = (CommandItem) mItemList.get(position);
            currentPath = commandItem.cmdDes;
            pathHistory.add(currentPath);

            ListLevel nextLevel = new ListLevel(null, itemClickListener, directoryLoader, directoryLoader);
            nextLevel.setStrings(getString(R.string.operate_level), getString(R.string.operate_level));
            notifyNewLevelEnter(FileExplorer.this, nextLevel);
        }
    };

    private String currentPath = null;
    private List<File> currentFiles = null;
    private ArrayList<String> pathHistory = new ArrayList<String>();

    /**
     * Builds the command level for currentPath. It refreshes currentFiles as it goes, so a later
     * open lists exactly these subdirectories.
     */
    private ItemListBuilder directoryLoader = new ItemListBuilder() {
        @Override
        public void doSomethingWithItemList() {
            mItemList.clear();

            File file = new File(currentPath);
            currentFiles = listSubdirectories(file);
            // Open is offered only when there is at least one visible subdirectory. Set path is
            // always offered and carries currentPath as its description.
            if (currentFiles != null && currentFiles.size() > 0) {
                mItemList.add(new CommandItem(R.string.open_file, getString(R.string.open_file)));
            }
            mItemList.add(new CommandItem(R.string.set_path, getString(R.string.set_path), currentPath));
        }
    };

    /**
     * Returns the non-hidden subdirectories of rootDir sorted by name. It returns null when
     * rootDir is missing or is not a directory, when listFiles returns null, or when no such
     * subdirectory exists.
     */
    private List<File> listSubdirectories(File rootDir) {
        if (rootDir.exists() && rootDir.isDirectory()) {
            File[] subdirectories = rootDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory() && !pathname.isHidden();
                }
            });

            if (subdirectories == null || subdirectories.length <= 0) {
                return null;
            }

            List<File> subdirectoriesList = Arrays.asList(subdirectories);

            // String.compareTo makes the order case-sensitive: "DCIM", "Music" and "alarms" sort
            // in that order because uppercase letters come before lowercase ones.
            Collections.sort(subdirectoriesList, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    return file1.getName().compareTo(file2.getName());
                }
            });

            return subdirectoriesList;
        }
        return null;
    }

    /**
     * Hands the chosen path back to the starting activity under the "changePath" key and closes
     * this activity.
     */
    private void finishWithPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("changePath", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommandItem commandItem = (CommandItem)mItemList.get(position);
            int id2 = commandItem.cmdStrId;
            if (id2 == R.string.open_file) {
                // Lists currentFiles by name, with each full path as the description that
                // rootItemClickListener reads.
                ItemListBuilder loader = new ItemListBuilder() {
                    @Override
                    public void doSomethingWithItemList() {
                        mItemList.clear();
                        for (int i = 0; i < currentFiles.size(); i++) {
                            mItemList.add(new CommandItem(i, currentFiles.get(i).getName(), currentFiles.get(i).getPath()));
                        }
                    }
                };

                // This is the second builder of the file list level. It drops the newest
                // pathHistory entry and lists the subdirectories of the entry before it, so
                // pathHistory must hold at least two entries when it runs.
                ItemListBuilder childLoader = new ItemListBuilder() {
                    @Override
                    public void doSomethingWithItemList() {
                        mItemList.clear();
                        pathHistory.remove(pathHistory.size() - 1);
                        currentPath = pathHistory.get(pathHistory.size() - 1);
                        File file = new File(currentPath);
                        currentFiles = listSubdirectories(file);
                        for (int i = 0; i < currentFiles.size(); i++) {
                            mItemList.add(new CommandItem(i, currentFiles.get(i).getName(), currentFiles.get(i).getPath()));
                        }
                    }
                };

                ListLevel nextLevel = new ListLevel(null, rootItemClickListener, loader, childLoader);
                nextLevel.setStrings(getString(R.string.file_list), getString(R.string.file_list));
                notifyNewLevelEnter(FileExplorer.this, nextLevel);
            } else if (id2 == R.string.set_path) {
                finishWithPath(commandItem.cmdDes);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // At level 1, the root list, back uses the default activity behaviour; at deeper levels it
        // steps back one level instead.
        if (mCurrentLevel == 1) {
            super.onBackPressed();
        } else {
            notifyBackToPreviousLevel(this);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardNames = new String[]{getString(R.string.memory_card_1), getString(R.string.memory_card_2), getString(R.string.memory_card_3)};
        memoryCardCount = 0;
        String[] allDirs = DeviceUtil.getAllExternalStorageDirectories(this, false);
        // A null result means no external storage could be listed, so the activity shows a message
        // and finishes before any level is built.
        if(allDirs == null){
            ConfigManager.getInstance().showMessage(getString(R.string.no_sdcard));
            finish();
            return;
        }
        for(String d : allDirs){
            File folder = new File(d);
            // Roots that do not exist or report zero total space are skipped and not counted.
            if(folder.exists() && folder.getTotalSpace() > 0){
                storageDirs[memoryCardCount++] = folder;
            }
        }
        hasMultipleCards = memoryCardCount >= 2;

        ListLevel rootLevel = new ListLevel(null, rootItemClickListener, rootLevelProvider, rootLevelProvider);
        rootLevel.setStrings(getString(R.string.file_list), getString(R.string.file_list));
        notifyNewLevelEnter(this, rootLevel);
    }

}
