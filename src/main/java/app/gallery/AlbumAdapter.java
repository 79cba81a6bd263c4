/*
 * Binds a list of MediaItem paths to RecyclerView cells, loads each file's thumbnail or a type
 * placeholder through the ImageLoader, and tracks a multi-select state. Cell size depends on the
 * static ExploreAlbAct.viewMode. onCreateViewHolder builds an AlbumViewHolder, whose constructor
 * also fills the adapter's shared context, density and screen size. onBindViewHolder then sizes
 * and fills each cell in bindItem. Selection lives in each item's selected flag plus the counter
 * selectedCount; the checkbox listener, selectItem, toggleAll, setCheckVisibility and
 * clearSelection keep these in step and report them through SelectionCountListener, while
 * checkVisibility decides whether a tap opens an item or toggles its checkbox.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.listener.ThumbnailLoadListener;
import com.task.MediaType;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import vault.alarmlock.ExploreAlbAct;
import vault.alarmlock.R;

public class AlbumAdapter extends RecyclerView.Adapter {

    private com.listener.ItemClickListener clickListener;
    private com.listener.ItemLongClickListener longClickListener;
    /**
     * The caller's list itself, stored without copying; getItems and getItemList hand back this
     * same instance.
     */
    private ArrayList<MediaItem> items;
    /**
     * Number of items marked selected; getSelectedItems and getSelectedPaths skip their scan when
     * it is below 1, so it has to match the items' flags.
     */
    private int selectedCount;
    /**
     * View.GONE or View.VISIBLE for every cell's checkbox; while VISIBLE, a tap toggles the
     * checkbox and long presses are ignored.
     */
    private int checkVisibility = View.GONE;
    private SelectionCountListener countListener;
    private Context context;
    /**
     * density, display, screenSize and padding are written by each AlbumViewHolder constructor, so
     * bindItem uses the values from the most recently created holder.
     */
    private float density;
    private Point screenSize;
    private Display display;
    private int padding;
    /**
     * Pixel size of the cell being bound, recomputed in bindItem and passed to the image loader as
     * the override size.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Item count as of construction or the last updateTotal call; the checkbox listener compares
     * selectedCount to it to set allSelected, and toggleAll uses it as the all-selected count.
     */
    int totalCount;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Looks up the cell's views once per inflated layout and installs the long-press and checkbox
     * listeners, which read the adapter's fields when the event fires rather than at construction.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public ImageView placeholder;
        public ImageView playIcon;
        public FrameLayout nameFrame;
        TextView nameText;
        TextView titleText;
        TextView sizeText;
        TextView dateText;
        CheckBox checkBox;
        RelativeLayout itemLayout;
        public FrameLayout frame;

        AlbumViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.ivAlbumThumb);
            placeholder = (ImageView) view.findViewById(R.id.ivPlaceHolder);
            itemLayout = (RelativeLayout) view.findViewById(R.id.relative_layout1);
            frame = (FrameLayout) view.findViewById(R.id.flMain);
            // Overwrites the adapter's context with the view's context, which is then cast to
            // Activity, so the RecyclerView must be hosted by an Activity.
            context = view.getContext();
            playIcon = (ImageView) view.findViewById(R.id.ivPlaybtn);
            nameFrame = (FrameLayout) view.findViewById(R.id.flFileName);
            nameText = (TextView) view.findViewById(R.id.tvFileName);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            sizeText = (TextView) view.findViewById(R.id.tv_size);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
            density = context.getResources().getDisplayMetrics().density;
            display = ((Activity) context).getWindowManager().getDefaultDisplay();
            screenSize = new Point();
            // screenSize holds the display size in pixels, used by the width-based view modes in
            // bindItem.
            display.getSize(screenSize);
            padding = 9;
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Long presses start selection only while checkboxes are hidden; the position
                    // falls back to the itemView tag set in bindItem.
                    if (checkVisibility != View.VISIBLE) {
                        int position = getAdapterPosition();
                        if (position < 0) {
                            position = (int) view.getTag();
                        }
                        longClickListener.onItemLongClick(position);
                    }
                    // Returns false, so the long press is not reported as consumed.
                    return false;
                }
            });
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FrameLayout) view.getParent()).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_button));
                    // Same fallback as the grid adapter: when getAdapterPosition() is negative,
                    // the position bound into the tag is used.
                    int position = getAdapterPosition();
                    if (position < 0)
                        position = (int) view.getTag();
                    // Flips the item's flag and moves selectedCount one step in the same
                    // direction; e.g. with 3 selected, unchecking one gives 2.
                    boolean selected = items.get(position).selected;
                    items.get(position).setSelected(selected = !selected);

                    if (selected)
                        selectedCount++;
                    else selectedCount--;
                    // allSelected is recomputed on every toggle so that a later toggleAll flips
                    // from the current state.
                    if (selectedCount == totalCount)
                        allSelected = true;
                    else allSelected = false;
                    if (countListener != null)
                        countListener.onSelectionCountChanged(selectedCount);
                }
            });
        }
    }

    /**
     * Formats the file's last-modified time as day/month/year; any exception leaves the empty
     * string. A missing file reports lastModified 0, which formats as the epoch date in the
     * default time zone.
     */
    private String getFormattedDate(String path) {
        String date = "";
        try {
            File file = new File(path);
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            date = formatter.format(file.lastModified());
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Passes the file length to formatSize, or returns the empty string if an exception is thrown;
     * a missing file has length 0 and shows as 0 B.
     */
    private String getFormattedSize(String path) {
        String size = "";
        try {
            File file = new File(path);
            long len = file.length();
            size = formatSize(len);
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Picks the unit from the base-1024 logarithm and keeps at most one decimal; e.g. 1536 gives a
     * log ratio of 1.06, so 1 group, and 1536/1024 = 1.5 gives 1.5 kB. Zero or negative sizes
     * return 0 B before log10 is reached.
     */
    public String formatSize(long size) {
        if (size <= 0) {
            return "0 B";
        }

        String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public void setSelectionCountListener(SelectionCountListener listener) {
        this.countListener = listener;
    }

    /**
     * Sizes the cell for the current ExploreAlbAct.viewMode, picks a loading path by media type,
     * then fills texts, tags and the checkbox. itemWidth and itemHeight are reset first; a
     * viewMode outside 0 to 4 matches no branch, leaving them 0 and the layout params from the
     * previous bind.
     */
    public void bindItem(final AlbumViewHolder holder, int position) {
        MediaItem item = items.get(position);
        itemWidth = 0;
        itemHeight = 0;

        // Size the cell for the current layout mode
        if(ExploreAlbAct.viewMode==0) {
            // Mode 0 shows itemLayout, which the other modes hide, and uses a fixed 100 dp square;
            // e.g. density 2 gives 200 px, a 191 px frame, and a thumbnail of 191-9-7 = 175 by
            // 191-9-3 = 179 px.
            if (holder.itemLayout.getVisibility() == View.GONE) {
                holder.itemLayout.setVisibility(View.VISIBLE);
            }
            int size = (int) (100 * density + 0.5f);
            itemWidth = holder.frame.getLayoutParams().width = size - padding;
            itemHeight = holder.frame.getLayoutParams().height = size - padding;
            holder.thumbnail.getLayoutParams().width = holder.frame.getLayoutParams().width - padding - 7;
            holder.thumbnail.getLayoutParams().height = holder.frame.getLayoutParams().height - padding - 3;
            holder.placeholder.getLayoutParams().width = holder.frame.getLayoutParams().width - padding - 7;
            holder.placeholder.getLayoutParams().height = holder.frame.getLayoutParams().height - padding - 3;

        }
        else if(ExploreAlbAct.viewMode==1) {
            if (holder.itemLayout.getVisibility() == View.VISIBLE) {
                holder.itemLayout.setVisibility(View.GONE);
            }
            // Mode 1 uses half the screen width and a per-item height in dp; e.g. a 1080 px screen
            // gives a 531 px wide frame and a 531-9-7 = 515 px wide thumbnail.
            itemWidth = holder.frame.getLayoutParams().width = screenSize.x / 2 - padding;
            holder.thumbnail.getLayoutParams().width = holder.frame.getLayoutParams().width - padding - 7;
            holder.placeholder.getLayoutParams().width = holder.frame.getLayoutParams().width - padding - 7;
            if(item.getHeightRatio()==0){
                // An item without a ratio gets the album's default 150 dp, kept for later binds.
                int h=150;
                items.get(position).setHeightRatio(h);
                // e.g. density 2 gives (int)(300.5) = 300 px, and a thumbnail 300-9-5 = 286 px
                // tall.
                itemHeight = (int) (h * density + 0.5f);
                holder.frame.getLayoutParams().height = itemHeight;
                holder.thumbnail.getLayoutParams().height = holder.frame.getLayoutParams().height - padding - 5;
                holder.placeholder.getLayoutParams().height = holder.frame.getLayoutParams().height - padding - 5;
            }
            else{
                // Stored heights are in dp and converted with rounding, so the same item gets the
                // same height on every bind.
                itemHeight = (int) (item.getHeightRatio() * density + 0.5f);
                holder.frame.getLayoutParams().height = itemHeight;
                holder.thumbnail.getLayoutParams().height = holder.frame.getLayoutParams().height - padding - 5;
                holder.placeholder.getLayoutParams().height = holder.frame.getLayoutParams().height - padding - 5;
            }
        }
        else if(ExploreAlbAct.viewMode==2) {
            if (holder.itemLayout.getVisibility() == View.VISIBLE) {
                holder.itemLayout.setVisibility(View.GONE);
            }
            // Mode 2 spans the full screen width less 9+5 = 14 px, with a frame 190 dp less
            // padding tall.
            int size = (int) (190 * density + 0.5f);
            itemWidth = holder.frame.getLayoutParams().width = screenSize.x - padding - 5;
            itemHeight = holder.frame.getLayoutParams().height = size - padding;
            holder.thumbnail.getLayoutParams().width = holder.frame.getLayoutParams().width - padding - 3;
            holder.thumbnail.getLayoutParams().height = holder.frame.getLayoutParams().height - padding - 7;
            holder.placeholder.getLayoutParams().width = holder.frame.getLayoutParams().width - padding - 3;
            holder.placeholder.getLayoutParams().height = holder.frame.getLayoutParams().height - padding - 7;
        }
        else if(ExploreAlbAct.viewMode==3){
            if (holder.itemLayout.getVisibility() == View.VISIBLE) {
                holder.itemLayout.setVisibility(View.GONE);
            }
            // Modes 3 and 4 are squares of a half and a third of the screen width; e.g. a 1080 px
            // screen gives 531 px and 351 px frames.
            itemWidth = holder.frame.getLayoutParams().width = screenSize.x/2 - padding;
            itemHeight = holder.frame.getLayoutParams().height = screenSize.x/2 - padding;
            holder.thumbnail.getLayoutParams().width = holder.frame.getLayoutParams().width - padding - 7;
            holder.thumbnail.getLayoutParams().height = holder.frame.getLayoutParams().height - padding - 3;
            holder.placeholder.getLayoutParams().width = holder.frame.getLayoutParams().width - padding - 7;
            holder.placeholder.getLayoutParams().height = holder.frame.getLayoutParams().height - padding - 3;
        }
        else if(ExploreAlbAct.viewMode==4){
            if (holder.itemLayout.getVisibility() == View.VISIBLE) {
                holder.itemLayout.setVisibility(View.GONE);
            }
            itemWidth = holder.frame.getLayoutParams().width = screenSize.x/3 - padding;
            itemHeight = holder.frame.getLayoutParams().height = screenSize.x/3 - padding;
            holder.thumbnail.getLayoutParams().width = holder.frame.getLayoutParams().width - padding - 7;
            holder.thumbnail.getLayoutParams().height = holder.frame.getLayoutParams().height - padding - 3;
            holder.placeholder.getLayoutParams().width = holder.frame.getLayoutParams().width - padding - 7;
            holder.placeholder.getLayoutParams().height = holder.frame.getLayoutParams().height - padding - 3;
        }

        // Transition names exist only from API 21; each thumbnail gets a name tied to its
        // position, e.g. img4.
        if (Build.VERSION.SDK_INT >= 21)
            holder.thumbnail.setTransitionName("img" + position);
        // Rebuilt on every bind. While checkboxes show, a tap goes through the checkbox's own
        // listener, so selection counting happens in one place; otherwise the frame and thumbnail
        // views are passed along with the live adapter position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkVisibility == View.VISIBLE) {
                    holder.checkBox.performClick();
                } else
                    clickListener.onItemClick(holder.itemView.getContext(), holder.frame, holder.thumbnail, holder.getAdapterPosition());
            }
        });
        // Read back by the long-press listener when getAdapterPosition() is negative.
        holder.itemView.setTag(position);
        holder.thumbnail.setTag("iv" + position);
        String path = item.path;
        String name = new File(path).getName();
        // The media type is decided from the file name, not from the full path.
        MediaType mediaType = vault.alarmlock.AppUtils.getMediaType(context, name);
        // Videos show the play icon and hide the placeholder view. The thumbnail request is keyed
        // on the file's last-modified time and skips the disk cache, so a rewritten file is loaded
        // afresh.
        if (mediaType == MediaType.VIDEO) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.nameFrame.setVisibility(View.GONE);
            int imgRes = vault.alarmlock.AppUtils.getPlaceholder(mediaType);
            holder.placeholder.setVisibility(View.GONE);

            vault.alarmlock.ImageLoader.with(context).loadDrawable("").placeholder(imgRes).error(imgRes).dontAnimate().into(holder.placeholder);

            holder.thumbnail.setVisibility(View.VISIBLE);

            // Requests the itemWidth by itemHeight size at a 0.5 size multiplier;
            // ThumbnailLoadListener receives the holder and media type to react to the result.
            vault.alarmlock.ImageLoader.with(context).loadDrawable(item.path).
                    overrideSize(itemWidth, itemHeight).
                    error(imgRes).
                    signature(new ObjectKey("" + new File(path).lastModified())).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    addListener(new ThumbnailLoadListener(context, holder, mediaType)).
                    sizeMultiplier(0.5f).
                    dontAnimate().
                    into(holder.thumbnail);

        } else if (mediaType == MediaType.PHOTO) {
            // Photos keep the placeholder view visible and also use imgRes as the thumbnail's own
            // placeholder while it loads.
            holder.playIcon.setVisibility(View.GONE);
            holder.nameFrame.setVisibility(View.GONE);
            int imgRes = vault.alarmlock.AppUtils.getPlaceholder(mediaType);
            holder.placeholder.setVisibility(View.VISIBLE);

            vault.alarmlock.ImageLoader.with(context).loadDrawable("").placeholder(imgRes).placeholder(imgRes).error(imgRes).dontAnimate().into(holder.placeholder);

            holder.thumbnail.setVisibility(View.VISIBLE);

            vault.alarmlock.ImageLoader.with(context).loadDrawable(item.path).
                    placeholder(imgRes).
                    overrideSize(itemWidth, itemHeight).
                    error(imgRes).
                    signature(new ObjectKey("" + new File(path).lastModified())).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    addListener(new ThumbnailLoadListener(context, holder, mediaType)).
                    sizeMultiplier(0.5f).
                    dontAnimate().
                    into(holder.thumbnail);

        } else {
            // Any other type shows its type drawable stretched to the cell with FIT_XY and a
            // cross-fade; the name strip is shown in every mode except mode 0.
            holder.playIcon.setVisibility(View.GONE);
            if(ExploreAlbAct.viewMode==0)
                holder.nameFrame.setVisibility(View.GONE);
            else
                holder.nameFrame.setVisibility(View.VISIBLE);
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.placeholder.setVisibility(View.GONE);
            int imgRes = vault.alarmlock.AppUtils.getPlaceholder(mediaType);

            vault.alarmlock.ImageLoader.with(context).loadDrawable("").overrideSize(itemWidth, itemHeight).placeholder(imgRes).error(imgRes).diskCacheStrategy(DiskCacheStrategy.NONE).transition(DrawableTransitionOptions.withCrossFade()).into(holder.thumbnail);
        }
        // nameText and titleText both show the file name; size and date are read from the file on
        // each bind.
        holder.nameText.setText(name);
        holder.titleText.setText(name);
        holder.sizeText.setText(getFormattedSize(path));
        holder.dateText.setText(getFormattedDate(path));
        // The checkbox state is reapplied on each bind because holders are recycled across
        // positions.
        holder.checkBox.setVisibility(checkVisibility);
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(item.selected);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AlbumViewHolder) holder, position);
    }

    /**
     * Inflates without attaching to the parent; the RecyclerView attaches the view itself.
     */
    public AlbumViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.r_recycle_view_item_images, parent, false);
        return new AlbumViewHolder(view);
    }

    /**
     * Stores the list directly, records its size as totalCount, and calls init, which only
     * notifies that the data set changed.
     */
    public AlbumAdapter(Context context, ArrayList<MediaItem> paths, com.listener.ItemClickListener clickListener, com.listener.ItemLongClickListener longClickListener) {

        this.items = paths;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        totalCount = items.size();
        this.context = context;
        init();
    }

    /**
     * Receives the new selectedCount after each change.
     */
    public interface SelectionCountListener {
        void onSelectionCountChanged(int count);
    }

    /**
     * Returns a new list of the selected items in list order; it is empty, with no scan, when
     * selectedCount is below 1.
     */
    public ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> items = new ArrayList<>();
        if (selectedCount >= 1) {
            for (MediaItem item : this.items) {
                if (item.selected)
                    items.add(item);
            }
        }
        return items;
    }

    /**
     * Uses the same scan as getSelectedItems, but collects paths.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        if (selectedCount >= 1) {
            for (MediaItem item : items) {
                if (item.selected)
                    paths.add(item.path);
            }
        }
        return paths;
    }

    /**
     * Flips allSelected and applies it to every item; selectedCount becomes totalCount or 0.
     * countListener is called without a null check, so setSelectionCountListener must be called
     * first.
     */
    public void toggleAll() {
        allSelected = allSelected == false;
        for (MediaItem item : items) {
            item.selected = allSelected;
        }
        selectedCount = allSelected ? totalCount : 0;
        countListener.onSelectionCountChanged(selectedCount);
        notifyDataSetChanged();
    }

    /**
     * True after the last checkbox toggle made selectedCount equal totalCount, or after toggleAll
     * selected everything.
     */
    boolean allSelected;

    /**
     * Shows or hides all checkboxes and resets only the counter to 0; items' selected flags are
     * left unchanged. countListener is called without a null check, so it must already be set.
     */
    public void setCheckVisibility(int visibility) {
        checkVisibility = visibility;
        selectedCount = 0;
        countListener.onSelectionCountChanged(selectedCount);
        notifyDataSetChanged();
    }

    /**
     * Leaves selection mode: unselects all items, hides the checkboxes and zeroes the count,
     * without calling countListener.
     */
    public void clearSelection() {
        for (MediaItem item : items) {
            item.selected = false;
        }
        allSelected = false;
        checkVisibility = View.GONE;
        selectedCount = 0;
        notifyDataSetChanged();
    }

    /**
     * Marks one item, shows every checkbox and reports the new count if a listener is set.
     */
    public void selectItem(int position) {
        items.get(position).setSelected(true);
        selectedCount++;
        checkVisibility = View.VISIBLE;
        if (countListener != null)
            countListener.onSelectionCountChanged(selectedCount);
        notifyDataSetChanged();
    }

    /**
     * Call this after the list changes size, so the checkbox listener and toggleAll compare
     * against the current count.
     */
    public void updateTotal(){
        totalCount = items.size();
    }

    /**
     * Zeroes the counter only; items' flags are left untouched and no listener is called.
     */
    public void resetSelected(){
        selectedCount = 0;
    }

    public void init(){
        notifyDataSetChanged();
    }
    /**
     * getItems and getItemList both return the live list, so edits reach the adapter directly.
     */
    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public ArrayList<MediaItem> getItemList(){
        return items;
    }
}
