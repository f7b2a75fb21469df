/*
 * Base class for the app's Robolectric tests. Before each test it starts a MerchantServer, points
 * NetworkRequest at it through the SERVER_PROPERTY system property and resets the cookie. After
 * each test it tears down every activity still held and stops the server and the log queue. Tests
 * open screens only through launch, which records each ActivityController, and wait for answers
 * from other threads with waitFor. The helpers build on each other: loginAs uses typeLogin,
 * waitFor and next.
 */
package com.jalnodex.cdzmerchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.jalnodex.cdzmerchant.app.HSDApplication;
import com.jalnodex.cdzmerchant.business.main.LoginActivity;
import com.jalnodex.cdzmerchant.event.CommonEvent;
import com.jalnodex.cdzmerchant.net.NetworkRequest;
import com.jalnodex.cdzmerchant.net.RequestManager;
import com.jalnodex.cdzmerchant.utils.log.HLogToFileQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import merchant.MerchantServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the merchant server stand-in for each test and closes the screens a test opened. */
public abstract class TestSupport {
    protected MerchantServer server;
    /**
     * The latest CommonEvent, filled only while assertNoSession has this object registered.
     */
    private CommonEvent lastCommon;
    /**
     * Controllers from launch that have not yet been destroyed, in launch order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = MerchantServer.start(0);
        System.setProperty(NetworkRequest.SERVER_PROPERTY, server.url());
        // Resetting the cookie keeps a session from an earlier test out of this one.
        NetworkRequest.setCookie(null);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : controllers) {
            // Pause, stop and destroy follow the Android order. Activities already destroyed by
            // launch are no longer in the list.
            controller.pause().stop().destroy();
        }
        server.stop();
        // the log queue writes to the folder of the test that started it
        HLogToFileQueue.getInstance().stop();
    }

    protected HSDApplication app() {
        return HSDApplication.getInstance();
    }

    /** Creates, starts and shows the activity of the intent; as on Android, finished ones are destroyed first. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Iterates a copy because controllers is changed inside the loop. Removing from the list
        // while iterating it directly would throw ConcurrentModificationException.
        for (ActivityController<?> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                controllers.remove(controller);
            }
        }
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The activity that the given one started last, launched. */
    protected Activity next(Activity from) throws Exception {
        // Each call takes the started intent it reads off the shadow's queue. If nothing was
        // started, the null intent makes this throw a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Types the account and password into a new login screen and taps login. */
    protected LoginActivity typeLogin(String account, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Returns without waiting for the answer. Callers that need the result wait for the screen
        // to finish.
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    /** Logs in and opens the screen that login leads to. */
    protected Activity loginAs(String account, String password) throws Exception {
        LoginActivity login = typeLogin(account, password);
        // Only a successful login finishes the screen, so a failed login makes waitFor fail the
        // test after ten seconds.
        waitFor(login::isFinishing);
        return next(login);
    }

    public void onEventMainThread(CommonEvent event) {
        lastCommon = event;
    }

    /** A coupon query now gets the server's "log in first": the session is gone. */
    protected void assertNoSession() throws Exception {
        EventBus.getDefault().register(this);
        try {
            // The server must answer this coupon query with a CommonEvent carrying its
            // login-required message.
            RequestManager.findOrderByCheckCode(app(), "1234567890", "1234567890YOUR_SIGN_SALT");
            waitFor(() -> lastCommon != null);
            assertEquals("请先登录", lastCommon.message);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection for the rest of the test.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main thread until the condition holds: answers come from other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to ten seconds, idling the main looper first each time so
        // posted callbacks and main-thread events run before the check. An exception from the
        // condition ends the wait at once.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
