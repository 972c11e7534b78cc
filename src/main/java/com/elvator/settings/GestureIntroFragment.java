/*
 * Shows gesture introductions downloaded as JSON and, when one is chosen, a nested list of its
 * content lines, each of which opens in a detail editor. The first fill only starts the request
 * and adds nothing; a successful parse triggers a refresh, and that fill adds the cached items.
 */
package com.elvator.settings;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.bean.GestureIntro;
import com.elvator.support.app.AsyncPostDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class GestureIntroFragment extends CommonListFragment {

    public GestureIntroFragment(CommonListActivity activity) {
        super(activity);
    }

    /**
     * Null until the first response is parsed; afterwards it serves every fill without another
     * request.
     */
    private List<GestureIntro> gestureIntros;

    @Override
    public void fillListView(List<ListItem> data) {
        if (gestureIntros == null) {
            // The base address comes from a system property with a built-in default, and the
            // millisecond timestamp makes each URL differ so no cached copy is reused.
            new AsyncPostDialog(mActivity, null, mActivity.getString(R.string.load)).requestGet(
                    System.getProperty("com.elvator.gestures.server", "https://gestures.example/") + "GestureIntro/GestureIntro.json?t=" + System.currentTimeMillis(),
                    new AsyncPostDialog.IAsyncPostTask() {
                @Override
                public int handleResponse(String message) {
                    // Returns 200 whatever the body contains.
                    gestureIntros = JSON.parseArray(message, GestureIntro.class);
                    return 200;
                }

                @Override
                public boolean onSuccess() {
                    refreshFragment();

                    return false;
                }

                @Override
                public boolean onFail() {
                    // On failure the fragment is left instead of showing an empty list.
                    mActivity.back();

                    return false;
                }
            });
        } else {
            data.addAll(gestureIntros);
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.gesture_description);
    }

    @Override
    public void onDataItemClicked(ListItem selected) {
        GestureIntro intro = (GestureIntro) selected;
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<ListItem> data) {
                String[] contents = intro.getContents();
                for (int i = 0; i < contents.length; i++) {
                    String content = contents[i];
                    // Splits at the first full-width colon: "A：B" gives command A and description
                    // B, and a line without one becomes a command alone, numbered by its position.
                    int index = content.indexOf('：');
                    if (index == -1) {
                        data.add(new CommandItem(i, content));
                    } else {
                        data.add(new CommandItem(i, content.substring(0, index), content.substring(index + 1)));
                    }
                }
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.gesture_details_scr);
            }

            @Override
            public void onCmdItemClicked(CommandItem selected) {
                String text;
                // The command is shown alone when there is no description, otherwise above the
                // description on a new line.
                if (TextUtils.isEmpty(selected.cmdDes)) {
                    text = selected.cmdStr;
                } else {
                    text = selected.cmdStr + "\n" + selected.cmdDes;
                }

                ContentDetailEditor.startFromContent(mActivity, text, "");
            }
        });
    }
}
