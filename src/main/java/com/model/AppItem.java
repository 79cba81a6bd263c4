/*
 * Mutable row of the app list. type tells a header from an app row, section groups rows under
 * their header, and locked carries the app's lock state.
 */
package com.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the app list: a section header or a lockable app (or the Wi-Fi / Bluetooth toggle).
 */
public class AppItem {
    /**
     * isToggleable tests for TYPE_APP alone, so any other value counts as not lockable.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_APP = 1;

    public int type;
    public int section;
    public String name;
    public String packageName;
    public Drawable icon;
    public boolean locked;

    public AppItem(int type, int section, String name, String packageName, Drawable icon, boolean locked) {
        this.type = type;
        this.section = section;
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.locked = locked;
    }

    /** Only app rows lock and unlock; headers and ads do not. */
    public boolean isToggleable() {
        return type == TYPE_APP;
    }
}
