/*
 * Lists lockable items in a RecyclerView with fast scrolling. A background task builds the rows: a
 * header and the Wi-Fi and Bluetooth toggles, read from the prefs wifiLock and btLock, then a
 * header and every launchable app except this one, sorted by name and marked locked from
 * ComponentToggler. Loading starts when setLoadListener is called, and the results replace items
 * on the main thread. A header's lock icon shows whether every lockable row in its section is
 * locked, and is worked out again each time the header is bound. Taps on a header pass that
 * section's lockable rows to the section listener; taps on an app pass the row's position to the
 * item listener. updateSection reports whether a changed section is now wholly unlocked.
 */
package ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.ComponentToggler;

import com.listeners.OnSectionClickListener;
import com.model.AppItem;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import vault.alarmlock.R;

/**
 * The app list: section 10 holds the Wi-Fi and Bluetooth toggles (rows 1 and 2, kept in the prefs
 * wifiLock and btLock), section 0 the device's launchable apps with their state from
 * ComponentToggler. A tap on a header hands the section's rows to the OnSectionClickListener.
 */
public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * A section id is stored on each row and used for grouping; connectivity comes first in the
     * list even though its id is larger.
     */
    public static final int SECTION_APPS = 0;
    public static final int SECTION_CONNECTIVITY = 10;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface LoadListener {
        void onLoadStarted();

        void onAppsLoaded();

        void onSectionStateChanged(boolean allSectionUnlocked);
    }

    private Context context;
    /**
     * Public and replaced wholesale when loading finishes, so the positions given to listeners
     * index into the list as it stands now.
     */
    public List<AppItem> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnSectionClickListener sectionClickListener;
    private LoadListener loadListener;

    public AppListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnSectionClickListener(OnSectionClickListener listener) {
        sectionClickListener = listener;
    }

    /**
     * Loading starts once someone listens: the apps are read in the background and shown when done.
     */
    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
        // The listener must not be null, since it is called at once. Each call starts another
        // load; onPostExecute clears items first, so repeated loads do not duplicate rows.
        loadListener.onLoadStarted();
        new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public AppItem getItem(int position) {
        return items.get(position);
    }

    /** The lockable rows of a section. */
    private ArrayList<AppItem> getSection(int section) {
        // Only rows whose isToggleable is true are returned, as a fresh list on each call.
        ArrayList<AppItem> list = new ArrayList<>();
        for (AppItem item : items) {
            if (item.section == section && item.isToggleable())
                list.add(item);
        }
        return list;
    }

    /** Tells the listener whether the section whose rows just changed is now wholly unlocked. */
    public void updateSection(ArrayList<AppItem> list) {
        // An empty list counts as wholly unlocked.
        boolean allSectionUnlocked = true;
        for (AppItem item : list) {
            if (item.locked)
                allSectionUnlocked = false;
        }
        if (loadListener != null)
            loadListener.onSectionStateChanged(allSectionUnlocked);
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, List<AppItem>> {
        @Override
        protected List<AppItem> doInBackground(Void... voids) {
            PackageManager pm = context.getPackageManager();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The locked set is read once per load, on the background thread; later lock changes
            // are not picked up until another load runs.
            HashSet<String> locked = ComponentToggler.getInstance(context).getLockedApps();

            List<AppItem> list = new ArrayList<>();
            list.add(new AppItem(AppItem.TYPE_HEADER, SECTION_CONNECTIVITY, context.getString(R.string.section_connectivity), null, null, false));
            list.add(new AppItem(AppItem.TYPE_APP, SECTION_CONNECTIVITY, context.getString(R.string.wifi), "wifi",
                    ContextCompat.getDrawable(context, R.drawable.ic_wifi), prefs.getBoolean("wifiLock", false)));
            list.add(new AppItem(AppItem.TYPE_APP, SECTION_CONNECTIVITY, context.getString(R.string.bluetooth), "bluetooth",
                    ContextCompat.getDrawable(context, R.drawable.ic_bluetooth), prefs.getBoolean("btLock", false)));
            list.add(new AppItem(AppItem.TYPE_HEADER, SECTION_APPS, context.getString(R.string.section_apps), null, null, false));

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            HashSet<String> seen = new HashSet<>();
            // Seeding the set with this app's own package keeps it out of the list. seen.add
            // returns false for a package with several launcher activities, so each package gets
            // one row, labelled from the first activity returned.
            seen.add(context.getPackageName());
            List<AppItem> apps = new ArrayList<>();
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                String packageName = info.activityInfo.packageName;
                if (seen.add(packageName)) {
                    apps.add(new AppItem(AppItem.TYPE_APP, SECTION_APPS, info.loadLabel(pm).toString(), packageName,
                            info.loadIcon(pm), locked.contains(packageName)));
                }
            }
            // Case is ignored, so "apple" sorts before "Banner".
            Collections.sort(apps, new Comparator<AppItem>() {
                @Override
                public int compare(AppItem a, AppItem b) {
                    return a.name.compareToIgnoreCase(b.name);
                }
            });
            list.addAll(apps);
            return list;
        }

        @Override
        protected void onPostExecute(List<AppItem> list) {
            // onPostExecute runs on the main thread, so replacing items and notifying the adapter
            // here is done where the RecyclerView reads them.
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
            if (loadListener != null)
                loadListener.onAppsLoaded();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public String getSectionName(int position) {
        String name = items.get(position).name;
        // The fast-scroll label is the upper-cased first letter of the row's name, for headers
        // too; a null or empty name gives "".
        return name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types are the rows' own type values: TYPE_HEADER gets the section layout, and every
        // other type the app layout.
        if (viewType == AppItem.TYPE_HEADER)
            return new HeaderHolder(inflater.inflate(R.layout.r_app_section, parent, false));
        return new AppHolder(inflater.inflate(R.layout.r_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppItem item = items.get(position);
        if (holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            header.title.setText(item.name);
            // Starts true, so a section with no lockable rows still shows the locked icon.
            boolean allLocked = true;
            for (AppItem app : getSection(item.section)) {
                if (!app.locked)
                    allLocked = false;
            }
            // Worked out only at bind time, so a header updates after its rows change only once
            // the adapter is notified again.
            header.state.setImageResource(allLocked ? R.drawable.lock : R.drawable.unlock);
        } else {
            AppHolder app = (AppHolder) holder;
            app.name.setText(item.name);
            app.icon.setImageDrawable(item.icon);
            app.lock.setBackgroundResource(item.locked ? R.drawable.lock_app : R.drawable.unlock);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView state;

        HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tvSection);
            state = (ImageView) itemView.findViewById(R.id.ivSectionLock);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION while the row is being removed or laid out again,
            // and such taps are ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && sectionClickListener != null) {
                int section = items.get(position).section;
                // The listener receives a fresh list of the lockable rows, not the rows'
                // positions.
                sectionClickListener.onSectionClick(v, section, getSection(section));
            }
        }
    }

    class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView name;
        ImageView lock;

        AppHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.applist_item_icon);
            name = (TextView) itemView.findViewById(R.id.applist_item_name);
            lock = (ImageView) itemView.findViewById(R.id.applist_item_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Passes the adapter position; the listener looks the row up through getItem.
            if (position != RecyclerView.NO_POSITION && itemClickListener != null)
                itemClickListener.onItemClick(v, position);
        }
    }
}
