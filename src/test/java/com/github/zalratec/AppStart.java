package com.github.zalratec;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (not a test): launches the manifest's MAIN/LAUNCHER activity as a
 * launcher does, grants storage as a user tapping Allow, follows the splash to the home screen and
 * saves target/start/home.png; with -Dpdf=PATH it also opens that file in the reader and saves
 * target/start/page.png. Run: mvn -q test -Dtest=AppStart -Dpdf=PATH
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first activity declared for MAIN/LAUNCHER. With none, get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, info.activityInfo.name);
        Activity splash = start(launch);
        // The splash starts the home activity itself. getNextStartedActivity returns that intent,
        // which is then built here.
        Activity home = start(shadowOf(splash).getNextStartedActivity());
        save(home, "home.png");
        String pdf = System.getProperty("pdf");
        if (pdf != null && !pdf.isEmpty()) {
            // A bare path becomes a scheme-less Uri, e.g. /tmp/a.pdf parses with path /tmp/a.pdf.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(new File(pdf).getAbsolutePath()))
                    .setClassName(app, "com.github.zalratec.pdf.ui.activity.ReaderActivity")
                    .putExtra("NUMBER_OF_PAGE", 1);
            save(start(view), "page.png");
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs posted main-thread work so the screen has settled before capture.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Fixed 720x1280 portrait frame, matched pixel for pixel by the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start", name);
        // Creates target/start relative to the working directory on the first run.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + out.getAbsolutePath());
    }
}
