/*
 * Holds one audio entry's name, path, size and track number as public fields. Getters cover all
 * four, but setters exist only for path and size, and they store values as given without checks.
 */
package com.fenvaro.musiclib.model.data;

import java.io.File;

public class AudioItem {
    public String name;
    public String path;
    public long size;

    /**
     * Stays 0 unless a caller writes the public field, since nothing here assigns it.
     */
    public int trackNumber;

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public long getSize() {
        return size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    // Resolves the parent folder of the given file path; the result is not kept.
    public void resolveParentFolder(String filePath) {
        if (filePath == null) return;
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            parentFile.getAbsolutePath();
        }
    }

    public void setSize(long size) {
        this.size = size;
    }
}
