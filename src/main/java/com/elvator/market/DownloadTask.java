/*
 * A plain snapshot of one download's id, status, name, sizes and target path, with setters only
 * for the two sizes so that progress can be updated in place.
 */
package com.elvator.market;

public class DownloadTask {
    private int id = -1;
    private int status;
    private String name;
    private long totalSize;
    private long downloadedSize;
    private String filePath;

    /**
     * @param id 任务id
     * @param status 任务状态
     * @param filePath 文件的下载路径
     */
    public DownloadTask(int id, int status, String name, long totalSize,
                        long downloadedSize, String filePath) {
        this.id = id;
        this.status = status;
        this.name = name;
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
        this.filePath = filePath;
    }

    public int getId() {
        return id;
    }

    public void setDownloadedSize(long size) {
        downloadedSize = size;
    }

    /**
     * 获取该任务需要下载的文件路径
     *
     * @return 文件路径
     */
    public String getFilePath() {
        return filePath;
    }

    public void setTotalSize(long size) {
        totalSize = size;
    }

    public String getName() {
        return name;
    }

    /**
     * 获取下载进度
     *
     * @return 下载百分比，整数
     */
    public int getProgress() {
        // Integer percentage, truncated; a zero or negative total yields 0 instead of dividing by
        // zero. For example, 150 of 400 bytes gives 37.
        return (totalSize <= 0) ? 0 : (int)(downloadedSize * 100 / totalSize);
    }

    public int getStatus() {
        return status;
    }
}
