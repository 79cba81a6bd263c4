/*
 * Plain mutable holder of a gallery folder's name and path.
 */
package com.model;

/**
 * A folder of the device's gallery.
 */
public class Folder {
    public String name;
    public String path;

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
