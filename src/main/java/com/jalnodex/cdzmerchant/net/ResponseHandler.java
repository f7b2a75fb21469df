/*
 * Turns one network callback into an EventBus post. Every outcome writes into a single BaseEvent
 * held by the handler. onResponse reads the code, msg and data envelope and parses data with Gson
 * according to requestType. onFailure, onNoNetwork, a null response and parse errors instead set a
 * negative resultCode and a resource message. postEvent then wraps a copy in the subclass that
 * requestType selects.
 */
package com.jalnodex.cdzmerchant.net;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.jalnodex.cdzmerchant.R;
import com.jalnodex.cdzmerchant.app.HSDApplication;
import com.jalnodex.cdzmerchant.entity.AOrderRecordEntity;
import com.jalnodex.cdzmerchant.entity.OrderList;
import com.jalnodex.cdzmerchant.entity.User;
import com.jalnodex.cdzmerchant.event.BaseEvent;
import com.jalnodex.cdzmerchant.event.CommonEvent;
import com.jalnodex.cdzmerchant.event.HistoryEvent;
import com.jalnodex.cdzmerchant.event.LoginEvent;
import com.jalnodex.cdzmerchant.event.ProvingEvent;
import com.jalnodex.cdzmerchant.event.UserEvent;
import com.jalnodex.cdzmerchant.utils.GsonManager;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**********************************
 * Description :转发数据给EventBus
 **********************************/
public class ResponseHandler implements INetRequest {

    /**
     * Reused for every callback on this handler, so fields that are not overwritten keep their
     * earlier values.
     */
    private BaseEvent event;
    private HSDApplication app;
    private Context context;
    /**
     * Set by RequestManager for each call; types outside 1 to 7 parse nothing and post nothing.
     */
    private int requestType;

    public ResponseHandler(Context context, int requestType) {
        init(context, requestType);
    }

    private void init(Context context, int requestType) {
        this.context = context;
        app = HSDApplication.getInstance();
        // resultCode stays -6 and requestCode 0 until a callback replaces them.
        event = new BaseEvent(0, -6);
        this.requestType = requestType;
    }

    @Override
    public void onResponse(int requestResult, JSONObject response) {
        event.requestCode = requestResult;
        handleResponse(response, requestResult);
    }

    @Override
    public void onFailure(int requestCode, int statusCode) {
        event.requestCode = requestCode;
        // statusCode is not stored; every failure maps to resultCode -4 with the server-exception
        // message.
        event.message = context.getResources().getString(R.string.error_server_exception);
        event.resultCode = -4;
        postEvent(requestCode);
    }

    @Override
    public void onNoNetwork(int requestCode) {
        event.requestCode = requestCode;
        event.message = context.getResources().getString(R.string.error_network);
        // -3 separates missing connectivity from -4 server failures and -5 parse errors.
        event.resultCode = -3;
        postEvent(requestCode);
    }

    private void handleResponse(JSONObject response, int requestCode) {
        if (response == null) {
            event.resultCode = -4;
            event.message = context.getResources().getString(R.string.error_server_exception);
            postEvent(requestCode);
        } else {
            try {
                // code is read as text and then parsed, so both "200" and 200 give 200.
                event.resultCode = Integer.parseInt(response.getString("code"));
                // msg and data are only overwritten when present, so an absent key leaves the
                // shared event's earlier value.
                if (response.has("msg")) {
                    event.message = response.getString("msg");
                }
                if (response.has("data")) {
                    dispatchParsed(response.getString("data"), requestCode, event);
                }
                // Posted after parsing, so subscribers see data already set; a parse exception
                // skips this line and posts from the catch instead.
                postEvent(requestCode);
            } catch (JSONException e) {
                // -5 marks a response that arrived but whose JSON reading or Gson binding failed.
                event.resultCode = -5;
                event.message = context.getResources().getString(R.string.error_server_exception);
                postEvent(requestCode);
                e.printStackTrace();
                //进行数据解析错误处理
            } catch (JsonSyntaxException e) {
                event.resultCode = -5;
                event.message = context.getResources().getString(R.string.error_server_exception);
                postEvent(requestCode);
                e.printStackTrace();
                // 使用GsonManager解析错误进行错误处理
            }
        }
    }

    /**
     * Switches on the handler's requestType, not on the request code, which only narrows the parse
     * in parseOrderList and parseUserInfo.
     */
    private void dispatchParsed(String data, int requestCode, BaseEvent event) throws JSONException, JsonSyntaxException {
        switch (requestType) {
            case 4:
                parseUserInfo(data, requestCode, event);
                break;
            case 5:
                parseUser(data, requestCode, event);
                break;
            case 1:
                parseCommon(data, requestCode, event);
                break;
            case 2:
                parseProving(data, requestCode, event);
                break;
            case 3:
                parseOrderList(data, requestCode, event);
                break;
            case 6:
                parseUser(data, requestCode, event);
                break;
            case 7:
                // Check-code order lookups bind data straight to AOrderRecordEntity.
                event.data = GsonManager.getGson().fromJson(data, AOrderRecordEntity.class);
                break;
        }
    }

    private void parseUser(String data, int requestCode, BaseEvent event) {
        event.data = GsonManager.getGson().fromJson(data, User.class);
    }

    private void parseCommon(String data, int requestCode, BaseEvent event) throws JSONException, JsonSyntaxException {
    }

    private void parseProving(String data, int requestCode, BaseEvent event) throws JSONException, JsonSyntaxException {
    }

    private void parseOrderList(String data, int requestCode, BaseEvent event) throws JSONException, JsonSyntaxException {
        // Only request code 257 is parsed; any other code under type 3 leaves data untouched.
        switch (requestCode) {
            case 257:
                event.data = RequestManager.parseJson(data, OrderList.class);
                break;
        }
    }

    private void parseUserInfo(String data, int requestCode, BaseEvent event) throws JSONException, JsonSyntaxException {
        switch (requestCode) {
            // Only 513 yields a User; other codes under type 4 leave data untouched.
            case 513:
                event.data = RequestManager.parseJson(data, User.class);
                break;
            default:
                break;
        }
    }

    /**
     * requestCode is unused here, because the event class depends only on requestType. Each post
     * copies the shared event, so later callbacks cannot change an event already posted, though
     * the parsed objects are shared.
     */
    private void postEvent(int requestCode) {

        switch (requestType) {

            case 4:
                EventBus.getDefault().post(new UserEvent(event));
                break;
            case 1:
                EventBus.getDefault().post(new CommonEvent(event));
                break;
            case 2:
                EventBus.getDefault().post(new ProvingEvent(event));
                break;
            case 3:
                EventBus.getDefault().post(new HistoryEvent(event));
                break;

            case 5:
                EventBus.getDefault().post(new LoginEvent(event));
                break;
            case 6:
                // Type 6 parses a User yet posts a ProvingEvent, the same class as type 2.
                EventBus.getDefault().post(new ProvingEvent(event));
                break;
            case 7:
                EventBus.getDefault().post(new CommonEvent(event));
                break;
        }
    }

}
