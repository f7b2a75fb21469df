/*
 * Main screen: a single container that holds ProvingFragment.
 */
package com.jalnodex.cdzmerchant.business.main;

import android.os.Bundle;

import com.jalnodex.cdzmerchant.R;
import com.jalnodex.cdzmerchant.base.BaseActivity;
import com.jalnodex.cdzmerchant.business.fragment.ProvingFragment;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ProvingFragment()).commit();
        }
    }
}
