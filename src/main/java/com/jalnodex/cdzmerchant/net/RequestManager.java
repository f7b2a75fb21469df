/*
 * Builds the parameter map for each merchant API call and hands it to NetworkRequest with a fixed
 * request code. Each call also passes a ResponseHandler whose type picks the parse step and the
 * EventBus event class. Check codes, merchant ids and credentials go through DesUtil.encrypt, and
 * sign is an MD5Util.md5 hash. Only getAppVersion skips the ResponseHandler and reports to the
 * caller's own INetRequest.
 */
package com.jalnodex.cdzmerchant.net;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.jalnodex.cdzmerchant.utils.DesUtil;
import com.jalnodex.cdzmerchant.utils.GsonManager;
import com.jalnodex.cdzmerchant.utils.MD5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**********************************
 * Description : All Request Manager
 **********************************/
public class RequestManager {

    /**
     * Thin wrapper over the shared Gson instance; ResponseHandler uses it for order lists and for
     * type 4 user data.
     */
    public static Object parseJson(String jsonData, Class clazz) throws JSONException, JsonSyntaxException {
        return GsonManager.getGson().fromJson(jsonData, clazz);
    }

    public static void logout(Context context, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Handler type 6 parses any data as a User but posts a ProvingEvent.
        NetworkRequest.post("http://api.example/appLogout.action", params, 515, new ResponseHandler(context, 6));
    }

    public static void findOrderByCheckCode(Context context, String checkCode, String sign) {
        Map<String, String> params = new HashMap<>();
        params.put("checkCode", DesUtil.encrypt(checkCode));
        // The caller supplies the string to hash; it is not derived from checkCode here.
        params.put("sign", MD5Util.md5(sign));
        NetworkRequest.post("http://api.example/appOrder/app_order_appFindOrderByCkCode.action", params, 516, new ResponseHandler(context, 7));
    }

    public static void getConsumeDetailList(Context context, String merId, String startTime, String endTime, int pageNum) {

        Map<String, String> param = new HashMap<>();
        param.put("merId", DesUtil.encrypt(merId));
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        param.put("pageNum", String.valueOf(pageNum));
        // Page size is fixed at 20 and only pageNum varies; the time bounds are sent unencrypted,
        // exactly as given.
        param.put("pageSize", String.valueOf(20));
        // Unlike the other calls, this sign is derived here from the plain merId plus a fixed
        // suffix rather than passed in.
        param.put("sign", MD5Util.md5(merId + "SIGN_SALT_PLACEHOLDER"));
        NetworkRequest.post("http://api.example/appOrder/app_order_consumeDetailList.action", param, 257, new ResponseHandler(context, 3));

    }

    public static void login(Context context, String username, String password, String sign, String loginMode) {
        Map<String, String> param = new HashMap<>();
        param.put("username", DesUtil.encrypt(username));
        param.put("password", DesUtil.encrypt(password));
        param.put("sign", MD5Util.md5(sign));
        param.put("loginMode", loginMode);
        NetworkRequest.post("http://api.example/login.action", param, 514, new ResponseHandler(context, 5));

    }

    public static void getAppVersion(INetRequest iNetRequest) {
        // A GET with type and category both set to 1; the result reaches the caller's callback
        // directly, not EventBus.
        NetworkRequest.get(String.format("https://version.example/appVersion/getAppVersion?type=%s&category=%s", "1", "1"), 518, iNetRequest);
    }

    public static void validateCoupon(Context context, String checkCode, String sign) {
        Map<String, String> params = new HashMap<>();
        params.put("checkCode", DesUtil.encrypt(checkCode));
        params.put("sign", MD5Util.md5(sign));
        // Handler type 1 posts a CommonEvent, the same class as findOrderByCheckCode's type 7, so
        // subscribers must tell the two apart by requestCode.
        NetworkRequest.post("http://api.example/appOrder/app_order_appValidateCouponInfo.action", params, 517, new ResponseHandler(context, 1));

    }
}
