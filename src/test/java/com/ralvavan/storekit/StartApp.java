package com.ralvavan.storekit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): starts the catalogue server stand-in, launches the LAUNCHER activity, lets it settle, prints the texts on
 * screen and writes target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("== catalogue server stand-in: " + Catalog.start() + " ==");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, launch).setup().visible().get();
        final long until = System.currentTimeMillis() + 3000;
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return System.currentTimeMillis() > until;
            }
        });
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " ==");
        for (String text : Screen.texts(root)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // Images fade in from their first frame on the looper's clock: draw it, let the fade run, draw again.
        root.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot: " + png.getPath() + " ==");
    }
}
