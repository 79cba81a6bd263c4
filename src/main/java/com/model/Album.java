/*
 * Plain mutable holder of an album's display name and folder path.
 */
package com.model;

/**
 * A vault album: a folder under the vault root.
 */
public class Album {
    public String name;
    public String path;

    public Album(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
