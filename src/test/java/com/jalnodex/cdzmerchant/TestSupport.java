package com.jalnodex.cdzmerchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalnodex.cdzmerchant.app.HSDApplication;
import com.jalnodex.cdzmerchant.net.NetworkRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import merchant.MerchantServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the merchant server stand-in for each test and closes the screens a test opened. */
public abstract class TestSupport {
    protected MerchantServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = MerchantServer.start(0);
        System.setProperty(NetworkRequest.SERVER_PROPERTY, server.url());
        NetworkRequest.setCookie(null);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    protected HSDApplication app() {
        return HSDApplication.getInstance();
    }

    /** Creates, starts and shows the activity of the intent, as Android would. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The activity that the given one started last, launched. */
    protected Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main thread until the condition holds: answers come from other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
