/*
 * Exercises app-wide behaviour under Robolectric. The crash handler must print the throwable,
 * finish the open screen and kill the process without passing the error to the previous default
 * handler. A touch outside the focused input hides the soft keyboard. The toolbar's navigation
 * button finishes a BaseActivity. HSDAppManager can finish all screens but the first and then
 * exit, stopping HSDService and ending the server session. An HLog line must be in hsd.log once
 * the log queue is stopped.
 */
package com.jalnodex.cdzmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jalnodex.cdzmerchant.app.HSDAppCrashHandler;
import com.jalnodex.cdzmerchant.app.HSDAppManager;
import com.jalnodex.cdzmerchant.app.HSDService;
import com.jalnodex.cdzmerchant.base.BaseActivity;
import com.jalnodex.cdzmerchant.business.main.LoginActivity;
import com.jalnodex.cdzmerchant.utils.log.HLog;
import com.jalnodex.cdzmerchant.utils.log.HLogToFileQueue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Jobs 8, 9, 14 and 15: the activity stack and exit, the crash handler, BaseActivity, the log file. */
@RunWith(RobolectricTestRunner.class)
public class AppTest extends TestSupport {
    /** A screen whose layout has the toolbar. */
    public static class ToolbarActivity extends BaseActivity {
        /**
         * Adds nothing to BaseActivity but a layout with R.id.toolbar, so the tests see
         * BaseActivity's own behaviour with a toolbar present.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.fragment_proving);
        }
    }

    @Test
    public void crashHandlerPrintsAndSwallows() {
        Activity screen = launch(ToolbarActivity.class, new Intent());
        final boolean[] passedOn = {false};
        // Installed before the handler is built. If the handler kept the previous default and
        // called it, passedOn would flip and the test would fail.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = true);
        HSDAppCrashHandler handler = new HSDAppCrashHandler(app());
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // System.err is swapped for a buffer so the printed trace can be searched. The finally
        // block restores the real stream even if the handler throws.
        System.setErr(new PrintStream(err, true));
        try {
            // Called directly on the test thread instead of throwing, so the test keeps running
            // through the crash path.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            System.setErr(stderr);
        }
        assertFalse(passedOn[0]);
        assertTrue(err.toString().contains("IllegalStateException: boom"));
        assertTrue(screen.isFinishing());
        // ShadowProcess records the kill instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void touchOutsideFocusedInputHidesKeyboard() {
        Activity login = launch(LoginActivity.class, new Intent());
        EditText account = login.findViewById(R.id.et_account);
        account.requestFocus();
        // The shadow's current focus is set too, so getCurrentFocus in the activity returns the
        // field.
        shadowOf(login).setCurrentFocus(account);
        InputMethodManager keyboard = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(account, 0);
        int[] at = new int[2];
        account.getLocationOnScreen(at);
        // This touch lands 5 pixels inside the field's top-left corner. It is inside the focused
        // input, so the keyboard must stay up.
        login.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Same x, but 50 pixels below the field's bottom edge. A field at y 200 with height 40
        // gets y 205 for the first touch and y 290 here. That is outside the field, so the
        // keyboard must hide.
        login.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + account.getHeight() + 50, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void toolbarNavigationClosesScreen() {
        Activity screen = launch(ToolbarActivity.class, new Intent());
        ViewGroup toolbar = screen.findViewById(R.id.toolbar);
        // The navigation icon is found as any ImageButton child of the toolbar, since its id is
        // not known. Every one is clicked, and the test passes if the screen ends up finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stackFinishesOthersAndExitEndsAll() throws Exception {
        // first is the screen login leads to. The finished LoginActivity is destroyed by the next
        // launch, so first is the oldest screen still open.
        Activity first = loginAs("shop01", "123456");
        Activity second = launch(ToolbarActivity.class, new Intent());
        Activity third = launch(ToolbarActivity.class, new Intent());
        // The asserts require the oldest open screen to stay and the two later ones to finish.
        HSDAppManager.getInstance().finishOtherActivities();
        assertTrue(second.isFinishing() && third.isFinishing());
        assertFalse(first.isFinishing());

        // appExit(false) must finish the remaining screen and stop HSDService. It must also end
        // the session, which assertNoSession checks by asking the server.
        HSDAppManager.getInstance().appExit(false);
        assertTrue(first.isFinishing());
        assertEquals(HSDService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertNoSession();
    }

    @Test
    public void logLineReachesFile() throws Exception {
        HLog.debug("APP_LOG", "coupon 1234567890 checked");
        // The file is read only after the queue is stopped, so the test relies on stop writing out
        // what is queued.
        HLogToFileQueue.getInstance().stop();
        // The log is hsd.log in the app's files folder, read as UTF-8 and searched for the tag and
        // message joined by ": ".
        String log = new String(Files.readAllBytes(new File(app().getFilesDir(), "hsd.log").toPath()), "UTF-8");
        assertTrue(log.contains("APP_LOG: coupon 1234567890 checked"));
    }
}
