package com.RenleNor.MP3MusicDownloader.TinyMusic.util.result;

/**
 * Outcome of a network call: success flag, the data it produced and an error text. Setting the
 * error does not change the success flag.
 */
public class DownloadResult {
    /**
     * The flag is boxed, and isSuccess treats null as false.
     */
    private Boolean success = false;
    private Object data;
    private String error;

    public boolean isSuccess() {
        return success != null && success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
