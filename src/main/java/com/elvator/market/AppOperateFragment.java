/*
 * Builds the list of actions for one market app and carries out whichever action the user picks.
 * fillListView asks the app item for the command string ids that fit its install and download
 * state, and turns each into a command row. onCmdItemClicked then dispatches on that id.
 * Download-type commands go through runOperation, which clears any earlier download of the same
 * app before starting a new one with a numeric mode. Other commands open the system uninstaller,
 * the detail editor or the history screen, run a server search, or hand the package name to the
 * history callback.
 */
package com.elvator.market;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.market.download.DownloadManagerHelper;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.net.NetworkRequestDefaultListener;
import com.elvator.support.net.NetworkRequestDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class AppOperateFragment extends CommonListFragment  {
    /**
     * Receives only the package name, when the history-version command is picked.
     */
    private final MarketDataLoader.LoadCallback historyHandler;
    private final DownloadManagerHelper downloader;
    private final DMMarketApkInfo2 appInfo;
    /**
     * Passed through to getCmdStrIds; when false, the list also offers the history commands.
     */
    private final boolean showFull;

    public AppOperateFragment(CommonListActivity activity,
                              MarketDataLoader.LoadCallback historyHandler,
                              DownloadManagerHelper downloader,
                              DMMarketApkInfo2 app, boolean showFull) {
        super(activity);
        appInfo = app;
        this.showFull = showFull;
        this.downloader = downloader;
        this.historyHandler = historyHandler;
    }

    /**
     * Drops the app's existing download task from the download helper by id and removes its file
     * through MarketHelper, then starts a fresh download with the given mode number, which this
     * class passes through without interpreting.
     */
    private void runOperation(int cmdStrId) {
        DownloadTask download = appInfo.getDownloadTask();
        if (download != null) {
            downloader.removeDownloads(new long[]{download.getId()});
            MarketHelper.removeDownload(download.getFilePath());
        }
        MarketHelper.downloadApp(mActivity, downloader, appInfo, cmdStrId);
    }

    @Override
    public void fillListView(final List<ListItem> mData) {
        // The ids come back already in display order; each id is both the command key matched in
        // onCmdItemClicked and the string resource for the row label.
        int[] cmdStrIds = appInfo.getCmdStrIds(showFull);
        for (int i=0; i<cmdStrIds.length; i++) {
            mData.add(new CommandItem(cmdStrIds[i], mActivity.getString(cmdStrIds[i])));
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.appoperateview);
    }

    /**
     * The uninstall branch reaches ACTION_UNINSTALL_PACKAGE only after a runtime SDK check, so
     * older devices take the ACTION_VIEW path instead.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCmdItemClicked(CommandItem cmdItem) {
        Intent intent;
    	// Several labels share one operation: install, upgrade and their manual forms all run mode
    	// 4, the automatic variants run 1 and 2, and a plain download runs 0.
    	switch (cmdItem.cmdStrId) {
            case R.string.download:
                runOperation(0);
                break;
            case R.string.install:
            case R.string.upgrade:
            case R.string.install_manual:
            case R.string.upgrade_manual:
                runOperation(4);
                break;
            case R.string.install_auto:
                runOperation(1);
                break;
            case R.string.upgrade_auto:
                runOperation(2);
                break;
            case R.string.replace:
                // Replacing with a lower version asks for confirmation first; only a positive
                // answer starts the download, and a refusal leaves the current install and
                // download as they are.
                ConfirmDialog.open(mActivity, mActivity.getString(R.string.app_downgrade_w), confirmed -> {
                    if (confirmed) {
                        runOperation(4);
                    }
                });
                break;
             case R.string.install_app:
                 CommonUtils.installApk(mActivity, appInfo.getApkFile());
                 break;
             case R.string.downloaddetail:
                 MarketHelper.openDownloadManager(mActivity);
                 break;
             case R.string.uninstall:
             {
                 // On Android 4.2 and later the dedicated uninstall intent is used; earlier
                 // versions open the package details view from a package URI. A failure to start
                 // either activity is logged and spoken to the user instead of being thrown.
                 try {
                     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                         Uri packageUri = Uri.parse("package:" + appInfo.getPackageName());
                         Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                         mActivity.startActivity(uninstallIntent);
                     } else {
                         intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("package", appInfo.getPackageName(), null));
                         mActivity.startActivity(intent);
                     }
                 } catch (Exception e) {
                     e.printStackTrace();
                     ConfigManager.getInstance().speak(mActivity.getString(R.string.unable_to_uninstall));
                 }
             }
             break;
             case R.string.detailview:
             	 // Shows the multi-line summary from the app item's toString in the detail editor,
             	 // with an empty second argument.
             	 ContentDetailEditor.startFromContent(mActivity, appInfo.toString(), "");
             	 break;
             case R.string.historyview:
                 intent = new Intent(mActivity, ApkHistoryActivity.class);
                 intent.putExtra("appName", appInfo.getName()); //$name就是应用的名称
                 intent.putExtra("packageName", appInfo.getPackageName()); //$packagename就是包名，我们通过包名来进行精确查询
                 mActivity.startActivity(intent);
                 break;
                 //命令条目无论是”搜索相关课程“，还是”相关教程“，都是直接调用网络接口，传包名，然后返回搜索结果；
             case R.string.lecture:
                 // Queries the lecture endpoint with the package name as the pkgname header.
                 // handleResponse keeps the raw body and reports success only when it is non-null;
                 // onSuccess speaks a no-result message when the body is under five characters,
                 // and otherwise wraps it in braces under a musicfiles key for the search result
                 // screen.
                 NetworkRequestDialog netDialog = new NetworkRequestDialog(mActivity,
                     mActivity.getString(R.string.find_related_lectur));
                 netDialog.setHeader("pkgname", appInfo.getPackageName());
                 netDialog.request(Fusion.getMarketURL("findMusicByPackage.do"),
                         new NetworkRequestDefaultListener() {
                    String response = null;

                     @Override
                     public boolean handleResponse(String response) {
                         this.response = response;
                         return this.response != null;
                     }

                     @Override
                     public boolean onSuccess() {
                         if (response.length() < 5) {
                             Fusion.syncTTS(mActivity.getString(R.string.no_relevant_lecture));
                         } else {
                             SearchResultActivity.start(mActivity, "{musicfiles:" + response + "}");
                         }
                         return true;
                     }
                 });
                 break;
             case R.string.lession:
                 // Same flow as the lecture case, but against the text endpoint, with the body
                 // wrapped under a textfiles key.
                 NetworkRequestDialog netDialog0 = new NetworkRequestDialog(mActivity,
                     mActivity.getString(R.string.find_related_tutori));
                 netDialog0.setHeader("pkgname", appInfo.getPackageName());
                 netDialog0.request(Fusion.getMarketURL("findTextByPackage.do"),
                         new NetworkRequestDefaultListener() {
                     String response = null;

                     @Override
                     public boolean handleResponse(String response) {
                         this.response = response;
                         return this.response != null;
                     }

                     @Override
                     public boolean onSuccess() {
                         if (response.length() < 5) {
                             Fusion.syncTTS(mActivity.getString(R.string.no_related_tutorial));
                         } else {
                             SearchResultActivity.start(mActivity, "{textfiles:" + response + "}");
                         }
                         return true;
                     }
                 });
                 break;
             case R.string.historyversion:
                 // Hands just the package name to the callback supplied at construction.
                 historyHandler.onResponse(appInfo.getPackageName());
                 break;
    	}
    }
}
