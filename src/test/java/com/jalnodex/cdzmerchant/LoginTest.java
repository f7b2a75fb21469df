/*
 * Tests login three ways: typed into LoginActivity, automatic from the user stored by an earlier
 * login, and performed by HSDService at start. A typed login must start MainActivity, finish the
 * login screen, store account, password and merchant id encrypted with DesUtil, and store the
 * plain account under tempUsername. LoginEvent answers reach the test through EventBus while it is
 * registered. UserEvent posts show the service dropping the stored user on one status and storing
 * it again on another.
 */
package com.jalnodex.cdzmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalnodex.cdzmerchant.app.HSDService;
import com.jalnodex.cdzmerchant.business.main.LoginActivity;
import com.jalnodex.cdzmerchant.business.main.MainActivity;
import com.jalnodex.cdzmerchant.entity.User;
import com.jalnodex.cdzmerchant.event.BaseEvent;
import com.jalnodex.cdzmerchant.event.LoginEvent;
import com.jalnodex.cdzmerchant.event.UserEvent;
import com.jalnodex.cdzmerchant.utils.DesUtil;
import com.jalnodex.cdzmerchant.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3 and 7: typed login, auto-login and the service's login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {
    /**
     * The latest LoginEvent, set on the main thread while this test is registered.
     */
    private LoginEvent lastLogin;

    public void onEventMainThread(LoginEvent event) {
        lastLogin = event;
    }

    /**
     * Reads the stored user back. Returns null once it has been removed.
     */
    private User storedUser() {
        return (User) PreferencesUtils.getObject(app(), "sp_data", "user");
    }

    @Test
    public void typedLoginOpensMainAndStoresUser() throws Exception {
        final LoginActivity login = typeLogin("shop01", "123456");
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored fields are encrypted, so they are compared after DesUtil.decrypt.
        assertEquals("shop01", DesUtil.decrypt(storedUser().getMerCount()));
        assertEquals("123456", DesUtil.decrypt(storedUser().getPassword()));
        assertEquals("M1001", DesUtil.decrypt(storedUser().getMerId()));
        assertEquals("shop01", PreferencesUtils.getObject(app(), "sp_data", "tempUsername"));
    }

    @Test
    public void loginErrorsShowTheirMessage() throws Exception {
        // An empty password is rejected before any request, so its toast is checked without
        // waiting.
        typeLogin("shop01", "");
        assertEquals(app().getString(R.string.empty_account), ShadowToast.getTextOfLatestToast());

        final LoginActivity wrong = typeLogin("shop01", "bad");
        // A wrong password is answered by the server, so the test waits for that toast, and the
        // login screen must stay open.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!wrong.isFinishing());

        // Offline, the net_error toast appears at once, without a request.
        goOffline();
        typeLogin("shop01", "123456");
        assertEquals(app().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedUserLogsInAgainTwice() throws Exception {
        // After one typed login, each new LoginActivity must fill both fields from the stored user
        // and log in by itself. The loop runs twice to show that an automatic login leaves the
        // stored user usable.
        final LoginActivity first = typeLogin("shop01", "123456");
        waitFor(first::isFinishing);
        for (int i = 0; i < 2; i++) {
            final LoginActivity again = launch(LoginActivity.class, new Intent());
            assertEquals("shop01", ((EditText) again.findViewById(R.id.et_account)).getText().toString());
            assertEquals("123456", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
            waitFor(again::isFinishing);
            assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void onStartFillsTheLastAccount() {
        // tempUsername alone, with no stored user, is enough to fill the account field when the
        // screen starts.
        PreferencesUtils.putObject(app(), "sp_data", "tempUsername", "shop01");
        Activity login = launch(LoginActivity.class, new Intent());
        assertEquals("shop01", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
    }

    @Test
    public void serviceLogsInWithStoredUserAndKeepsItByUserEvent() throws Exception {
        loginAs("shop01", "123456");
        EventBus.getDefault().register(this);
        // The service is created and started by hand. destroy in the finally block keeps it from
        // outliving the test.
        ServiceController<HSDService> service = Robolectric.buildService(HSDService.class).create().startCommand(0, 0);
        try {
            waitFor(() -> lastLogin != null);
            // The login the service sends on start must report resultCode 0.
            assertEquals(0, lastLogin.resultCode);

            // Posting this status must make the service remove the stored user.
            BaseEvent status = new BaseEvent(514, 1);
            EventBus.getDefault().post(new UserEvent(status));
            waitFor(() -> storedUser() == null);
            status.resultCode = 0;
            // After resultCode is changed to 0 and the data of a real login answer is added, the
            // same event must make the service store a user again.
            status.data = lastLogin.data;
            EventBus.getDefault().post(new UserEvent(status));
            waitFor(() -> storedUser() != null);
        } finally {
            EventBus.getDefault().unregister(this);
            service.destroy();
        }
    }
}
