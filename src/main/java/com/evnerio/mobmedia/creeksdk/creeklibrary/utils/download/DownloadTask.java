package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download;

import java.util.Objects;

/**
 * One file to fetch: its URL and the MD5 it must have. Two tasks for the same URL and MD5 are equal.
 */
public class DownloadTask {
    private final String url;
    private final String fileMd5;

    public DownloadTask(String url, String fileMd5) {
        this.url = url;
        this.fileMd5 = fileMd5;
    }

    public String getUrl() {
        return url;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadTask)) {
            return false;
        }
        DownloadTask other = (DownloadTask) o;
        return Objects.equals(url, other.url) && Objects.equals(fileMd5, other.fileMd5);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, fileMd5);
    }
}
