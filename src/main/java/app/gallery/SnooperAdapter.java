/*
 * Shows intruder photos from a FileInfo list, each with its app name, time, an optional new
 * marker, a full-screen viewer and a delete button. The new marker is fixed at construction to the
 * first item's path, so it stays with that photo rather than with the first row. A delete removes
 * the file, then its PictureDb entry, then the row through SnooperAct.instance. The full-screen
 * dialog also uses SnooperAct.instance as its context, so that field must be set while this
 * adapter is in use.
 */
package app.gallery;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;

import app.db.PictureDb;
import vault.alarmlock.ImageLoader;
import vault.alarmlock.R;
import vault.alarmlock.SnooperAct;

/**
 * The intruder photos. With isNew the newest photo (the first row) is marked new.
 */
public class SnooperAdapter extends RecyclerView.Adapter<SnooperAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<FileInfo> items;
    /** The photo marked new: the newest one, when isNew. */
    private final String newPath;

    public SnooperAdapter(Context context, ArrayList<FileInfo> items, boolean isNew) {
        this.context = context;
        this.items = items;
        // Kept as a path and compared by path in onBindViewHolder. Example: if the first photo is
        // deleted, no row shows the marker, because no other path matches.
        this.newPath = isNew && !items.isEmpty() ? items.get(0).path : null;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSelfie, ivDelete;
        TextView tvApp, tvTime, tvNew;

        ViewHolder(View view) {
            super(view);
            ivSelfie = (ImageView) view.findViewById(R.id.ivSelfie);
            ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
            tvApp = (TextView) view.findViewById(R.id.tvApp);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvNew = (TextView) view.findViewById(R.id.tvNew);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.r_snooper, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FileInfo info = items.get(position);
        // The photo is loaded from its file on every bind, so a recycled holder shows the new
        // row's image and not the old one's.
        ImageLoader.with(context).load(new File(info.path)).transition(DrawableTransitionOptions.withCrossFade()).into(holder.ivSelfie);
        holder.tvApp.setText(info.appName);
        holder.tvTime.setText(info.time);
        // GONE rather than INVISIBLE, so rows without the marker take up no space for it.
        holder.tvNew.setVisibility(info.path.equals(newPath) ? View.VISIBLE : View.GONE);
        // The listeners are set again on each bind and capture this row's info, which replaces the
        // listeners a reused holder had.
        holder.ivSelfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullImage(info.path);
            }
        });
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on the click, because the bind-time position goes stale once earlier rows
                // have been removed.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The file goes first, then its PictureDb entry, then the row at the current
                // position through SnooperAct.
                new File(info.path).delete();
                PictureDb.getInstance(context).deletePath(info.path);
                SnooperAct.instance.removeAt(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void showFullImage(String path) {
        // Inflated without a parent, because setContentView on the dialog attaches it.
        View view = LayoutInflater.from(SnooperAct.instance).inflate(R.layout.show_image_view, null);
        ImageLoader.with(context).load(new File(path)).transition(DrawableTransitionOptions.withCrossFade()).into((PhotoView) view.findViewById(R.id.image));
        final Dialog dialog = new Dialog(SnooperAct.instance, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        // A black window background sits behind the PhotoView, which lets the user zoom and pan
        // the photo.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
