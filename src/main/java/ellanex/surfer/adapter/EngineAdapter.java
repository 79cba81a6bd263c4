/*
 * Supplies rows for a list of search engines from parallel arrays of names and icon resource ids,
 * marking one row as selected. The row count comes from icons, so names must hold at least as many
 * entries. setSelectedIndex moves the mark and redraws all rows; getItem and getItemId both just
 * return the position.
 */
package ellanex.surfer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ellanex.surfer.Acts.BrowMainAct;
import ellanex.surfer.prefs.Prefs;

import vault.alarmlock.AppUtils;
import vault.alarmlock.R;

@SuppressLint("NewApi")
public class EngineAdapter extends BaseAdapter {
    private Activity activity;
    private String[] names;
    private int[] icons;
    /**
     * Position whose ivSelected marker is shown; a value outside the range marks no row.
     */
    int selectedIndex;

    public EngineAdapter(Activity activity, String[] names, int[] icons, int index) {
        this.activity = activity;
        this.names = names;
        this.icons = icons;
        selectedIndex = index;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Reused rows skip inflation. Name, icon and marker visibility are set on every call, so
        // they never keep values from an earlier row.
        if (convertView == null)
            vi = activity.getLayoutInflater().inflate(R.layout.engine_item_layout, null);
        TextView tvName = (TextView) vi.findViewById(R.id.tvName);
        tvName.setTypeface(AppUtils.typeface);
        // Night mode is read through BrowMainAct.instance, not the activity passed in.
        if (Prefs.isNightMode(BrowMainAct.instance)){
            tvName.setTextColor(BrowMainAct.instance.getResources().getColor(R.color.night_text));

        }
        tvName.setText(names[pos]);
        ImageView ivIcon = (ImageView) vi.findViewById(R.id.ivIcon);
        if (pos == selectedIndex)
            vi.findViewById(R.id.ivSelected).setVisibility(View.VISIBLE);
        else
            vi.findViewById(R.id.ivSelected).setVisibility(View.GONE);
        ivIcon.setImageResource(icons[pos]);
        return vi;
    }

}
