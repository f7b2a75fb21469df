/*
 * Binds BaseActivity's toolbar and title views from the inflated layout and clears them again.
 * Both lookups are optional, so a layout without either id leaves that field null instead of
 * failing, which is why BaseActivity checks toolbar for null.
 */
package com.jalnodex.cdzmerchant.base;

import android.view.View;

import butterknife.ButterKnife;

import com.jalnodex.cdzmerchant.R;

public class BaseActivity$$ViewInjector<T extends BaseActivity>
    implements ButterKnife.Injector<T>
{

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source)
    {
        View view = finder.findOptionalView(source, R.id.toolbar, null);
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findOptionalView(source, R.id.tv_title, null);
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    }

    @Override
    public void reset(T target)
    {
        // Clearing both references stops the activity holding views after unbinding.
        target.toolbar = null;
        target.tvTitle = null;
    }
}
