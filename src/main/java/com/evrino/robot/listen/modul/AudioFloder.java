/*
 * Holds the upload state of one local audio directory: its path, a name taken from that path, a
 * file size, flags for begun, failed and completed uploads, and a progress value. Callers fill
 * these through the setters, and setDir is the only setter that also changes another field.
 */
package com.evrino.robot.listen.modul;

public class AudioFloder {
    private String name;
    private String dir; //目录，这里与name相对应
    private boolean uploadError = false; //此目录的上传是否出错，默认false
    private long filesize;
    public boolean beginUpload;
    private int uploadProgress = 0;//上传进度
    private boolean uploadComplete = false;//此目录是否上传完成，默认false

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUploadError() {
        return uploadError;
    }

    public void setUploadError(boolean uploadError) {
        this.uploadError = uploadError;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public boolean isBeginUpload() {
        return beginUpload;
    }

    public void setBeginUpload(boolean beginUpload) {
        this.beginUpload = beginUpload;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public boolean isUploadComplete() {
        return uploadComplete;
    }

    public void setUploadComplete(boolean uploadComplete) {
        this.uploadComplete = uploadComplete;
    }

    public String getDir() {
        return dir;
    }

    /**
     * Also sets name to the text after the last slash, e.g. "/mnt/sdcard/story" gives "story".
     * With no slash, lastIndexOf returns -1, so name is the whole path, and a null dir throws.
     */
    public void setDir(String dir) {
        this.dir = dir;
        //获取出name
        int index = dir.lastIndexOf("/");
        name = dir.substring(index + 1);
    }

    public String getName() {
        return name;
    }

}
