/*
 * Drives the merchant login screen. A stored user with a merchant name triggers an automatic login
 * when the network is up. Otherwise a click on the button validates the inputs, stores a signed
 * User and sends the login request. The result arrives later as a LoginEvent; on success it saves
 * the user, remembers the account and opens MainActivity. A global layout listener detects the
 * soft keyboard and posts a delayed Handler message that scrolls the form.
 */
package com.jalnodex.cdzmerchant.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnodex.cdzmerchant.R;
import com.jalnodex.cdzmerchant.app.HSDApplication;
import com.jalnodex.cdzmerchant.base.BaseActivity;
import com.jalnodex.cdzmerchant.entity.User;
import com.jalnodex.cdzmerchant.event.LoginEvent;
import com.jalnodex.cdzmerchant.net.RequestManager;
import com.jalnodex.cdzmerchant.utils.CheckNet;
import com.jalnodex.cdzmerchant.utils.DesUtil;
import com.jalnodex.cdzmerchant.utils.DisplayUtil;
import com.jalnodex.cdzmerchant.utils.InputMethod;
import com.jalnodex.cdzmerchant.utils.PreferencesUtils;
import com.jalnodex.cdzmerchant.utils.PromptManager;
import com.jalnodex.cdzmerchant.utils.UserUtil;

public class LoginActivity extends BaseActivity {


    private EditText accountInput;
    private EditText passwordInput;
    private TextView loginButton;

    /**
     * Created on each click only to carry the sign into preferences before the request; the
     * logged-in user comes from the event instead.
     */
    private User currentUser;

    /**
     * Trimmed values captured on click; they stay null after an auto-login, so the success handler
     * then leaves the returned user unchanged.
     */
    private String account;
    private String password;

    ScrollView scrollView;
    int screenWidth;
    int screenHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Views must be bound first because autoLogin writes into the inputs.
        initViews();
        autoLogin();
        initScreenSize();
    }

    private void autoLogin() {
        // Stored fields are decrypted before being shown and sent; auto-login is skipped without a
        // merchant name or without network.
        User user = (User) PreferencesUtils.getObject(this, "sp_data", "user");
        if (user != null && !TextUtils.isEmpty(user.getMerName())) {
            accountInput.setText(DesUtil.decrypt(user.getMerCount()));
            passwordInput.setText(DesUtil.decrypt(user.getPassword()));
            if (CheckNet.isNetworkAvailable(this)) {
                PromptManager.show(this, true, false);
                RequestManager.login(this, DesUtil.decrypt(user.getMerCount()), DesUtil.decrypt(user.getPassword()), user.getSign(), "1");
            }
        }

    }

    private void initScreenSize() {
        screenWidth = DisplayUtil.getScreenWidth(this);
        screenHeight = DisplayUtil.getScreenHeight(this);
    }

    private void initViews() {
        accountInput = this.findViewById(R.id.et_account);
        passwordInput = this.findViewById(R.id.et_password);

        loginButton = this.findViewById(R.id.tv_login);
        loginButton.setOnClickListener(this);

        scrollView = findViewById(R.id.scrollView);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                // The root view's height minus the ScrollView's height grows when the keyboard
                // shrinks the window; a gap above 100 pixels is treated as an open keyboard.
                int heightDiff = scrollView.getRootView().getHeight() - scrollView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    // The flag ensures only the first layout pass after opening posts a scroll; it
                    // resets once the gap drops.
                    if (keyboardVisible == 0) {
                        keyboardVisible = 1;
                        // The 200 ms delay lets the resized layout settle before scrolling.
                        handler.sendEmptyMessageDelayed(0, 200);
                    }

                } else {
                    keyboardVisible = 0;
                }
            }
        });
    }

    /**
     * 0:keyboard invisible
     * 1:keyboard visible
     */
    int keyboardVisible = 0;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Scrolling by a full screen width and height moves the content as far toward the
            // bottom right as the ScrollView allows.
            scrollView.scrollBy(screenWidth, screenHeight);
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                account = accountInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();

                if (CheckNet.isNetworkAvailable(this)) {
                    //no account and password
                    if (TextUtils.isEmpty(password) || TextUtils.isEmpty(account)) {
                        PromptManager.showMessage(this, getString(R.string.empty_account));
                        return;
                    }
                    PromptManager.show(this);

                    currentUser = new User();
                    // The sign joins account, password and a fixed string, so "ab" and "12" give
                    // "ab12" followed by that string; it is stored now so a later auto-login can
                    // send it.
                    String sign = String.format("%s%s%s", account, password, "YOUR_SIGN_SALT");
                    currentUser.setSign(sign);
                    PreferencesUtils.putObject(HSDApplication.getInstance(), "sp_data", "user", currentUser);
                    RequestManager.login(this, account, password, sign, "1");
                } else {
                    PromptManager.showMessage(this, getString(R.string.net_error));
                }
                break;
            default:

                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate, so a remembered account name replaces any text set by autoLogin,
        // with the cursor placed at its end.
        String username = (String) PreferencesUtils.getObject(this, "sp_data", "tempUsername");
        if (!TextUtils.isEmpty(username)) {

            accountInput.setText(username);
            accountInput.setSelection(username.length());
        }
    }

    public void onEventMainThread(LoginEvent event) {
        PromptManager.dismiss();
        // 514: merchant login request
        if (event.requestCode != 514) {
            return;
        }
        // Result code 0 is success; any other code shows the message carried by the event.
        switch (event.resultCode) {
            case 0:
                User user = (User) event.data;
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(account)) {
                    user.setPassword(password);
                    user.setMerCount(account);
                }
                UserUtil.saveUser(user);
                PreferencesUtils.putObject(this, "sp_data", "tempUsername", account);
                startActivity(new Intent(this, MainActivity.class));
                finish();
                InputMethod.hideSoftInput(this);
                break;
            default:
                PromptManager.showMessage(this, event.message);
                break;
        }
    }
}
