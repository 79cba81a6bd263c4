/*
 * Shows a grid of square thumbnails, one per Tab, passing each Tab's title to ImageLoader as the
 * image source and returning those titles as paths from getSelectedPaths. Each cell shows a random
 * placeholder colour and a spinner until the load succeeds or fails. A ToggleButton per cell flips
 * its Tab's selected flag and keeps checkedCount, which is compared with totalCount, refreshed in
 * getItemCount, to keep allSelected. toggleSelectAll, showCheckboxes and clearSelection change the
 * flags in bulk and redraw the whole grid. Taps and long presses on thumbnails go to listeners set
 * through the two setters, which must be set before the user can tap.
 */
package ellanex.surfer.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ellanex.surfer.Acts.BrowMainAct;
import ellanex.surfer.Acts.ListDetectedPicsAct;
import ellanex.surfer.model.Tab;
import ellanex.surfer.prefs.Prefs;
import vault.alarmlock.ImageLoader;
import vault.alarmlock.R;

public class ImageGridAdapter extends RecyclerView.Adapter {

    Context context;
    private List<Tab> photos;

    /**
     * A single LayoutParams instance shared by the thumbnail, checkbox and root view of every
     * holder, so changing it resizes all cells at once.
     */
    FrameLayout.LayoutParams layoutParams;

    /**
     * Read from Prefs when the adapter is created; later changes in Prefs are not picked up.
     */
    int screenWidth = Prefs.screenWidth;
    int screenHeight = Prefs.screenHeight;

    /**
     * Updated only inside getItemCount, so it holds the count from the last time RecyclerView
     * asked for it.
     */
    int totalCount;
    /**
     * Running count of selected Tabs, kept by the checkbox handler and the bulk methods and never
     * recomputed from photos.
     */
    int checkedCount;
    boolean allSelected;
    boolean selectable;
    Random random;

    /**
     * Applied to every cell on each bind; it starts as GONE, so checkboxes stay hidden until
     * showCheckboxes changes it.
     */
    int checkboxVisibility = View.GONE;

    /**
     * One of these colours is picked at random on each bind as the placeholder, so a cell's
     * placeholder colour can change when it is rebound.
     */
    int[] placeholderColors = new int[]{-11266746, -7907259, -7921354, -7925197, -13495754, -9140842, -8895214, -13474408, -12496285, -15259591, -11443580, -15580538};

    public ImageGridAdapter(Context context, List<Tab> photos, boolean selectable) {
        this.photos = photos;
        this.context = context;
        // Values below 1 mean Prefs holds no size yet, so 720 x 1280 is used instead.
        screenWidth = screenWidth < 1 ? 720 : screenWidth;
        screenHeight = screenHeight < 1 ? 1280 : screenHeight;
        // Each cell is a square a third of the screen wide, less 5 px; a 720 px screen gives 240 -
        // 5 = 235 px.
        layoutParams = new FrameLayout.LayoutParams(screenWidth / 3 - 5, screenWidth / 3 - 5);
        layoutParams.gravity = Gravity.CENTER;

        this.selectable = selectable;
        random = new Random();
    }

    @Override
    public int getItemCount() {
        totalCount = photos.size();
        return totalCount;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    public void bindImage(final ImageViewHolder holder, final int position) {

        Tab tab = photos.get(position);

        // Shown on every bind and hidden by both listener callbacks; they return false, so Glide
        // still puts the image or the error drawable into the target.
        holder.progressBar.setVisibility(View.VISIBLE);

        // Night mode is read through BrowMainAct.instance, not this adapter's context; the two
        // branches differ only in the error drawable.
        if (Prefs.isNightMode(BrowMainAct.instance)) {
            // Both override dimensions use the width, so the image is decoded for the square cell.
            ImageLoader.with(context).loadDrawable(tab.title).overrideSize(layoutParams.width, layoutParams.width)
                    .error(R.drawable.night_empty_image).placeholderDrawable(new ColorDrawable(placeholderColors[random.nextInt(placeholderColors.length)]))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade()).into(holder.thumbnail);

        } else {


            ImageLoader.with(context).loadDrawable(tab.title).overrideSize(layoutParams.width, layoutParams.width)
                    .error(R.drawable.empty_image).placeholderDrawable(new ColorDrawable(placeholderColors[random.nextInt(placeholderColors.length)]))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade()).into(holder.thumbnail);
        }

