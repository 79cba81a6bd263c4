/*
 * Feeds a list widget with one row per ApplicationInfo, showing its icon and label as resolved
 * through the given PackageManager. Recycled rows keep a holder with their two child views in the
 * view's tag, so later calls skip the view lookups.
 */
package app.gallery;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vault.alarmlock.R;

public class AppInfoAdapter extends BaseAdapter {

    private Context context;
    private List<ApplicationInfo> apps;
    private PackageManager packageManager;

    public AppInfoAdapter(Context context, List<ApplicationInfo> applications, PackageManager packageManager) {
        this.context = context;
        apps = applications;
        this.packageManager = packageManager;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        AppInfoHolder appInfoHolder;
        // A null view means there is no row to reuse, so a new one is inflated and its holder
        // attached.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_appinfo, null);
            appInfoHolder = new AppInfoHolder();

            appInfoHolder.icon =  view.findViewById(R.id.ivIcon);
            appInfoHolder.name = view.findViewById(R.id.tvName);

            view.setTag(appInfoHolder);
        } else {
            appInfoHolder = (AppInfoHolder) view.getTag();
        }
        ApplicationInfo applicationInfo = apps.get(i);
        // Icon and label are loaded from the PackageManager on every call; nothing here caches
        // them.
        appInfoHolder.icon.setImageDrawable(applicationInfo.loadIcon(packageManager));
        appInfoHolder.name.setText(applicationInfo.loadLabel(packageManager));

        return view;
    }

    private class AppInfoHolder{
        TextView name;
        ImageView icon;

    }
}
