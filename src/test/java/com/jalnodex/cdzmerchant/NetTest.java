/*
 * Tests the network layer against the merchant server and a second local HttpServer.
 * RequestManager and NetworkRequest answer either an INetRequest or EventBus subscribers. Here a
 * recorder turns each INetRequest callback into one line of text, and BaseEvents are collected in
 * arrival order. The tests cover the version answer, the consume list after two validations, a
 * cancelled request that never answers, the result codes ResponseHandler posts for an unreachable
 * server, an HTTP 500 and a reply without a code, and NetworkImageView's default, loaded and error
 * images. The second server starts and this object registers before each test; both are undone
 * after it.
 */
package com.jalnodex.cdzmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.jalnodex.cdzmerchant.entity.OrderList;
import com.jalnodex.cdzmerchant.entity.Update;
import com.jalnodex.cdzmerchant.event.BaseEvent;
import com.jalnodex.cdzmerchant.event.HistoryEvent;
import com.jalnodex.cdzmerchant.net.HVolley;
import com.jalnodex.cdzmerchant.net.INetRequest;
import com.jalnodex.cdzmerchant.net.NetworkRequest;
import com.jalnodex.cdzmerchant.net.RequestManager;
import com.jalnodex.cdzmerchant.net.ResponseHandler;
import com.jalnodex.cdzmerchant.utils.GsonManager;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 to 13: the version, the consume list, HVolley with ResponseHandler, NetworkImageView. */
@RunWith(RobolectricTestRunner.class)
public class NetTest extends TestSupport {
    /**
     * Every BaseEvent delivered while registered, in order. lastEvent counts from 1.
     */
    private final List<BaseEvent> events = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();
    /**
     * Each callback becomes one line: "518 {json}" for a response, "518 failed 500" for a failure,
     * or "518 no network".
     */
    private final INetRequest recorder = new INetRequest() {
        public void onResponse(int requestCode, JSONObject response) {
            answers.add(requestCode + " " + response);
        }

        public void onFailure(int requestCode, int statusCode) {
            answers.add(requestCode + " failed " + statusCode);
        }

        public void onNoNetwork(int requestCode) {
            answers.add(requestCode + " no network");
        }
    };
    /** Serves a PNG at /ok.png and an answer without a code at /nocode; anything else fails with 500. */
    private HttpServer other;

    public void onEventMainThread(BaseEvent event) {
        events.add(event);
    }

