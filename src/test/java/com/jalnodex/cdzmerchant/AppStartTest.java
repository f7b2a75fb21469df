/*
 * Checks a cold start as the launcher performs it. Application setup must have installed
 * HSDAppCrashHandler as the default handler and started HSDService. The launcher activity must
 * finish itself and leave loginSuccess stored as false. The activity it starts must be
 * LoginActivity. The texts of that screen come from a depth-first walk of its views, and the
 * picture from drawing its decor view into an ARGB bitmap.
 */
package com.jalnodex.cdzmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnodex.cdzmerchant.app.HSDAppCrashHandler;
import com.jalnodex.cdzmerchant.app.HSDService;
import com.jalnodex.cdzmerchant.business.main.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 1, and the README's start command: the app as the launcher starts it. Prints the screen it
 * reaches and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends TestSupport {

    @Test
    public void launcherOpensLogin() throws Exception {
        // Robolectric creates the application before the test body runs, so these two checks see
        // what its startup already did: the handler it installed and the first service it asked to
        // start.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof HSDAppCrashHandler);
        assertEquals(HSDService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launch intent names the activity the manifest declares for the launcher. It is
        // loaded by class name, so the test follows the manifest rather than a fixed class.
        Activity welcome = launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        assertTrue(welcome.isFinishing());
        // Passing true as the default means this passes only if the start screen actually wrote
        // false under loginSuccess in sp_config.
        assertFalse(app().getSharedPreferences("sp_config", 0).getBoolean("loginSuccess", true));
        // next launches whatever activity the welcome screen started last.
        Activity screen = next(welcome);
        assertTrue(screen instanceof LoginActivity);

        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so this relies on launch having laid
        // the window out. NATIVE graphics mode makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The boolean result is ignored. If the folder could not be made, the stream below fails
        // instead.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * Appends " | text" for each visible TextView, or its hint in brackets when the text is empty,
     * visiting children in order and depth first. An empty EditText with hint Account adds " |
     * [Account]". A view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            texts.append(" | ").append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        // The instanceof test sits in the loop condition, so leaves end at once and only groups
        // recurse.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
