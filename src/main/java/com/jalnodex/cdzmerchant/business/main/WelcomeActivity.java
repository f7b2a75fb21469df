/*
 * Shows the welcome layout and immediately hands off to LoginActivity, first resetting the
 * loginSuccess flag in sp_config to false and finishing itself so Back does not return here.
 */
package com.jalnodex.cdzmerchant.business.main;

import android.content.Intent;
import android.os.Bundle;

import com.jalnodex.cdzmerchant.R;
import com.jalnodex.cdzmerchant.base.BaseActivity;
import com.jalnodex.cdzmerchant.utils.PreferencesUtils;

public class WelcomeActivity extends BaseActivity {


    private void gotoLoginActivity() {
        PreferencesUtils.putBoolean(this, "sp_config", "loginSuccess", false);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        gotoLoginActivity();
    }
}
