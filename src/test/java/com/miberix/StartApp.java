/*
 * Starts whichever activity the manifest marks as the launcher, lets the work it posted run, then
 * prints the visible texts and list sizes depth-first and draws the window's root view into a PNG
 * file. It is written as a JUnit test so that Robolectric supplies the Android runtime, and native
 * graphics mode makes the drawing produce real pixels.
 */
package com.miberix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (not a test; surefire leaves it out): launches the manifest's launcher activity under
 * Robolectric, with GlobalContext as the Application, against the local Parse Server, prints what the
 * first screen shows and writes target/first-screen.png. README: how to run it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is looked up rather than named, so this follows the manifest; a package
        // without a launcher activity gives null here, and the next line then throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible, so its views are
        // laid out before they are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work the activity posted to the main looper during setup, so the printout and
        // picture show its result.
        idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("First screen: " + launcher.getSimpleName());
        print(root, "  ");
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; if the target folder is
        // missing, FileOutputStream throws.
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * A view that is not VISIBLE cuts off its whole subtree, and empty TextViews print nothing.
     * Each level adds two spaces of indent. An AdapterView reports its adapter's count, which can
     * include items with no child view, and its children are still visited as a ViewGroup.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof AdapterView)
            System.out.println(indent + view.getClass().getSimpleName() + " with " + ((AdapterView<?>) view).getCount() + " items:");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
