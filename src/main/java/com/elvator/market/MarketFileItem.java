/*
 * Represents one downloadable market file parsed from JSON, whose status and commands depend on
 * its download task. Every lookup passes the constant 3, the id and filePath to
 * MarketHelper.findDownload afresh on each call. As a result, the row text and the offered
 * commands track the current download state. toString supplies the detail text.
 */
package com.elvator.market;

import android.app.DownloadManager;
import android.content.Context;

import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketFileItem extends ListItem {
    private int id = -1;
    private String name = null;
    private String sizeText = null;
    private int downloadCount = 0;
    private long updateDate;
    private String introduction = null;
    private String author = null;
    private String filePath = null;

    /**
     * All keys must be present or JSONException is thrown. Size is read as an int and formatted
     * immediately, so only the text is kept.
     */
    public MarketFileItem(JSONObject object, Context context) throws JSONException {
        if (object == null || context == null) {
            throw new NullPointerException();
        }

        id = object.getInt("id");
        name = object.getString("name");
        sizeText = MarketHelper.formatFileSize(context, object.getInt("size"));
        downloadCount = object.getInt("downloadcount");
        updateDate = object.getLong("updatedate");
        introduction = object.getString("introduction");
        author = object.getString("author");
        filePath = object.getString("filePath");
    }

    /**
     * 获取该文件的下载任务
     *
     * @return 下载任务，如果没有下载任务就返回null
     */
    public DownloadTask getDownloadTask() {
        return MarketHelper.findDownload(3, id, filePath);
    }

    /**
     * 获取该文件已下载的文件
     *
     * @return 该文件已下载的文件
     */
    public File getApkFile() {
        // Whatever getDownloadedFile returns for the current task is passed back, including the
        // case where no task is found.
        return MarketHelper.getDownloadedFile(MarketHelper.findDownload(
                3, id, filePath));
    }

    /**
     * No task or a failed one offers a fresh download; a successful task puts open-file before
     * download detail; any other status shows only download detail. Detail view is last in all
     * three cases.
     */
    public int[] getCmdStrIds() {
        DownloadTask downloadTask = MarketHelper.findDownload(3, id, filePath);
        if (downloadTask == null || downloadTask.getStatus() == DownloadManager.STATUS_FAILED) {
            return new int[]{R.string.download, R.string.detailview};
        } else if (downloadTask.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
            return new int[]{R.string.open_file, R.string.downloaddetail, R.string.detailview};
        } else {
            return new int[]{R.string.downloaddetail, R.string.detailview};
        }
    }

    public long getUpdateDate() {
        return updateDate;
    }

    @Override
    protected String getDescription() {
        return sizeText + "," + PhoneApp.instance.getString(R.string.updatedate_desc, MarketHelper.formatDate(updateDate)) + ","
                + PhoneApp.instance.getString(R.string.downloads_found, downloadCount);
    }

    public int getId() {
        return id;
    }

    /**
     * @return 文件名称加上下载状态
     */
    @Override
    protected String getItem() {
        // The status suffix comes from the shared helper, with the not-downloaded string passed as
        // the fallback.
        DownloadTask download = MarketHelper.findDownload(
                3, id, filePath);
        return name + MarketHelper.getStatusText(download,
                PhoneApp.instance.getString(R.string.not_downloaded));
    }

    public String getName() {
        return name;
    }

    @Override
    protected String getSpeakString() {
        return getItem() + "," + getDescription();
    }

    @Override
    public String toString() {
        // Unlike the app item, this summary includes the author and leaves out version fields.
        return PhoneApp.instance.getString(R.string.name_desc, name) + "\n"
                + PhoneApp.instance.getString(R.string.size_desc, sizeText) + "\n"
                + PhoneApp.instance.getString(R.string.updatedate_desc, MarketHelper.formatDate(updateDate)) + "\n"
                + PhoneApp.instance.getString(R.string.downloads_found, downloadCount) + "\n"
                + PhoneApp.instance.getString(R.string.author_desc, author) + "\n"
                + PhoneApp.instance.getString(R.string.introduction_desc, introduction) + "\n";
    }
}
