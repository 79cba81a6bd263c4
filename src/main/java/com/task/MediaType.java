/*
 * Five kinds of vault file, compared by identity, as the thumbnail listener does for VIDEO.
 */
package com.task;

/**
 * The kind of a vault file, told by its extension (AppUtils.getMediaType).
 */
public enum MediaType {
    PHOTO, VIDEO, AUDIO, TEXT, OTHER
}
