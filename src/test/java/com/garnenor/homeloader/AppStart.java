/*
 * Runs the app's launcher activity on the JVM with Robolectric, so no device is needed. The
 * activity class is found by resolving the launcher intent, then it is built by reflection and
 * driven through its lifecycle. Once the main looper has drained, the code walks every root view
 * that WindowManagerGlobal has attached. The fixed 1280x800 mdpi qualifiers set the window sizes.
 * Native graphics mode makes draw() produce real pixels.
 */
package com.garnenor.homeloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host. Launches the activity the launcher intent resolves to,
 * lets it settle, prints the texts on screen and saves a PNG of each window under
 * target/screenshots. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the resolved launcher entry, so whatever activity the manifest
        // marks as launcher is the one started.
        String activity = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        System.out.println("Launching " + activity);
        // setup() runs create, start, postCreate, resume and makes the activity visible, in that
        // order.
        Robolectric.buildActivity(Class.forName(activity).asSubclass(android.app.Activity.class),
                launch).setup();
        // Draining the looper runs work the activity posted during startup, so windows opened that
        // way, such as dialogs, are listed below.
        shadowOf(Looper.getMainLooper()).idle();

        // The screenshot.dir system property overrides the output folder. mkdirs creates it on a
        // first run, so the PNG writes don't fail.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Each name is one attached root, such as the activity window or a dialog. Its index names
        // the file: window0.png, window1.png and so on.
        String[] names = windows.getViewRootNames();
        for (int i = 0; i < names.length; i++) {
            View root = windows.getRootView(names[i]);
            System.out.println("== window " + i + ": " + names[i]);
            printTexts(root, "  ");
            // Bitmap.createBitmap throws on a zero width or height, so a window not yet laid out
            // is skipped here. Its texts are still printed.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                        Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File(dir, "window" + i + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  saved " + png.getAbsolutePath());
            }
        }
    }

    /**
     * Walks the tree depth first, printing each non-empty TextView text in tree order. A hidden
     * view returns at once, which skips its whole subtree. The indent is passed down unchanged, so
     * the output stays flat.
     */
    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
