/*
 * Plain mutable record of one resource's version, name, md5 and id strings, plus a local File and
 * a completion flag, with a helper that resolves the name under a directory.
 */
package com.lorlabex.giftstore.data;

import java.io.File;

public class ResourceVersion {

    public String version;

    public String name;

    public String md5;

    public String id;

    /**
     * Stays null until a caller assigns it, because getLocalFile only computes a path.
     */
    public File   localFile;

    public boolean isComplete;

    /**
     * Resolves name under the given directory. It does not assign the localFile field.
     */
    public File getLocalFile(File hostFile) {
        return new File(hostFile, name);
    }

    @Override
    public String toString() {
        return "ResourceVersion{" +
                "version='" + version + '\'' +
                ", name='" + name + '\'' +
                ", md5='" + md5 + '\'' +
                ", id='" + id + '\'' +
                ", localFile=" + localFile +
                ", isComplete=" + isComplete +
                '}';
    }
}
