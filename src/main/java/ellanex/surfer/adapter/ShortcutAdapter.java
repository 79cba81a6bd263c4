/*
 * Shows shortcut tiles in a RecyclerView, loading each thumbnail through ImageLoader and giving
 * each regular tile a rounded background in its own colour. The layout is chosen by position, with
 * the last one getting the add card, while the image is chosen by the shortcut's addItem flag. The
 * two agree only when the add entry sits last. Taps and long presses pass the shortcut at the
 * holder's current position to the two listeners; setShortcuts swaps the whole list and redraws.
 */
package ellanex.surfer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;

import ellanex.surfer.model.Shortcut;
import ellanex.surfer.prefs.Prefs;

import vault.alarmlock.ImageLoader;
import vault.alarmlock.R;

public class ShortcutAdapter extends RecyclerView.Adapter {


    private ArrayList<Shortcut> shortcuts;
    Context context;
    /**
     * Thumbnail edge in pixels for 60dp, used as both width and height of regular tiles.
     */
    int thumbSize;
    OnItemClickListener clickListener;
    OnItemLongClickListener longClickListener;

    public ShortcutAdapter(Context context, ArrayList<Shortcut> shortcuts, OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.shortcuts = shortcuts;
        this.context = context;
        thumbSize = (int) Prefs.dpToPx(60, context);
        clickListener = listener;
        longClickListener = longListener;
    }

    private boolean isLastPosition(int position) {
        return position == shortcuts.size() - 1;
    }

    @Override
    public int getItemCount() {
        return shortcuts.size();
    }

    // the last item uses the "add" card layout
    @Override
    public int getItemViewType(int pos) {
        // 1 selects add_item_card in createHolder; 0 selects r_bookm_item.
        return isLastPosition(pos) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindShortcut((ShortcutHolder) holder, position);
    }

    /**
     * Replaces the list reference rather than its contents and redraws every row; click handlers
     * read this field, so they see the new list at once.
     */
    public void setShortcuts(ArrayList<Shortcut> shortcuts) {
        this.shortcuts = shortcuts;
        notifyDataSetChanged();
    }

    public void bindShortcut(ShortcutHolder holder, int position) {
        Shortcut shortcut = shortcuts.get(position);
        if (shortcut != null) {
            if (!shortcut.getAddItem()) {
                // A path of one character or less counts as no file. An empty source is loaded so
                // that the browser_globe error drawable is shown.
                if (shortcut.getFilePath().length() > 1) {
                    File sf = new File(shortcut.getFilePath());
                    // The signature is the file's last-modified time, so a file rewritten at the
                    // same path gets a fresh cache key; a missing file gives 0.
                    ImageLoader.with(context).loadDrawable(sf).overrideSize(thumbSize, thumbSize).signature(new ObjectKey("" + sf.lastModified())).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);
                } else {
                    ImageLoader.with(context).loadDrawable("").overrideSize(thumbSize, thumbSize).error(R.drawable.browser_globe).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);
                }
            } else {
                // The add tile also loads an empty source and relies on the error drawable, picked
                // by night mode; it is not size-overridden.
                if (Prefs.isNightMode(context)) {
                    ImageLoader.with(context).loadDrawable("").error(R.drawable.night_add_more).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);
                } else {

                    ImageLoader.with(context).loadDrawable("").error(R.drawable.add_more).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);
                }
            }
            // Concatenating with "" turns a null label into the text "null".
            String name = "" + shortcut.label;
            holder.nameView.setText(name);
            if (Prefs.isNightMode(context)) {
                holder.nameView.setTextColor(Color.parseColor("#FFFFFF"));

            } else {
                holder.nameView.setTextColor(Color.parseColor("#000000"));

            }
            // Only regular tiles get the coloured rounded background; add tiles keep the layout's
            // own.
            if (!shortcut.getAddItem()) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(shortcut.getColor());
                background.setShape(GradientDrawable.RECTANGLE);
                background.setCornerRadius(Prefs.dpToPx(5, context));
                // setBackground exists from API 16 (Jelly Bean); older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.frameBackground.setBackground(background);
                } else {
                    holder.frameBackground.setBackgroundDrawable(background);
                }
            }
        }
    }

    public ShortcutHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 1 ? R.layout.add_item_card : R.layout.r_bookm_item, parent, false);
        return new ShortcutHolder(view);
    }

    public class ShortcutHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private FrameLayout frameBackground;
        private TextView nameView;


        /**
         * Listeners are attached once per holder and look up the shortcut through
         * getAdapterPosition at tap time, so they follow moves and list swaps. The holder also
         * recomputes the outer thumbSize with the same value.
         */
        public ShortcutHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivStoryImage);
            frameBackground = (FrameLayout) itemView.findViewById(R.id.flBg);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            thumbSize = (int) Prefs.dpToPx(60, context);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(shortcuts.get(getAdapterPosition()));
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Shortcut s = shortcuts.get(getAdapterPosition());
                    longClickListener.onItemLongClick(s);
                    // Returning true consumes the long press so no normal click follows.
                    return true;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Shortcut s);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Shortcut s);
    }
}
