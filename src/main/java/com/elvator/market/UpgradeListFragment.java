/*
 * Lists installed apps that have a newer market version and lets the user pick which ones to
 * download. The first fill scans MarketDataLoader.apps and preselects each app that is installed,
 * older than the server version and has no download task. If none is found, it speaks a message
 * and goes back. Command rows toggle all selections or start the downloads, data rows toggle one
 * app, and a right fling enqueues a download for each selected app and leaves.
 */
package com.elvator.market;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Pair;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.market.download.DownloadManagerHelper;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

public class UpgradeListFragment extends CommonListFragment {
    /**
     * A single row reused for both select-all and unselect-all; its id and label are swapped in
     * place.
     */
    private final CommandItem selectAllCmd;
    private final DownloadManagerHelper downloader;
	/**
	 * Holds every upgrade candidate found on the first fill; whether each is chosen lives in its
	 * multi-selected flag.
	 */
	private final List<DMMarketApkInfo> selectedApps = new ArrayList<>();
	/**
	 * Null until the first fill; once set, later refreshes skip the scan and reuse selectedApps.
	 */
	private List<DMMarketApkInfo> upgradeableApps;

	public UpgradeListFragment(CommonListActivity mActivity, DownloadManagerHelper mDownloadHelper) {
        super(mActivity);
        this.downloader = mDownloadHelper;
        // Starts as unselect-all because every candidate is preselected.
        this.selectAllCmd = new CommandItem(R.string.unselect_all,
                mActivity.getString(R.string.unselect_all));
	}

    private void enqueueDownload(DMMarketApkInfo apk) {
        int apkId = apk.getId();
        // Builds the download URL from the store server and apk id, and also sends the id, size
        // and package name as request headers.
        String filePath = MarketHelper.getStoreServer() + "market/getpathbyids.do&tid=1&id=" + apkId;
        List<Pair<String, String>> headers = new ArrayList<>();
        headers.add(new Pair<>("tid", String.valueOf(1)));
        headers.add(new Pair<>("id", String.valueOf(apkId)));
        headers.add(new Pair<>("size", String.valueOf(apk.getSize())));
        headers.add(new Pair<>("package_name", apk.getPname()));

        DownloadManagerHelper.DownloadRequestBase request = new DownloadManagerHelper.DownloadRequest(Uri.parse(filePath), headers);
        request.setTitle(apk.getName());
        // The app name is followed directly by its version name; for example, Foo with version 1.2
        // gives Foo1.2.apk.
        String fileName = apk.getName() + apk.getVersionname() + ".apk";
        request.setDestination(mActivity, fileName, mActivity.getPackageName());

        // Enqueues the request with mode 2, then loads the new download by its returned id.
        long downloadId = MarketHelper.enqueueDownload(downloader,
                request, 2);
        MarketHelper.loadDownloadById(mActivity, downloader, downloadId);
    }

	@Override
	public void fillListView(List<ListItem> mData) {
		if (upgradeableApps == null) {
			upgradeableApps = MarketDataLoader.apps;
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo info;

			for (DMMarketApkInfo app : upgradeableApps) {
				String packageName = app.getPname();
				boolean installed = false;
				boolean upgradable = false;
				try {
					// A missing package throws NameNotFoundException and leaves installed false,
					// so uninstalled apps are skipped.
					info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
					installed = true;
					upgradable = app.getVersioncode() > info.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
				}
				if (installed && upgradable) {
                    // Apps that already have a download task are left out of the candidates.
                    if (MarketHelper.findDownload(1,
                            app.getId(), app.getFilePath()) == null) {
                        app.setMultiSelected(true);
                        selectedApps.add(app);
                    }
                }
			}

            if (selectedApps.isEmpty()) {
                ConfigManager.getInstance().speakNow(mActivity.getString(R.string.no_apps_to_upgrade));
                // Goes back after a 100 ms post to the list view instead of directly inside the
                // fill.
                mActivity.getListView().postDelayed(() -> mActivity.back(), 100);
                return;
            }
		}

		// 添加开始下载命令
		mData.add(new CommandItem(R.string.start_install, mActivity.getString(R.string.start_install)));
		// 全选 / 取消全选
		mData.add(selectAllCmd);
		// 列出可升级的app
		mData.addAll(selectedApps);
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.point_out_the_app_s);
	}

	@Override
	public void onCmdItemClicked(CommandItem cmdItem) {
		switch (cmdItem.cmdStrId) {
		case R.string.mk_select_all:
		case R.string.unselect_all:
			// The pressed id decides the new state: select-all marks every candidate and
			// unselect-all clears them all. The shared row then flips to the opposite command.
			final boolean value = cmdItem.cmdStrId == R.string.mk_select_all;

			for (DMMarketApkInfo app : selectedApps) {
				app.setMultiSelected(value);
			}
			ConfigManager.getInstance().speak(mActivity.getString(value ?
                    R.string.all_selected : R.string.all_deselected));
			selectAllCmd.cmdStrId = (value ? R.string.unselect_all : R.string.mk_select_all);
			selectAllCmd.cmdStr = mActivity.getString(selectAllCmd.cmdStrId);
			refreshModel();
			break;
		case R.string.start_install:
			// Starting takes the same path as a right fling.
			onRightFling();
			break;
		}
	}

	@Override
	public void onDataItemClicked(ListItem dataItem) {
		boolean isSelected = dataItem.isMultiSelected();
		dataItem.setMultiSelected(!isSelected);
		// After the toggle, the shared row shows unselect-all only if every candidate is selected,
		// and select-all otherwise.
		boolean allSelected = true;
		for (DMMarketApkInfo app : selectedApps) {
            if (!app.isMultiSelected()) {
                allSelected = false;
                break;
            }
        }
		selectAllCmd.cmdStrId = (allSelected ? R.string.unselect_all : R.string.mk_select_all);
		selectAllCmd.cmdStr = mActivity.getString(selectAllCmd.cmdStrId);
		refreshModel();
		ConfigManager.getInstance().speak(dataItem.getCommonSpeakString(mActivity));
	}

    @Override
    public void onRightFling() {
        int addCount = 0;

        // Each selected app gets its own download. The count is spoken and the screen closes only
        // when at least one download was queued.
        for (DMMarketApkInfo app : selectedApps) {
            if (app.isMultiSelected()) {
                addCount++;
                enqueueDownload(app);
            }
        }

        ConfigManager configManager = ConfigManager.getInstance();
        if (addCount > 0) {
            configManager.speak(mActivity.getString(R.string.app_s_added_to_do, addCount));
            mActivity.back();
        } else {
            configManager.speak(mActivity.getString(R.string.you_haven_t_selecte));
        }
    }
}