    @Before
    public void startOther() throws Exception {
        // Port 0 lets the system pick a free port, which otherUrl reads back.
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The PNG is read from the app's drawable resources. Every other path gets the same
            // JSON body, so /nocode and failing paths differ only in status.
            byte[] body = path.equals("/ok.png") ? Files.readAllBytes(Paths.get("src/main/res/drawable/ic_back.png"))
                    : "{\"msg\":\"no code\"}".getBytes("UTF-8");
            // The body length goes out as the content length before the body is written.
            exchange.sendResponseHeaders(path.equals("/ok.png") || path.equals("/nocode") ? 200 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        other.start();
        // The After method unregisters first, then stops the server with no delay.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopOther() {
        EventBus.getDefault().unregister(this);
        other.stop(0);
    }

    private String otherUrl() {
        return "http://127.0.0.1:" + other.getAddress().getPort();
    }

    /**
     * Waits until at least count events have arrived and returns the count-th. For example,
     * lastEvent(3) is events.get(2), and later arrivals do not change it.
     */
    private BaseEvent lastEvent(int count) throws Exception {
        waitFor(() -> events.size() >= count);
        return events.get(count - 1);
    }

    @Test
    public void versionReachesCaller() throws Exception {
        RequestManager.getAppVersion(recorder);
        waitFor(() -> answers.size() == 1);
        // The line starts with the request code 518 and a space, so substring(4) leaves only the
        // JSON.
        assertTrue(answers.get(0).startsWith("518 "));
        JSONObject answer = new JSONObject(answers.get(0).substring(4));
        // The data field holds the Update as a JSON string, parsed with the app's shared Gson.
        Update update = GsonManager.getGson().fromJson(answer.getString("data"), Update.class);
        assertEquals(3, update.getVersionCode());
        assertEquals("1.2.0", update.getVersionName());
    }

    @Test
    public void consumeListHasTheMerchantsValidatedCoupons() throws Exception {
        // Login must succeed as event 1. The two validations are events 2 and 3, and lastEvent(3)
        // waits for both before the list is requested.
        RequestManager.login(app(), "shop01", "123456", "shop01123456YOUR_SIGN_SALT", "1");
        assertEquals(0, lastEvent(1).resultCode);
        RequestManager.validateCoupon(app(), "1234567890", "1234567890YOUR_SIGN_SALT");
        RequestManager.validateCoupon(app(), "2345678901", "2345678901YOUR_SIGN_SALT");
        lastEvent(3);
        // Today in yyyy-MM-dd is passed as both bounds, so only validations from this run fall in
        // range.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        RequestManager.getConsumeDetailList(app(), "M1001", today, today, 1);
        BaseEvent event = lastEvent(4);
        assertTrue(event instanceof HistoryEvent);
        OrderList list = (OrderList) event.data;
        assertEquals(2, list.getTotal());
        assertEquals(2, list.getCouponList().size());
        // 1250 for the coupon whose validation CouponTest sees reported as 12.50.
        assertEquals(1250L, (long) list.getCouponList().get(0).couponAmount);
        // Another merchant id gets an empty list for the same day.
        RequestManager.getConsumeDetailList(app(), "M2002", today, today, 1);
        assertEquals(0, ((OrderList) lastEvent(5).data).getCouponList().size());
    }

    @Test
    public void cancelledRequestNeverAnswers() throws Exception {
        // cancelRequests(null) must drop this request. The sleep and idle give any answer time to
        // arrive, and none may.
        NetworkRequest.get("http://api.example/appVersion/getAppVersion", 518, recorder);
        HVolley.getInstance().cancelRequests(null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answers.size());
    }

    @Test
    public void everyOutcomeReachesItsEvent() throws Exception {
        // NetworkRequest sends api.example URLs to the host in SERVER_PROPERTY and keeps the path,
        // which is how /fail and /nocode below reach the second server. Nothing is expected to
        // listen on port 1, so this post fails to connect and ResponseHandler posts -3.
        System.setProperty(NetworkRequest.SERVER_PROPERTY, "http://127.0.0.1:1");
        NetworkRequest.post("http://api.example/x", new HashMap<String, String>(), 517, new ResponseHandler(app(), 1));
        assertEquals(-3, lastEvent(1).resultCode);
        assertEquals(app().getString(R.string.error_network), events.get(0).message);

        System.setProperty(NetworkRequest.SERVER_PROPERTY, otherUrl());
        // /fail gets status 500 and is posted as -4. /nocode gets 200 with a body lacking a code
        // and is posted as -5. Both carry the server-exception message.
        NetworkRequest.post("http://api.example/fail", new HashMap<String, String>(), 517, new ResponseHandler(app(), 1));
        assertEquals(-4, lastEvent(2).resultCode);
        assertEquals(app().getString(R.string.error_server_exception), events.get(1).message);
        NetworkRequest.post("http://api.example/nocode", new HashMap<String, String>(), 517, new ResponseHandler(app(), 1));
        assertEquals(-5, lastEvent(3).resultCode);
        assertEquals(app().getString(R.string.error_server_exception), events.get(2).message);
    }

    @Test
    public void imageViewShowsDefaultThenImageOrError() throws Exception {
        // The image loader uses its own Volley queue. The default image is in place synchronously,
        // before any answer.
        ImageLoader loader = new ImageLoader(Volley.newRequestQueue(app()));
        final NetworkImageView view = new NetworkImageView(app());
        view.setDefaultImageResId(R.drawable.ic_delete);
        view.setErrorImageResId(R.drawable.key_bg);
        view.setImageUrl(otherUrl() + "/ok.png", loader);
        assertEquals(R.drawable.ic_delete, shadowOf(view.getDrawable()).getCreatedFromResId());
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        // 48 is the decoded width of the served PNG, which shows the real image replaced the
        // default.
        assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        final NetworkImageView failing = new NetworkImageView(app());
        failing.setErrorImageResId(R.drawable.key_bg);
        // /missing.png gets status 500. This view has no default image, so any drawable at all
        // means the load has ended, and it must be the error image.
        failing.setImageUrl(otherUrl() + "/missing.png", loader);
        waitFor(() -> failing.getDrawable() != null);
        assertEquals(R.drawable.key_bg, shadowOf(failing.getDrawable()).getCreatedFromResId());
    }
}
