/*
 * Background service that, on each start, logs in again with the merchant id and password stored
 * in preferences, and keeps the stored login state in step with the result. autoLogin sends the
 * request through RequestManager. The reply comes back as a UserEvent on EventBus, which the
 * service handles on a background thread while registered between onCreate and onDestroy. Success
 * saves the user and sets loginSuccess; result code 1 clears the stored user and sets loginSuccess
 * to false.
 */
package com.jalnodex.cdzmerchant.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.jalnodex.cdzmerchant.entity.User;
import com.jalnodex.cdzmerchant.event.CommonEvent;
import com.jalnodex.cdzmerchant.event.UserEvent;
import com.jalnodex.cdzmerchant.net.RequestManager;
import com.jalnodex.cdzmerchant.utils.CheckNet;
import com.jalnodex.cdzmerchant.utils.DesUtil;
import com.jalnodex.cdzmerchant.utils.PreferencesUtils;
import com.jalnodex.cdzmerchant.utils.UserUtil;

import de.greenrobot.event.EventBus;

/**
 * 应用开启时需要一直运行的服务
 */
public class HSDService extends Service {

    /**
     * The handler is bound to the thread that runs onCreate; stopPolling removes pollRunnable from
     * it only when both are set.
     */
    private Handler handler;
    private Runnable pollRunnable;

    /**
     * 自动登录
     */
    private void autoLogin() {
        // When offline, no request is sent and nothing is retried until the next start.
        if (CheckNet.isNetworkAvailable(this)) {//判断是否连接网络
            User user = (User) PreferencesUtils.getObject(HSDApplication.getInstance(), "sp_data", "user");
            if (user != null) {
                // The stored id and password are decrypted with DesUtil before sending; the sign
                // and the last argument are passed as they are.
                RequestManager.login(this, DesUtil.decrypt(user.getMerId()), DesUtil.decrypt(user.getPassword()),
                        user.getSign(), "1");
            }
        }
    }

    /**
     * 停止轮询
     */
    private void stopPolling() {
        if ((handler != null) && (pollRunnable != null)) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        EventBus.getDefault().register(this);
    }

    public void onDestroy() {
        stopPolling();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 处理 CommonEvent 事件
     *
     * @param event CommonEvent
     */
    public void onEventBackgroundThread(CommonEvent event) {
    }

    /**
     * 处理 UserEvent 事件
     *
     * @param event UserEvent
     */
    public void onEventBackgroundThread(UserEvent event) {
        switch (event.requestCode) {
            // 514 is the login request code; other codes are ignored.
            case 514:

                // Code 0 is success. Code 1 clears the saved user, so the next autoLogin sends
                // nothing. Any other code leaves the stored data as it is.
                switch (event.resultCode) {
                    case 0://请求成功
                        User user = (User) event.data;
                        if (user != null) {
                            UserUtil.saveUser(user);//保存数据
                            PreferencesUtils.putBoolean(this, "sp_config", "loginSuccess", true);
                        }
                        break;
                    case 1:
                        PreferencesUtils.putObject(this, "sp_data", "user", null);
                        PreferencesUtils.putBoolean(this, "sp_config", "loginSuccess", false);
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Runs on every start command, so each startService call sends a new login while the network
     * is available.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        //在这里进行自动登录操作
        autoLogin();

        return super.onStartCommand(intent, flags, startId);
    }
}
