package com.jalnodex.cdzmerchant.base;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class BaseActivity$$ViewInjector<T extends BaseActivity>
    implements ButterKnife.Injector<T>
{

    @Override
    public void inject(ButterKnife.Finder finder, T baseactivity, Object obj)
    {
        // Optional lookups leave a field null when the layout lacks that view; initToolbar checks
        // for null.
        View view = (View)finder.findOptionalView(obj, 2131492986, null);
        baseactivity.toolbar = (Toolbar)finder.castView(view, 2131492986, "field 'toolbar'");
        view = (View)finder.findOptionalView(obj, 2131493073, null);
        baseactivity.tvTitle = (TextView)finder.castView(view, 2131493073, "field 'mTvTitle'");
    }

    @Override
    public void reset(T baseactivity)
    {
        baseactivity.toolbar = null;
        baseactivity.tvTitle = null;
    }
}
