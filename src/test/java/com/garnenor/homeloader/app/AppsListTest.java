/*
 * Checks the app grid of ZSApplicationsListActivity against a fake launcher entry registered in
 * Robolectric's ShadowPackageManager. Rows are built by calling the adapter's getView directly,
 * and taps go through performItemClick. The result of a tap is read back as the next started
 * activity.
 */
package com.garnenor.homeloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnenor.homeloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppsListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());
    private final ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Main");

    /**
     * The entry needs a label and a MAIN/LAUNCHER filter to show up. It is registered before the
     * activity is built, so the list loaded during setup includes it.
     */
    private GridView openGridWithMaps() {
        ActivityInfo info = pm.addActivityIfNotPresent(maps);
        info.nonLocalizedLabel = "Maps";
        pm.addOrUpdateActivity(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(maps, launcher);
        ZSApplicationsListActivity list = Robolectric.buildActivity(ZSApplicationsListActivity.class,
                new Intent(app, ZSApplicationsListActivity.class)).setup().get();
        return (GridView) list.findViewById(R.id.app_grid);
    }

    /**
     * Rows are found by their label because the code does not fix their order. A missing label
     * throws AssertionError, so the failure names it.
     */
    private int position(GridView grid, String label) {
        for (int i = 0; i < grid.getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) row.findViewById(R.id.txt_appname)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(label + " not in the grid");
    }

    @Test
    public void gridListsLauncherActivitiesAndTapStartsTheChosenOne() {
        GridView grid = openGridWithMaps();
        assertEquals(2, grid.getCount()); // this app's own launcher entry and Maps
        int at = position(grid, "Maps");
        View row = grid.getAdapter().getView(at, null, grid);
        assertNotNull(((ImageView) row.findViewById(R.id.img_appicon)).getDrawable());
        // The view argument is null, and the position doubles as the row id.
        grid.performItemClick(null, at, at);
        assertEquals(maps, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void tapOnActivityGoneSinceLoadDoesNothing() {
        GridView grid = openGridWithMaps();
        int at = position(grid, "Maps");
        // The activity is removed after the grid is built, so its row remains.
        // checkActivities(true) makes startActivity throw when nothing resolves. A null next
        // activity therefore shows that the tap was handled without a start.
        pm.removeActivity(maps);
        shadowOf(app).checkActivities(true);
        grid.performItemClick(null, at, at);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void setUpScreenButtonOpensTheList() {
        // The configuration screen's all_apps button is expected to open this list.
        ZSConfigurationActivity config = Robolectric.buildActivity(ZSConfigurationActivity.class,
                new Intent(app, ZSConfigurationActivity.class)).setup().get();
        config.findViewById(R.id.all_apps).performClick();
        assertEquals(new ComponentName(app, ZSApplicationsListActivity.class),
                shadowOf(config).getNextStartedActivity().getComponent());
    }
}
