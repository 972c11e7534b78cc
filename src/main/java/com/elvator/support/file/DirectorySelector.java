package com.elvator.support.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick a directory, starting at the root of the shared storage. The first row
 * picks the directory shown, the second goes up a level, and the others open a subdirectory.
 * The chosen path comes back as the "FilePathName" extra of a RESULT_OK.
 */
public class DirectorySelector extends Activity {

    private ListView listView;
    private ArrayAdapter<String> adapter;
    private File current;
    private final List<File> dirs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClicked(position);
            }
        });
        show(Environment.getExternalStorageDirectory());
    }

    private void onRowClicked(int position) {
        if (position == 0) {
            Intent data = new Intent();
            data.putExtra("FilePathName", current.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        } else if (position == 1) {
            goUp();
        } else {
            show(dirs.get(position - 2));
        }
    }

    private void goUp() {
        File root = Environment.getExternalStorageDirectory();
        File parent = current.getParentFile();
        if (current.equals(root) || parent == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            show(parent);
        }
    }

    @Override
    public void onBackPressed() {
        goUp();
    }

    private void show(File dir) {
        current = dir;
        dirs.clear();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    dirs.add(child);
                }
            }
        }
        adapter.clear();
        adapter.add(getString(R.string.select_this_directo));
        adapter.add(getString(R.string.back));
        for (File child : dirs) {
            adapter.add(child.getName());
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
        ConfigManager.getInstance().speak(getString(R.string.current_directory) + dir.getName());
    }
}
