/*
 * Shows Setting entries as rows with a name line, a value line and an action icon, and passes the
 * tapped Setting to one of three listener interfaces. The ArrayList given to the constructor is
 * kept by reference and changed in place by insertItem, moveItem and removeItem, each of which
 * sends the matching RecyclerView notification so the animations follow the data. updateItems
 * reaches a target list by calling removeMissing, addMissing and reorderTo in that order. Each
 * row's look is fixed when its holder is created, from night mode and from whether a long-click
 * listener was supplied.
 */
package ellanex.surfer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ellanex.surfer.model.Setting;
import ellanex.surfer.prefs.Prefs;
import vault.alarmlock.R;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, not a copy; changes made to it outside this adapter send no
     * notification to the RecyclerView.
     */
    private ArrayList<Setting> items;
    Context context;
    ItemClickListener itemClickListener;
    ItemLongClickListener longClickListener;
    ItemActionListener actionListener;

    public HistoryAdapter(Context context, ArrayList<Setting> array,
                          ItemClickListener itemClickListener,
                          ItemLongClickListener longClickListener,
                          ItemActionListener actionListener) {
        this.items = array;
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.longClickListener = longClickListener;
        this.actionListener = actionListener;
    }

    /**
     * Walks from the end so that removing index i never shifts an index still to be visited.
     * Membership uses contains, so Setting.equals decides. Example: items [A, B, C] and newModels
     * [B]: i=2 removes C, i=1 keeps B, i=0 removes A.
     */
    private void removeMissing(List<Setting> newModels) {
        for (int i = items.size() - 1; i >= 0; i--) {
            final Setting model = items.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Inserts each missing model at its index in newModels, walking forward, and relies on
     * removeMissing having run first. Example: items [B] and newModels [A, B, C]: A goes in at 0
     * giving [A, B], B is kept, and C goes in at 2 giving [A, B, C].
     */
    private void addMissing(List<Setting> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Setting model = newModels.get(i);
            if (!items.contains(model)) {
                insertItem(i, model);
            }
        }
    }

    /**
     * Fixes positions from the last target slot to the first and skips models already in place, so
     * a list that is already in order sends no moves. Example: items [B, A] and newModels [A, B]:
     * slot 1 moves B from 0 to 1 giving [A, B], then A is already at 0.
     */
    private void reorderTo(List<Setting> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Setting model = newModels.get(toPosition);
            final int fromPosition = items.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.r_history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    /**
     * position may be 0 to items.size(); any other value makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public void insertItem(int position, Setting setting) {
        items.add(position, setting);
        notifyItemInserted(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HistoryViewHolder vh = (HistoryViewHolder) holder;

        final Setting item = items.get(position);
        // Concatenating with an empty string turns a null name into the text "null" rather than
        // passing null to setText.
        String title = item.name + "";
        vh.nameText.setText(title);
        vh.urlText.setText(item.value);
    }

    // Brings the adapter's items in line with the given list: removes, inserts and moves entries
    public void updateItems(List<Setting> newModels) {
        // Removal runs first so the inserts see only wanted entries, and reordering runs last,
        // once both lists hold the same members.
        removeMissing(newModels);
        addMissing(newModels);
        reorderTo(newModels);
    }

    /**
     * toPosition counts in the list after the removal, as notifyItemMoved expects. Example: [A, B,
     * C] with moveItem(0, 2) removes A to get [B, C], then adds it at 2 to get [B, C, A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        Setting model = items.remove(fromPosition);
        items.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    public Setting removeItem(int position) {
        final Setting model = items.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Inner, non-static class, so its handlers read the adapter's current items and listeners.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView actionImage;
        private TextView nameText;
        private TextView urlText;

        public HistoryViewHolder(View view) {
            super(view);
            this.actionImage = (ImageView) view.findViewById(R.id.ivAction);

            // Without a long-click listener, the action icon becomes the cross-arrow drawable for
            // the current theme and its word Open. Otherwise the layout's own image and word stay.
            if (longClickListener == null) {
                ((TextView) view.findViewById(R.id.tvAction)).setText(R.string.open_app);
                if (Prefs.isNightMode(view.getContext()))
                    actionImage.setImageResource(R.drawable.night_cross_arrow);
                else actionImage.setImageResource(R.drawable.cross_arrow);
            }

            this.nameText = (TextView) view.findViewById(R.id.tvName);
            this.urlText = (TextView) view.findViewById(R.id.tvUrl);

            // These colours are set once per holder, so a night-mode change reaches only rows
            // whose holders are created afterwards; in day mode the layout's own colours stay.
            if (Prefs.isNightMode(context)) {
                nameText.setTextColor(Color.parseColor("#FFFFFF"));
                urlText.setTextColor(Color.parseColor("#FFFFFF"));
                view.findViewById(R.id.NightMode_BG).setBackgroundColor(Color.parseColor("#272726"));
                view.findViewById(R.id.cardview).setBackgroundColor(Color.parseColor("#CA272726"));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemClickListener is called without a null check, so it must be set whenever
                    // rows can be tapped. A row being removed or laid out (no position) is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        itemClickListener.onItemClick(items.get(getAdapterPosition()));
                }
            });
            actionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap whose adapter position falls outside items is only logged and is not
                    // passed on.
                    try {
                        // Only IndexOutOfBoundsException is caught, so actionListener must be
                        // non-null whenever the icon can be tapped.
                        actionListener.onItemAction(items.get(getAdapterPosition()));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Returns true only when a listener handled the press; without one the long press
            // stays unconsumed.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean isLongClick = false;
                    if (longClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        longClickListener.onItemLongClick(items.get(getAdapterPosition()));
                        isLongClick = true;
                    }
                    return isLongClick;
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(Setting s);
    }

    public interface ItemActionListener {
        void onItemAction(Setting s);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(Setting s);
    }
}
