/*
 * Glide request listener bound to one album view holder. On failure it hides the thumbnail and
 * shows the placeholder; for a video it also swaps the play icon for the name frame. On success it
 * switches only the thumbnail and the placeholder back.
 */
package com.listener;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.task.MediaType;

import app.gallery.AlbumAdapter;

/**
 * Switches an album cell between its thumbnail and its placeholder when the thumbnail loads or
 * fails. A failed video shows the file name instead of the play icon.
 */
public class ThumbnailLoadListener implements RequestListener<Drawable> {

    Context context;
    AlbumAdapter.AlbumViewHolder holder;
    /**
     * Decides whether a failure also changes the video-only views.
     */
    MediaType mediaType;

    public ThumbnailLoadListener(Context context, AlbumAdapter.AlbumViewHolder holder, MediaType mediaType) {
        this.context = context;
        this.holder = holder;
        this.mediaType = mediaType;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        holder.thumbnail.setVisibility(View.GONE);
        holder.placeholder.setVisibility(View.VISIBLE);
        if (mediaType == MediaType.VIDEO) {
            holder.playIcon.setVisibility(View.GONE);
            holder.nameFrame.setVisibility(View.VISIBLE);
        }
        // Returning false lets Glide go on with its usual error handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Only these two views change here. The play icon and name frame keep whatever state they
        // had before.
        holder.placeholder.setVisibility(View.GONE);
        holder.thumbnail.setVisibility(View.VISIBLE);
        // False leaves Glide to put the drawable into the target as usual.
        return false;
    }
}
