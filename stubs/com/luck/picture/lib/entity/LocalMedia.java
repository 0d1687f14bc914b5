/*
 * Stand-in for PictureSelector v3's LocalMedia (see basic/PictureSelector): one picked picture,
 * its path and its size in bytes.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final long size;

    public LocalMedia(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
