/*
 * Base for the app's activities. It ties each activity to HSDAppManager's stack and to EventBus
 * for its lifetime and binds the toolbar and title through ButterKnife. It also hides the soft
 * keyboard when a touch lands outside the focused text field. setContentView injects the views and
 * then makes the toolbar the action bar, with a back arrow that finishes the activity;
 * bindContentView injects the views without that toolbar setup.
 */
package com.jalnodex.cdzmerchant.base;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalnodex.cdzmerchant.R;
import com.jalnodex.cdzmerchant.app.HSDAppManager;
import com.jalnodex.cdzmerchant.app.HSDApplication;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
  public HSDApplication application;
  public Context context;
  /**
   * Package-private so the injector in this package can assign them; each is null when the layout
   * lacks its id.
   */
  Toolbar toolbar;
  TextView tvTitle;

  private void hideKeyboard(final IBinder windowToken) {
    if (windowToken != null) {
      InputMethodManager inputMethodManager =
          (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * Only a focused EditText counts; null or any other view gives false. The event's x and y are
   * tested against the view's on-screen rectangle. Example: a field at left 100, top 200,
   * measuring 300 by 50, covers x 100 to 400 and y 200 to 250, so a touch at (50, 220) is outside.
   */
  private boolean isTouchOutsideEditText(final View view, final MotionEvent event) {
    boolean isOutside = false;
    if ((view != null) && (view instanceof EditText)) {
      int[] leftTop = { 0, 0 };

      view.getLocationOnScreen(leftTop);
      int top = leftTop[1];
      int left = leftTop[0];
      int bottom = top + view.getMeasuredHeight();
      int right = left + view.getMeasuredWidth();
      // 点击的是输入框区域，保留点击EditText的事件
      isOutside =
          !((event.getX() >= left) && (event.getX() <= right) && (event.getY() >= top) && (event.getY() <= bottom));
    }
    return isOutside;
  }

  public void bindContentView(int layoutResID) {
    super.setContentView(layoutResID);
    ButterKnife.inject(this);
  }

  protected void initToolbar() {
    if (toolbar != null) {
      // The toolbar's own title is blanked; tvTitle is a separate view.
      toolbar.setTitle("");
      setSupportActionBar(toolbar);
      toolbar.setNavigationIcon(R.drawable.ic_back);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          finish();
        }
      });
    }
  }

  @Override public void onClick(View v) {
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    HSDAppManager.getInstance().addActivity(this);
    application = HSDApplication.getInstance();
    // EventBus 2 rejects a subscriber with no onEvent methods; the onEventMainThread(String) stub
    // below gives every subclass at least one.
    EventBus.getDefault().register(this);
  }

  protected void onDestroy() {
    // Unregisters first, so no events reach an activity that is leaving the manager's stack.
    EventBus.getDefault().unregister(this);
    HSDAppManager.getInstance().removeActivity(this);
    super.onDestroy();
  }

  /**
   * 不推荐直接使用此函数，示例函数
   *
   * @param Msg 消息
   */
  public void onEventMainThread(String Msg) {
  }

  /**
   * 输入框获得焦点后，点击其它空白处软键盘消失
   */
  public boolean onTouchEvent(MotionEvent ev) {
    // Activity.onTouchEvent only receives touches that no view consumed, and only the press starts
    // the hide.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View view = getCurrentFocus();
      if (isTouchOutsideEditText(view, ev)) {
        hideKeyboard(view.getWindowToken());
      }
    }
    return super.onTouchEvent(ev);
  }

  /**
   * Injection must come before initToolbar, because initToolbar reads the injected toolbar field.
   */
  @Override public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    ButterKnife.inject(this);
    initToolbar();
  }
}
