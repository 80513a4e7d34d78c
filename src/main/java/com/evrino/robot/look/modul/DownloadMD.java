/*
 * Mutable bean for one file entry in a download list, holding a name, a depth, a directory flag, a
 * size, a ctime value, checked and downloading flags and an integer progress. Getters and setters
 * store and return values unchanged with no validation, and the field set matches UploadMD
 * exactly.
 */
package com.evrino.robot.look.modul;

public class DownloadMD {
    private String filename;
    private int deep; // 文件深度
    /**
     * The directory, checked and downloading states are Strings, not booleans, so readers and
     * writers must agree on the exact text.
     */
    private String isdir;
    private long filesize;
    private long ctime;
    private String isChecked;
    private String isDownloading;
    private int process;//当前下载进度

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getDeep() {
        return deep;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public String getIsdir() {
        return isdir;
    }

    public void setIsdir(String isdir) {
        this.isdir = isdir;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    public String getIsDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(String isDownloading) {
        this.isDownloading = isDownloading;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }
}
