// Stand-in for the image library's ViewTarget (only setTagId is called): records the view tag id
// that the image loader stand-in (com.c.a) keeps its requests under. Safe to call again.
package com.bumptech.glide.request.target;

public final class ViewTarget {
    private static int tagId;

    private ViewTarget() {
    }

    public static void setTagId(int id) {
        tagId = id;
    }

    public static int getTagId() {
        return tagId;
    }
}
