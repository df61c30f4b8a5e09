/*
 * Holds the mutable status of one download, keyed by the id given at construction. It starts in
 * PROCESSING with progress and total bytes at zero. Setters update each field, but only state,
 * message and progress can be read back.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.data;

public class DownloadItem{
    private int id;
    private String message;
    /**
     * Every new item starts in this state until setState changes it.
     */
    private DownloadItemState state = DownloadItemState.PROCESSING;
    private int progress = 0;
    private long totalBytes = 0;

    public DownloadItem(int downloadId){
        this.id = downloadId;
    }

    public DownloadItemState getState() {
        return this.state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
    public void setState(DownloadItemState state) {
        this.state = state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public int getProgress() {
        return this.progress;
    }
}
