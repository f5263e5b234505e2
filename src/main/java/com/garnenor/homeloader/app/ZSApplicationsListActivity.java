/*
 * Shows a grid of the installed activities that act as launcher entry points and starts whichever
 * one the user taps. onCreate fills launcherActivities before the grid gets its adapter, and
 * onItemClick reads that list by position, so taps assume the grid shows items in the list's
 * order.
 */
package com.garnenor.homeloader.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garnenor.homeloader.R;

import java.util.List;

public class ZSApplicationsListActivity extends Activity implements AdapterView.OnItemClickListener {

    private GridView gridView;

    List<ResolveInfo> launcherActivities;
    PackageManager  packageManager;

    /**
     * Asks the package manager for every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER.
     */
    private void loadLauncherActivities() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherActivities = packageManager.queryIntentActivities(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageManager = getPackageManager();
        // Must run after packageManager is assigned, since loadLauncherActivities queries it.
        loadLauncherActivities();

        setContentView(R.layout.app_list);
        gridView = (GridView) findViewById(R.id.app_grid);
        gridView.setAdapter(new AppListAdapter(this));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView gridview, View view, int position, long row) {
        ResolveInfo selectedInfo = launcherActivities.get(position);
        String packageName = selectedInfo.activityInfo.packageName;
        String className = selectedInfo.activityInfo.name;

        // An explicit component, built from package and class name, starts exactly the tapped
        // activity.
        ComponentName componentName = new ComponentName(packageName, className);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        try {
            // If that activity is gone, the exception is swallowed and the tap does nothing.
            startActivity(intent);
        } catch(ActivityNotFoundException e) {}
    }
}
