/*
 * Base for the app's fragments. It keeps the host activity as context and the application, and
 * keeps the fragment registered on EventBus from onActivityCreated until onDestroy. The
 * onEventMainThread(String) stub gives EventBus a handler method to find when the fragment
 * registers.
 */
package com.jalnodex.cdzmerchant.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnodex.cdzmerchant.app.HSDApplication;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public HSDApplication application;
    public Context context;

    /**
     * Only delegates to Fragment; subclasses supply their own view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context stays null if the fragment has no activity yet at this point.
        if (getActivity() != null) {
            context = getActivity();
        }
        application = HSDApplication.getInstance();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The fragment registers here, after its activity exists, and unregisters in onDestroy. A
        // fragment back from the back stack comes here again while still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override public void onClick(View v) {}

    @Override
    public void onDestroy() {
        // Unregistering in onDestroy rather than onDestroyView means events still arrive while the
        // fragment's view is gone on the back stack.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 不推荐直接使用此函数，示例函数
     *
     * @param Msg 消息
     */
    public void onEventMainThread(String Msg) {

    }
}
