// Stand-in for the esafirm image picker's Image model (the library is not served here): one picked
// image, kept as a file on the device.
package com.esafirm.imagepicker.model;

/**
 * Picked image.
 */
public class Image {
    private final long id;
    private final String name;
    private final String path;

    public Image(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Absolute path of the image file.
     */
    public String getPath() {
        return path;
    }
}
