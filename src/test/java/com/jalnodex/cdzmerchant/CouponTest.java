/*
 * Drives the coupon keypad of the main screen against the server. Keys are pressed through the
 * GridView's item clicks, the delete key gets raw touch events, and results are read from the
 * number field, the last-result text and the latest alert. The tests cover grouping and deleting
 * digits, confirming a ten-digit code into ValidateDialog and validating it, keeping the last
 * result for a reopened screen, the messages for empty, short, unknown and offline input, blocking
 * of non-store users, and logout online and offline. The test object subscribes to EventBus only
 * to catch the logout reply.
 */
package com.jalnodex.cdzmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnodex.cdzmerchant.business.dialog.ValidateDialog;
import com.jalnodex.cdzmerchant.business.main.LoginActivity;
import com.jalnodex.cdzmerchant.business.main.MainActivity;
import com.jalnodex.cdzmerchant.event.ProvingEvent;
import com.jalnodex.cdzmerchant.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5 and 6: checking and validating a coupon, the last result, logging out. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest extends TestSupport {
    /**
     * Filled by onEventMainThread while this test is registered. waitFor idles the main looper so
     * the event can be delivered.
     */
    private ProvingEvent logoutAnswer;

    public void onEventMainThread(ProvingEvent event) {
        logoutAnswer = event;
    }
    private static void press(Activity main, String keys) {
        GridView grid = main.findViewById(R.id.cdz_proving_gv);
        for (char key : keys.toCharArray()) {
            // Maps a key to its grid position: '1' to '9' give 0 to 8, '0' gives 9 and 'C' gives
            // 10, the confirm item. For example, '7' - '1' = 6. Only these characters are meant to
            // be passed.
            int position = key == 'C' ? 10 : key == '0' ? 9 : key - '1';
            // A fresh item view from the adapter stands in for the clicked cell. The looper is
            // idled after each key so posted work finishes before the next key.
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String field(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no alert was ever shown or the latest one is no longer showing, so a
     * dismissed dialog's message is never reported.
     */
    private static String alertMessage() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * The delete key reacts to how long it is held between ACTION_DOWN and ACTION_UP, so only the
     * action matters and the coordinates are 0,0.
     */
    private static void touchDelete(Activity main, int action) {
        main.findViewById(R.id.cdz_keyboard_delete).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keypadChecksAndValidatesCoupon() throws Exception {
        Activity main = loginAs("shop01", "123456");
        FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
        // Covering the container with an empty fragment and popping it back makes the screen
        // return from the back stack before the checks below.
        fragments.beginTransaction().replace(R.id.container, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
        assertEquals("朝阳门店", field(main, R.id.cdz_merchant_name));
        GridView keys = main.findViewById(R.id.cdz_proving_gv);
        assertEquals("1", keys.getAdapter().getItem(0));
        assertEquals("0", keys.getAdapter().getItem(9));
        assertEquals(app().getString(R.string.cdz_keyboard_confirm), keys.getAdapter().getItem(10));
        // Eleven digits are pressed but ten are shown, grouped by fours, so the eleventh is
        // dropped.
        press(main, "12345678901");
        assertEquals("1234 5678 90", field(main, R.id.cdz_et_number));
        // Pressing delete removes one digit at once: "1234 5678 90" becomes "1234 5678 9". Holding
        // it for 400 ms removes one more, giving "1234 5678". After ACTION_UP, a further second
        // changes nothing.
        touchDelete(main, MotionEvent.ACTION_DOWN);
        assertEquals("1234 5678 9", field(main, R.id.cdz_et_number));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("1234 5678", field(main, R.id.cdz_et_number));
        touchDelete(main, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1234 5678", field(main, R.id.cdz_et_number));

        // 9 and 0 make the ten digits again and C confirms. That queries the server and opens
        // ValidateDialog with the code in its record text.
        press(main, "90C");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ValidateDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog record = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) record.findViewById(R.id.tv_record)).getText().toString().contains("1234567890"));
        record.findViewById(R.id.btn_validate).performClick();
        // A successful validation clears the number field and writes the last-result line checked
        // next.
        waitFor(() -> "验证成功".equals(alertMessage()));
        assertEquals("", field(main, R.id.cdz_et_number));
        assertEquals("券号1234567890消费12.50元验证成功", field(main, R.id.cdz_proving_text));

        // A newly created MainActivity shows the same last result, so that result outlives the
        // activity. Confirming the used code again must report it as already used.
        Activity reopened = launch(MainActivity.class, new Intent());
        assertEquals("券号1234567890消费12.50元验证成功", field(reopened, R.id.cdz_proving_text));
        press(reopened, "1234567890C");
        waitFor(() -> (app().getString(R.string.current_coupon_is) + "已使用").equals(alertMessage()));
    }

    @Test
    public void wrongCodesAreReported() throws Exception {
        Activity main = loginAs("shop01", "123456");
        // C with no digits and C with nine digits are rejected before any request, so their alerts
        // are asserted at once. The nine digits stay, and 9 makes the unknown code 1234567899,
        // whose server answer must be waited for.
        press(main, "C");
        assertEquals(app().getString(R.string.cdz_number_empty), alertMessage());
        press(main, "123456789C");
        assertEquals(app().getString(R.string.cdz_input_error), alertMessage());
        press(main, "9C");
        waitFor(() -> "券号不存在".equals(alertMessage()));
        // Offline, confirming shows a toast instead of an alert.
        goOffline();
        press(main, "C");
        assertEquals(app().getString(R.string.cdz_please_open_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyStoreUsersMayType() throws Exception {
        // office02 logs in as a user who is not a store user. The first key already shows the
        // alert and adds no digit.
        Activity main = loginAs("office02", "654321");
        press(main, "1");
        assertEquals(app().getString(R.string.not_store_user), alertMessage());
        assertEquals("", field(main, R.id.cdz_et_number));
    }

    /**
     * Taps the logout action view in the toolbar menu and confirms the alert. Then it checks that
     * the stored user is removed, LoginActivity is started and the main screen finishes, all
     * without waiting for the server.
     */
    private void logout(Activity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.cdz_logout).getActionView().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(PreferencesUtils.getObject(app(), "sp_data", "user"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        Activity main = loginAs("shop01", "123456");
        // Registered only around logout, to catch the ProvingEvent answering the logout request.
        // Waiting for it ensures that request is done before assertNoSession sends its own.
        EventBus.getDefault().register(this);
        try {
            logout(main);
            waitFor(() -> logoutAnswer != null);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertNoSession();
    }

    @Test
    public void offlineLogoutIsLocal() throws Exception {
        Activity main = loginAs("shop01", "123456");
        // Offline, logout's local steps still pass their asserts, and a toast reports the missing
        // network.
        goOffline();
        logout(main);
        assertEquals(app().getString(R.string.cdz_please_open_net), ShadowToast.getTextOfLatestToast());
    }
}
