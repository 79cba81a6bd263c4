/*
 * Binds a list of albums to RecyclerView rows, each showing the album's name, its file count and a
 * thumbnail of one file from its folder. For each bound row, countFiles reads the folder on disk
 * and leaves the chosen file in the shared currentPath field. bindAlbum reads that field right
 * afterwards to pick the media type, placeholder and image to load. The context and pixel sizes
 * are captured when a holder is created, so binding relies on at least one holder existing. Taps
 * and long presses go to the supplied listeners with the row's position.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.task.MediaType;

import java.io.File;
import java.util.List;

import vault.alarmlock.AppUtils;
import vault.alarmlock.MainAct;
import vault.alarmlock.R;

public class AlbumAdapter2 extends RecyclerView.Adapter {
    private float density;
    private com.listener.OnItemLongClickListener longClickListener;
    private com.listener.OnItemClickListener clickListener;
    private int thumbSize;
    private List<com.model.Album> folders;
    private int screenWidth = vault.alarmlock.AppUtils.screenWidth;
    Context context;
    /**
     * Written by countFiles and read straight after it in bindAlbum, so it only means something
     * during one bind.
     */
    private String currentPath;
    /**
     * When false the last listed file becomes the thumbnail; when true, the first one does.
     */
    private boolean reverseOrder;
    /**
     * Set in the AlbumHolder constructor from screen density, not in the adapter constructor.
     */
    int itemWidth;

    public AlbumAdapter2(List<com.model.Album> albums, boolean sort, com.listener.OnItemLongClickListener onLongClickListener, com.listener.OnItemClickListener clickListener) {
        folders = albums;
        reverseOrder = sort;
        longClickListener = onLongClickListener;
        this.clickListener = clickListener;
        notifyDataSetChanged();
    }

    // Counts the folder's files and remembers the first or last one as the thumbnail source.
    private int countFiles(String folderPath) {
        int count = 0;
        try {
            File folderFile = new File(folderPath);
            // An empty folder makes the index throw, and a missing one makes listFiles give null;
            // both land in the catch, which reports zero files and an empty path.
            currentPath = folderFile.listFiles()[0].getAbsolutePath();
            count = folderFile.list().length;

            // Picks by position in the array File.listFiles returns: with 5 entries, false takes
            // index 4 and true takes index 0.
            if (!reverseOrder)
                currentPath = folderFile.listFiles()[count - 1].getAbsolutePath();
            else
                currentPath = folderFile.listFiles()[0].getAbsolutePath();

        } catch (Exception e) {
            currentPath = "";
            count = 0;
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbum((AlbumHolder) holder, position);
    }

    @SuppressLint("ResourceType")
    public void bindAlbum(final AlbumHolder holder, int position) {
        com.model.Album album = folders.get(position);
        String albumName = album.name;
        final String albumPath = album.path;
        // Cleared first so a path left over from the previous row can't leak into this one.
        currentPath = "";
        final int total = countFiles(albumPath);
        holder.albumName.setText(albumName);
        // Both label pairs are filled whatever the layout, so switching modes only changes
        // visibility; with 3 files these read "(3)" and "3 File(s)".
        holder.countLabel.setText("(" + total + ")");
        holder.folderName.setText(albumName);
        holder.filesTotal.setText(String.valueOf(total).concat(" File(s)"));


        // Holders are recycled between modes, so both branches must reset visibility and the
        // square sizes on every bind.
        if (MainAct.useListLayout) {

            holder.relativeLayout.setVisibility(View.GONE);
            holder.linearLayout2.setVisibility(View.VISIBLE);
            
            // List mode uses a fixed square of 100dp converted to pixels.
            holder.thumb.getLayoutParams().width = itemWidth;
            holder.thumb.getLayoutParams().height = itemWidth;

            holder.linearLayout1.getLayoutParams().width = itemWidth;
            holder.linearLayout1.getLayoutParams().height = itemWidth;

        } else {
            holder.relativeLayout.setVisibility(View.VISIBLE);
            holder.linearLayout2.setVisibility(View.GONE);
            

            // Grid mode uses half the screen width, as computed in the holder.
            holder.linearLayout1.getLayoutParams().width = thumbSize;
            holder.linearLayout1.getLayoutParams().height = thumbSize;

            holder.thumb.getLayoutParams().width = thumbSize;
            holder.thumb.getLayoutParams().height = thumbSize;

        }


        // currentPath names a real file only when the count is positive.
        if (total > 0) {
            MediaType type = vault.alarmlock.AppUtils.getMediaType(context, new File(currentPath).getName());
            int defaultImage = vault.alarmlock.AppUtils.getPlaceholder(type);
            if (type == MediaType.VIDEO) {
                holder.videoIndicator.setVisibility(View.VISIBLE);
                // The file's last-modified time is part of the cache key, so an edited file gets a
                // fresh key, and nothing is written to the disk cache.
                vault.alarmlock.ImageLoader.with(context).loadDrawable(currentPath).error(defaultImage).signature(new ObjectKey(String.valueOf(new File(currentPath).lastModified())))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).transition(DrawableTransitionOptions.withCrossFade()).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Hides the video badge when the frame can't be loaded; returning false
                        // still lets the error drawable be applied.
                        holder.videoIndicator.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.thumb);
            } else {
                holder.videoIndicator.setVisibility(View.GONE);
                vault.alarmlock.ImageLoader.with(context).loadDrawable(currentPath).placeholder(defaultImage).error(defaultImage).signature(new ObjectKey(String.valueOf(new File(currentPath).lastModified()))).diskCacheStrategy(DiskCacheStrategy.NONE).transition(DrawableTransitionOptions.withCrossFade()).into(holder.thumb);

            }


        } else {
            holder.videoIndicator.setVisibility(View.GONE);
            // Clears any image left from the row this holder showed before.
            holder.thumb.setImageResource(0);
            vault.alarmlock.ImageLoader.with(context).loadDrawable("").placeholder(R.drawable.empty_folder).error(R.drawable.empty_folder).transition(DrawableTransitionOptions.withCrossFade()).into(holder.thumb);
        }
        // The click listeners fall back to this tag when getAdapterPosition() is negative.
        holder.itemView.setTag(position);

    }

    /**
     * Rebinds every row so each thumbnail is chosen again from the other end of its folder.
     */
    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
        notifyDataSetChanged();
    }

    public AlbumHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.r_recycle_item_folder, parent, false);
        return new AlbumHolder(v);
    }

    class AlbumHolder extends RecyclerView.ViewHolder {

        ImageView videoIndicator, thumb;
        TextView albumName, countLabel, folderName, filesTotal;
        LinearLayout linearLayout1, linearLayout2;
        RelativeLayout relativeLayout;
        FrameLayout frameLayout;

        AlbumHolder(View itemView) {
            super(itemView);
            videoIndicator = (ImageView) itemView.findViewById(R.id.ivVideoIndicator);
            thumb = (ImageView) itemView.findViewById(R.id.ivAlbumThumb);
            linearLayout1 = itemView.findViewById(R.id.linear_layout1);
            linearLayout2 = itemView.findViewById(R.id.linear_layout2);
            relativeLayout = itemView.findViewById(R.id.relative_layout);
            frameLayout = itemView.findViewById(R.id.frame_layout);
            albumName = (TextView) itemView.findViewById(R.id.tvAlbumName);
            // On small screens the album name is capped at 150 pixels wide.
            if (AppUtils.isSmallScreen(MainAct.activityContext)) albumName.setMaxWidth(150);
            folderName = itemView.findViewById(R.id.tv_folder_name);
            filesTotal = itemView.findViewById(R.id.tv_files_total);
            countLabel = (TextView) itemView.findViewById(R.id.tv_count);
            // Stored on the adapter itself, so every holder overwrites the same context, density
            // and sizes.
            context = itemView.getContext();
            density = context.getResources().getDisplayMetrics().density;
            // With density 2.0, 100 * 2.0 + 0.5 = 200.5, which truncates to 200 pixels.
            itemWidth = (int) (100 * density + 0.5f);
            // For a screen width of 1080 this gives 540 minus 14dp in pixels; if the width is
            // unknown (below 1) it falls back to 720.
            thumbSize = (screenWidth < 1) ? 720 : (screenWidth / 2) - AppUtils.dpToPx(context, 14);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 while the holder isn't bound to a current
                    // position, hence the fallback to the tag.
                    int position = getAdapterPosition();
                    if (position < 0)
                        position = (int) v.getTag();
                    clickListener.onItemClick(position, v);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position < 0)
                        position = (int) v.getTag();
                    longClickListener.onItemLongClick(position);

                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });

        }
    }
}
