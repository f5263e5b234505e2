/*
 * List adapter that shows the owning activity's launcherActivities as one row per ResolveInfo,
 * with its icon and label loaded through the activity's package manager. The count, the items and
 * the row views all read that one list directly, so a change to it appears only when the list view
 * asks the adapter again.
 */
package com.garnenor.homeloader.app;

import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnenor.homeloader.R;

public class AppListAdapter extends BaseAdapter{

    public AppListAdapter(ZSApplicationsListActivity activity) {
        super();
        this.activity = activity;
    }

    final ZSApplicationsListActivity activity;

    public final int getCount() {
        return activity.launcherActivities.size();
    }

    public final Object getItem(int position) {
        return activity.launcherActivities.get(position);
    }

    public final long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is; only a missing row is inflated from applist_item,
        // with no parent.
        if(convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.applist_item, null);
        }

        ImageView iconView = (ImageView) convertView.findViewById(R.id.img_appicon);
        TextView titleView = (TextView) convertView.findViewById(R.id.txt_appname);

        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ResolveInfo info = activity.launcherActivities.get(position);
        // Icon and label are loaded again on every bind, recycled rows included.
        iconView.setImageDrawable(info.activityInfo.loadIcon(activity.packageManager));
        titleView.setText(info.activityInfo.loadLabel(activity.packageManager));

        return convertView;
    }

}
