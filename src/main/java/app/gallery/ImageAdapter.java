/*
 * Feeds a RecyclerView grid of media thumbnails in three columns, with optional checkboxes for
 * picking several items. Selection lives in each VideoItem's selected flag. The adapter also keeps
 * three running fields: selectedCount, totalCount and allSelected. The checkbox click handler,
 * clearSelection and toggleSelectAll keep these in step and report the new count to an optional
 * SelectionListener. A per-row load listener shows the file name only when the thumbnail cannot be
 * loaded. totalCount is refreshed only inside getItemCount, so the selection logic depends on the
 * RecyclerView having asked for the count.
 */
package app.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import com.listener.SelectionListener;
import com.model.VideoItem;
import vault.alarmlock.AppUtils;
import vault.alarmlock.ImageLoader;
import vault.alarmlock.R;

public class ImageAdapter extends RecyclerView.Adapter {
    Context context;
    List<VideoItem> items;
    LayoutInflater inflater;
    /**
     * Applied to each checkbox at bind time, so a change through setCheckVisibility shows only
     * after rows are bound again.
     */
    int checkVisibility = View.GONE;
    boolean selectable;
    FrameLayout.LayoutParams itemParams;
    SelectionListener selectionListener;
    /**
     * selectedCount is adjusted by one on each click and reset wholesale by clearSelection and
     * toggleSelectAll; totalCount is the last size seen in getItemCount.
     */
    int selectedCount, totalCount;
    boolean allSelected;
    public class ImageViewHolder extends RecyclerView.ViewHolder {


        ImageView thumb;
        CheckBox checkBox;
        TextView fileName;
        FrameLayout nameContainer;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.ivAlbumThumb);
            // The same square params object is shared by the thumbnail and the checkbox of every
            // row, so the checkbox covers the whole cell.
            thumb.setLayoutParams(itemParams);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox1);
            checkBox.setLayoutParams(itemParams);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FrameLayout fl = (FrameLayout) v.getParent();
                    fl.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_button));
                    // The position comes from the tag set in bindImage, so it is the position of
                    // the last bind and not one looked up at click time.
                    int position = ((int) v.getTag());
                    VideoItem videoItem = items.get(position);


                    boolean selected = videoItem.selected;
                    selected = !selected;
                    videoItem.setSelected(selected);

                    // Each click flips exactly one item, so the counter moves by one; tapping the
                    // same box twice returns it to its earlier value.
                    if (selected) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }

                    // Compared against totalCount as last recorded by getItemCount().
                    allSelected = selectedCount == totalCount;


                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedCount);
                    }
                }
            });


            fileName = (TextView) itemView.findViewById(R.id.tvFileName);
            //Set Typeface.
            fileName.setTypeface(AppUtils.typeface);

            nameContainer = (FrameLayout) itemView
                    .findViewById(R.id.flFileName);

            // Sets the name label to the cell width directly on its existing layout params, so it
            // wraps inside the thumbnail square.
            fileName.getLayoutParams().width = itemParams.width;

        }
    }

    public ImageAdapter(Context context, List<VideoItem> items, boolean selectable) {

        this.items = items;
        this.selectable = selectable;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        // Writes the fallback size back into the shared AppUtils fields, so other readers of those
        // fields also see 720 by 1280 once this adapter exists.
        AppUtils.screenWidth = AppUtils.screenWidth < 1 ? 720 : AppUtils.screenWidth;
        AppUtils.screenHeight = AppUtils.screenHeight < 1 ? 1280 : AppUtils.screenHeight;

        int cellSize;

        // Three columns with a smaller gap on narrow screens; for a 720 px screen this is 240 px
        // less the pixel value of 10 dp.
        if (AppUtils.screenWidth < 481)
            cellSize = (AppUtils.screenWidth / 3) - AppUtils.dpToPx(context, 5);
        else
            cellSize = (AppUtils.screenWidth / 3) - AppUtils.dpToPx(context, 10);

        itemParams = new FrameLayout.LayoutParams(cellSize, cellSize);
        itemParams.gravity = Gravity.CENTER;
    }

    @Override
    public int getItemCount() {
        // Side effect: this refresh of totalCount is what the click handler and toggleSelectAll
        // compare against.
        totalCount = items.size();
        return totalCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);

    }

    public void bindImage(ImageViewHolder holder, final int position) {


        holder.checkBox.setVisibility(checkVisibility);
        VideoItem item = items.get(position);

        // Disk caching is off and a new ImageLoadListener is attached per bind, so the listener
        // always points at the holder currently showing this item.
        ImageLoader.with(context).loadDrawable(item.path).centerCrop().placeholder(R.drawable.image).error(R.drawable.image).diskCacheStrategy(DiskCacheStrategy.NONE).addListener(new ImageLoadListener(context, holder)).transition(DrawableTransitionOptions.withCrossFade()).into(holder.thumb);

        holder.fileName.setText("" + item.name);
        // The position tag is read by the checkbox handler; setChecked only restores the item's
        // saved flag and does not change the counters.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(items.get(position).selected);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        bindImage((ImageViewHolder) holder, position);

    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public class ImageLoadListener implements RequestListener<Drawable> {


        Context context;
        ImageViewHolder holder;


        public ImageLoadListener(Context context, ImageViewHolder holder) {
            this.holder = holder;

            this.context = context;

        }

        /**
         * A failed load fades in the name container so the user can still tell the file apart;
         * returning false lets the loader go on and show the error drawable.
         */
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            holder.nameContainer.setVisibility(View.VISIBLE);
            holder.nameContainer.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Hides a name container left visible by an earlier failure in the same recycled row.
            holder.nameContainer.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ImageViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = inflater.inflate(R.layout.r_item_images, viewGroup, false);
        return new ImageViewHolder(v);
    }

    /**
     * Clears every item and sets the counters to zero, then rebinds all rows so the checkboxes
     * match the items.
     */
    public void clearSelection() {
        for (VideoItem video : items) {
            video.selected = false;
        }
        selectedCount = 0;
        allSelected = false;
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.onSelectionChanged(selectedCount);
    }

    /**
     * Flips based on allSelected, not on item state. It relies on totalCount, so getItemCount() must already
     * have run for the count to match items.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        boolean selected = allSelected;

        for (VideoItem video : items) {
            video.selected = selected;
        }
        // With 12 items and totalCount already at 12, selecting all sets the count to 12;
        // deselecting all sets it to 0.
        selectedCount = selected ? totalCount : 0;
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.onSelectionChanged(selectedCount);

    }

    /**
     * Collects paths in list order from each item's isSelected(), so the result follows the item
     * flags even if the counters have drifted.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (VideoItem item : items) {
            if (item.isSelected()) {
                paths.add(item.path);
            }
        }
        return paths;
    }

    /**
     * Only stores the value; the caller has to rebind rows, for example with notifyDataSetChanged,
     * before the checkboxes appear or disappear.
     */
    public void setCheckVisibility(int visibility) {
        checkVisibility = visibility;
    }

}
