package com.esafirm.imagepicker.model;

/**
 * Stand-in for the esafirm image picker's Image (not served by any registry): only getPath(),
 * the absolute path of the picked image file.
 */
public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /** Absolute path of the image file. */
    public String getPath() {
        return path;
    }
}