        // The tag carries the bind position to the checkbox handler; it is reset on each bind, so
        // a recycled holder points at its new Tab.
        holder.checkBox.setTag(position);
        // Visibility and checked state are set on every bind, so a recycled cell never keeps
        // another Tab's state.
        holder.checkBox.setVisibility(checkboxVisibility);
        holder.checkBox.setChecked(tab.selected);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time; itemClickListener is called without a
                // null check, so it must be set.
                itemClickListener.onImageClick(position);
            }
        });

        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no tap is reported after it.
                itemLongClickListener.onImageLongClick(position);
                return true;
            }
        });

    }

    ImageClickListener itemClickListener;
    ImageLongClickListener itemLongClickListener;

    public void setOnItemClickListener(ImageClickListener clickListener) {
        itemClickListener = clickListener;
    }

    public void setOnItemLongClickListener(ImageLongClickListener longClickListener) {
        itemLongClickListener = longClickListener;
    }

    public interface ImageClickListener {
        void onImageClick(int position);
    }

    public interface ImageLongClickListener {
        void onImageLongClick(int position);
    }

    public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.r_item_image, parent, false);
        return new ImageViewHolder(view);
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        ToggleButton checkBox;
        ProgressBar progressBar;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivAlbumThumb);
            // CENTER_CROP fills the square cell and cuts off the overflow of the longer side.
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setLayoutParams(layoutParams);
            checkBox = (ToggleButton) itemView.findViewById(R.id.checkBox1);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pbLoading);
            checkBox.setLayoutParams(layoutParams);
            // The handler casts the checkbox's parent to FrameLayout for the scale animation, so
            // the layout must keep the checkbox inside a FrameLayout.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((FrameLayout) v.getParent()).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_btn));

                    int position = (int) v.getTag();
                    // Flips the Tab's flag and moves checkedCount by one in the same direction.
                    boolean checked = !photos.get(position).selected;
                    photos.get(position).selected = checked;
                    if (checked) {
                        checkedCount += 1;
                    } else {
                        checkedCount -= 1;
                    }

                    // Example: with 3 photos, checking the third sets checkedCount to 3, equal to
                    // totalCount, so allSelected becomes true; unchecking any one sets it back to
                    // false.
                    if (checkedCount == totalCount) {
                        allSelected = true;
                    } else {
                        allSelected = false;
                    }

                }
            });
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Inverts allSelected, applies it to every Tab and sets checkedCount to match. Example: 5
     * photos with 2 checked and allSelected false end with all 5 selected and checkedCount 5.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;

        for (Tab tab : photos) {
            tab.selected = allSelected;
        }

        checkedCount = allSelected ? totalCount : 0;

        notifyDataSetChanged();
    }

    /**
     * A position of -1 changes only checkbox visibility. Any other position also marks that Tab as
     * selected and counts it.
     */
    public void showCheckboxes(int position, int visibility) {
        checkboxVisibility = visibility;
        if (position != -1 && !photos.get(position).selected) {
            photos.get(position).selected = true;
            checkedCount += 1;
        }
        // A full refresh, so the new visibility reaches every bound cell.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Posted to the UI thread of ListDetectedPicsAct.instance, which must be non-null; the
        // flags are cleared later, not by the time this method returns.
        ListDetectedPicsAct.instance.runOnUiThread(new Runnable() {
            public void run() {
                for (Tab t : photos) {
                    t.selected = false;
                }

                allSelected = false;
                checkedCount = 0;
                notifyDataSetChanged();

            }
        });

    }

    /**
     * Order follows photos; an empty list comes back when nothing is selected.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (Tab tab : photos) {
            if (tab.selected) {
                paths.add(tab.title);
            }
        }

        return paths;
    }
}
