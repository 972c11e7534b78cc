/*
 * Lets the user pick an application for a shortcut and returns the choice to the caller. onCreate
 * reads the caller's extras, shows the cached list from AppListManager at once, and registers
 * itself for the reloaded list, which onAppsLoaded applies on the UI thread. Tapping a row returns
 * the chosen entry together with the original extras as RESULT_OK, and the secondary gesture
 * returns RESULT_CANCELED.
 */
package com.elvator.settings.appsmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.gesture.R;

import com.elvator.common.CommandItem;
import com.elvator.common.ListTouchFormActivity;

import java.util.List;

/**
 * 快捷方式编辑界面。
 */
public class DMAliasEditActivity extends ADMListActivity implements AppListManager.AppListListener{
    private String mShortcutKey;
    private boolean mIsDm;
    private int mFuncId;
    /**
     * Null until a list arrives. Row positions index into it, so it must stay in step with
     * mItemList.
     */
    private List<AppInfo> mAppList = null;

    private void populateList() {
        if (mAppList == null) {
            return;
        }
        mItemList.clear();
        final int appNumber = mAppList.size();
        for (int i = 0; i < appNumber; ++i) {
            final AppInfo app = mAppList.get(i);
            // The item id is the position, matching the index that onItemClick uses.
            final CommandItem item = new CommandItem(i, app.name, "");
            mItemList.add(item);
        }
        notifyNewLevelEnter(this, mEnterInfo);
    }

    @Override
    public void onAppsLoaded(final List<AppInfo> apps) {
        // The manager calls back on its worker thread, so the list and the views are changed only
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppList = apps;
                populateList();
            }
        });
    }

    @Override
    protected void onSecondaryAction() {
        setResult(Activity.RESULT_CANCELED);
        onBackPressed();
    }

    private AdapterView.OnItemClickListener mItemClickListener= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The position maps straight into mAppList because populateList adds rows in the same
            // order.
            AppInfo targetAction = mAppList.get(position);
            Intent intent = new Intent();
            intent.putExtra("is_dm", mIsDm);
            intent.putExtra("func_id", mFuncId);
            intent.putExtra("key_short_cut_save",
                    mShortcutKey);
            intent.putExtra("val_app_info", targetAction);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Declared after mItemClickListener because field initializers run in order; declared before
     * it, this would capture a null listener.
     */
    private ListTouchFormActivity.ListLevel mEnterInfo =
            new ListTouchFormActivity.ListLevel(null, mItemClickListener, null, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEnterString = getString(R.string.application_selecti);

        Intent intent = getIntent();
        mIsDm = intent.getBooleanExtra("is_dm", false);
        mFuncId = intent.getIntExtra("func_id", 0);
        mShortcutKey = intent
                .getStringExtra("key_short_cut_save");

        // mIsDm selects which list is queried. The returned copy is shown now and is replaced when
        // the reload finishes.
        mAppList = AppListManager.getInstance(this).queryApps(mIsDm, this);
        populateList();
    }
}
