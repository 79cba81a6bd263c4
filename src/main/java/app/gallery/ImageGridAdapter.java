/*
 * Shows VideoItem entries as square thumbnails sized three to a screen width, each with an
 * optional checkbox for multi-select. The constructor computes one FrameLayout.LayoutParams that
 * every holder applies to its thumbnail and checkbox, and also uses for the name width. bindItem
 * loads the thumbnail with two request listeners: one toggles the play icon and FadeInListener
 * toggles the name strip. It then sets the checkbox from the item. Selection is kept in each
 * item's selected flag plus selectedCount, which is compared to itemCount, refreshed by
 * getItemCount, and reported through SelectionListener.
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
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;

    /**
     * A single instance shared by all holders, so changing it affects every cell.
     */
    FrameLayout.LayoutParams imageParams;

    /**
     * Visibility applied to each cell's checkbox in bindItem.
     */
    int placeholderVisibility = View.GONE;

    Context context;


    @Override
    public int getItemCount() {
        // Refreshes itemCount each time the RecyclerView asks; toggleAll and the checkbox listener
        // treat that value as the full count.
        itemCount = items.size();
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail, playIcon;
        TextView nameText;
        FrameLayout nameFrame;
        CheckBox checkBox;

        /**
         * Applies the shared square params to both the thumbnail and the checkbox, and gives the
         * name text the same width.
         */
        public ImageViewHolder(View v) {
            super(v);
            playIcon = (ImageView) v.findViewById(vault.alarmlock.R.id.ivPlaybtn);
            playIcon.setVisibility(View.VISIBLE);
            thumbnail = (ImageView) v.findViewById(vault.alarmlock.R.id.ivAlbumThumb);
            thumbnail.setLayoutParams(imageParams);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

            checkBox = (CheckBox) v.findViewById(vault.alarmlock.R.id.checkBox1);
            checkBox.setLayoutParams(imageParams);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FrameLayout) view.getParent()).startAnimation(AnimationUtils.loadAnimation(context, vault.alarmlock.R.anim.scale_button));
                    // Falls back to the position stored as the checkbox tag in bindItem when
                    // getAdapterPosition() returns a negative value.
                    int position = getAdapterPosition();
                    if (position < 0)
                        position = (int) view.getTag();
                    VideoItem item = items.get(position);
                    boolean selected = item.selected;
                    item.setSelected(selected = !selected);
                    // e.g. with 5 items and 4 selected, checking the fifth makes selectedCount 5,
                    // equal to itemCount, and sets allSelected.
                    if (selected)
                        selectedCount++;
                    else selectedCount--;
                    if (selectedCount == itemCount)
                        allSelected = true;
                    else allSelected = false;
                    if (listener != null)
                        listener.onSelectionChanged(selectedCount);
                }
            });

            nameText = (TextView) v.findViewById(vault.alarmlock.R.id.tvFileName);
            nameText.setTypeface(vault.alarmlock.AppUtils.typeface);
            nameFrame = (FrameLayout) v.findViewById(vault.alarmlock.R.id.flFileName);
            nameText.getLayoutParams().width = imageParams.width;
        }
    }

    /**
     * A screen size below 1 is replaced by 720 by 1280 and written back to the static AppUtils
     * fields. The cell width is a third of the screen width, less 5 dp on screens up to 480 px
     * wide and 10 dp above that; e.g. 720 px gives 240 px minus dpToPx of 10 dp.
     */
    public ImageGridAdapter(Context context, List<VideoItem> paths) {
        this.items = paths;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        vault.alarmlock.AppUtils.screenWidth = vault.alarmlock.AppUtils.screenWidth < 1 ? 720 : vault.alarmlock.AppUtils.screenWidth;
        vault.alarmlock.AppUtils.screenHeight = vault.alarmlock.AppUtils.screenHeight < 1 ? 1280 : vault.alarmlock.AppUtils.screenHeight;
        int imageWidth = vault.alarmlock.AppUtils.screenWidth / 3 - vault.alarmlock.AppUtils.dpToPx(context, vault.alarmlock.AppUtils.screenWidth < 481 ? 5 : 10);
        imageParams = new FrameLayout.LayoutParams(imageWidth, imageWidth);
        imageParams.gravity = Gravity.CENTER;
    }

    /**
     * Loads the thumbnail over the movie placeholder. When onLoadFailed fires, the play icon is hidden and FadeInListener shows the name strip; a loaded thumbnail
     * shows the icon and hides the strip again.
     */
    public void bindItem(final ImageViewHolder holder, int position) {
        VideoItem item = items.get(position);
        vault.alarmlock.ImageLoader.with(context).loadDrawable(item.path).centerCrop().addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.playIcon.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.playIcon.setVisibility(View.GONE);
                        return false;
                    }
                }).error(vault.alarmlock.R.drawable.movie_placeholder)
                .addListener(new FadeInListener(context, holder))
                .transition(DrawableTransitionOptions.withCrossFade()).into(holder.thumbnail);
        // Concatenating with an empty string turns a null title into the text null.
        holder.nameText.setText(item.title + "");
        holder.checkBox.setTag(position);
        // The checkbox takes the value from the last setPlaceholderVisibility call.
        holder.checkBox.setVisibility(placeholderVisibility);
        holder.checkBox.setChecked(item.selected);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }


    int selectedCount, itemCount;

    public void setListener(com.listener.SelectionListener listener) {
        this.listener = listener;
    }

    com.listener.SelectionListener listener;

    boolean allSelected;

    List<VideoItem> items;

    /**
     * The id is the position, so it follows the slot rather than the item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(vault.alarmlock.R.layout.r_item_images, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Flips allSelected for every item; the all-selected count is itemCount as last refreshed by
     * getItemCount.
     */
    public void toggleAll() {
        allSelected = allSelected == false;
        for (VideoItem item : items) {
            item.selected = allSelected;
        }
        selectedCount = allSelected ? itemCount : 0;
        notifyDataSetChanged();
        if (listener != null)
            listener.onSelectionChanged(selectedCount);
    }

    /**
     * Always sets allSelected false and reports 0 to the listener if one is set.
     */
    public void clearSelection() {
        for (VideoItem item : items) {
            item.selected = false;
        }
        selectedCount = 0;
        allSelected = false;
        notifyDataSetChanged();
        if (listener != null)
            listener.onSelectionChanged(selectedCount);
    }

    /**
     * Scans every item on each call, using VideoItem.isSelected rather than the counter.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (VideoItem item : items) {
            if (item.isSelected())
                paths.add(item.path);
        }
        return paths;
    }

    /**
     * Only stores the value without notifying, so it reaches cells as they are next bound.
     */
    public void setPlaceholderVisibility(int visibility) {
        placeholderVisibility = visibility;
    }


    /**
     * Shows the file-name strip with a fade-in when onLoadFailed fires, and
     * hides it when the thumbnail loads. Both callbacks return false.
     */
    public class FadeInListener implements RequestListener<Drawable> {

        ImageViewHolder holder;
        Context context;

        public FadeInListener(Context context, ImageViewHolder holder) {
            this.holder = holder;
            this.context = context;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            holder.nameFrame.setVisibility(View.VISIBLE);
            holder.nameFrame.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            holder.nameFrame.setVisibility(View.GONE);
            return false;
        }
    }
}
