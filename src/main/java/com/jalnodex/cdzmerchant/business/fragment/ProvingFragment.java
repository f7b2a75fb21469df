/*
 * Runs a merchant screen where a store user types a coupon code on an on-screen number pad, looks
 * it up, validates it and sees the last validated coupon. Key presses build the code in
 * inputBuilder and show it in the read-only inputEdit. The confirm key sends a lookup request, and
 * the answer comes back through EventBus as a CommonEvent with request code 516. That handler
 * keeps the returned record in order and opens a validation dialog whose callback sends the
 * validation request; its 517 answer saves order as the merchant's latest record, clears the input
 * and shows the record. couponCode and couponSign are set at confirm time and reused by the
 * validation request, so the lookup must run first.
 */
package com.jalnodex.cdzmerchant.business.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnodex.cdzmerchant.R;
import com.jalnodex.cdzmerchant.app.HSDApplication;
import com.jalnodex.cdzmerchant.base.BaseFragment;
import com.jalnodex.cdzmerchant.business.adapter.NumberAdapter;
import com.jalnodex.cdzmerchant.business.dialog.ValidateDialog;
import com.jalnodex.cdzmerchant.business.main.LoginActivity;
import com.jalnodex.cdzmerchant.entity.AOrderRecordEntity;
import com.jalnodex.cdzmerchant.entity.User;
import com.jalnodex.cdzmerchant.event.CommonEvent;
import com.jalnodex.cdzmerchant.event.ProvingEvent;
import com.jalnodex.cdzmerchant.event.UpdateHistory;
import com.jalnodex.cdzmerchant.net.RequestManager;
import com.jalnodex.cdzmerchant.utils.CheckNet;
import com.jalnodex.cdzmerchant.utils.DesUtil;
import com.jalnodex.cdzmerchant.utils.DisplayUtil;
import com.jalnodex.cdzmerchant.utils.FragmentDialog;
import com.jalnodex.cdzmerchant.utils.PreferencesUtils;
import com.jalnodex.cdzmerchant.utils.PromptManager;
import com.jalnodex.cdzmerchant.utils.StringUtil;
import com.jalnodex.cdzmerchant.utils.log.HLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProvingFragment extends BaseFragment {
    private GridView keyboardGrid;
    private List<String> numberList;
    private TextView resultText;
    /**
     * Stays at its initial value until showResult gets a non-null record.
     */
    private String resultHtml = "";
    private ImageButton deleteButton;
    private int screenWidth;
    private TextView merchantNameText;
    /**
     * Loaded from preferences in onCreateView; when nothing is stored it is null, and initKeyboard
     * then skips the merchant name and the history line.
     */
    User user;
    /**
     * Shared between the two server answers: the 516 lookup stores the record here and the later
     * 517 success saves and displays that same object.
     */
    private AOrderRecordEntity order;
    private View rootView;
    private String amountText;
    private String orderStatus;
    NumberAdapter keyboardAdapter;
    EditText inputEdit;
    /**
     * Mirrors inputEdit's text; appendInput writes from it to the field, while each delete tick
     * rebuilds it from the field so the two stay aligned.
     */
    StringBuilder inputBuilder;
    // 长按删除键时，每隔 200ms 删除光标前的一个字符
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Deletion keeps rescheduling only while this flag is set; ACTION_UP or ACTION_CANCEL
            // clears it and removes the pending message, so the loop stops when the key is released.
            if (isDeleting) {
                // The text is read afresh on every tick because keys may have changed it in
                // between; trim() drops surrounding whitespace before the cursor index is applied.
                inputBuilder = new StringBuilder(inputEdit.getText().toString().trim());
                int cursorPosition = inputEdit.getSelectionStart();
                // Rescheduling stops once the field is empty or the cursor is at the start.
                // Example: "12345" with the cursor at 3 deletes index 2, giving "1245" with the
                // cursor at 2, and the next tick follows 200 ms later.
                if (inputBuilder.length() > 0 && cursorPosition > 0) {
                    inputBuilder.delete(cursorPosition - 1, cursorPosition);
                    inputEdit.setText(inputBuilder);
                    inputEdit.setSelection(cursorPosition - 1);
                    handler.sendEmptyMessageDelayed(0, 200);
                }
            }
            return false;
        }
    });
    String couponCode;
    String couponSign;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the parent means the container's layout parameters are not applied to
        // the inflated root.
        rootView = inflater.inflate(R.layout.fragment_proving, null);
        user = (User) PreferencesUtils.getObject(getActivity(), "sp_data", "user");
        context = getActivity();
        screenWidth = DisplayUtil.getScreenWidth(getActivity());
        initViews();
        // initKeyboard uses merchantNameText, resultText and keyboardGrid, so it must run after
        // initViews has looked them up.
        initKeyboard();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * setShowSoftInputOnFocus at the end of this method needs API level 21.
     */
    @TargetApi(21)
    private void initViews() {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.toolbar_menu);
        MenuItem logout = toolbar.getMenu().findItem(R.id.cdz_logout);
        logout.setActionView(R.layout.cdz_menu_logout);
        logout.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        deleteButton = rootView.findViewById(R.id.cdz_keyboard_delete);
        inputEdit = rootView.findViewById(R.id.cdz_et_number);
        inputEdit.setFocusable(true);
        // Disabled so the field can't be edited by touch; its text changes only through the number
        // pad and the delete key.
        inputEdit.setEnabled(false);
        deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Pressing deletes one character at once and starts the repeating loop in
                    // handler.
                    case MotionEvent.ACTION_DOWN:
                        isDeleting = true;
                        handler.sendEmptyMessage(0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isDeleting = false;
                        handler.removeMessages(0);
                        break;
                    // Moving the finger keeps deletion running, so only lifting or a cancel stops
                    // it.
                    case MotionEvent.ACTION_MOVE:
                        isDeleting = true;
                        break;
                }
                // Consuming every event keeps the gesture on this view, so the matching ACTION_UP
                // (or ACTION_CANCEL) arrives here.
                return true;
            }
        });
        resultText = rootView.findViewById(R.id.cdz_proving_text);
        merchantNameText = rootView.findViewById(R.id.cdz_merchant_name);
        keyboardGrid = rootView.findViewById(R.id.cdz_proving_gv);
        // Keeps the system keyboard hidden so that input comes only from the grid.
        inputEdit.setShowSoftInputOnFocus(false);
    }

    boolean isDeleting = false;

    /**
     * The first button only closes the dialog. The second clears the stored user, opens
     * LoginActivity, sends a logout request with the application token when a network is
     * available, and finishes the host activity.
     */
    final void showLogoutDialog() {
        FragmentDialog.showConfirm(getActivity(), getActivity().getString(R.string.cdz_logout),
                getActivity().getString(R.string.cdz_logout_message), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentDialog.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferencesUtils.putObject(getActivity(), "sp_data", "user", null);
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        if (CheckNet.isNetworkAvailable(getActivity())) {
                            RequestManager.logout(getActivity(), HSDApplication.getToken());
                        } else {
                            PromptManager.showMessage(getActivity(), getActivity().getString(R.string.cdz_please_open_net));
                        }
                        FragmentDialog.dismissDialog();
                        getActivity().finish();
                    }
                });
    }

    private void initKeyboard() {
        numberList = new ArrayList<String>();
        inputBuilder = new StringBuilder();
        if (user != null) {
            // The stored merchant name is passed through DesUtil.decrypt before display.
            merchantNameText.setText(DesUtil.decrypt(user.getMerName()));
            // Shows the last validated record, stored under a key built from the merchant id, the
            // same key the 517 handler writes to.
            showResult((AOrderRecordEntity) PreferencesUtils.getObject(getActivity(), "sp_data", StringUtil.historyKey(user.getMerId(), "orderHistory")));
        }
        // List order fixes the grid positions: 0 to 8 are "1" to "9", 9 is "0" and 10 is the
        // confirm label.
        for (int i = 1; i <= 9; i++) {
            numberList.add(i + "");
        }
        numberList.add("0");
        numberList.add(getActivity().getString(R.string.cdz_keyboard_confirm));
        keyboardAdapter = new NumberAdapter(getActivity(), numberList, keyboardGrid);
        keyboardGrid.setAdapter(keyboardAdapter);
        keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                keyboardAdapter.notifyDataSetChanged();
                // Only users whose isStore is 1 may use the pad; for anyone else every key opens
                // the not_store_user dialog.
                if (1 == user.getIsStore()) {
                    // Digits are added only while fewer than 12 characters are held; the confirm
                    // key works at any length.
                    if (inputBuilder.length() < 12) {
                        if (position <= 8 && position >= 0) {
                            // A position maps to its digit by adding one, for example position 4
                            // appends "5".
                            appendInput(position + 1 + "", inputEdit);
                            keyboardAdapter.notifyDataSetChanged();
                        }
                        if (position == 9) {
                            appendInput("0", inputEdit);
                        }
                    }
                    // 确认键
                    if (position == 10) {
                        PromptManager.show(getActivity());
                        couponCode = StringUtil.formatCode(inputEdit.getText().toString().trim()).toString();
                        couponSign = String.format("%s%s", couponCode, "YOUR_SIGN_SALT");
                        // Only a formatted code of exactly 10 characters is looked up.
                        if (!TextUtils.isEmpty(couponCode) && couponCode.length() == 10) {
                            if (CheckNet.isNetworkAvailable(getActivity())) {
                                RequestManager.findOrderByCheckCode(getActivity(), couponCode, couponSign);
                            } else {
                                // Without a network no reply will arrive to clear the loading
                                // prompt, so it is closed here.
                                PromptManager.dismiss();
                                PromptManager.showMessage(getActivity(), getActivity().getString(R.string.cdz_please_open_net));
                            }
                        }
                        // Any other length goes to showCheckResult, which picks the empty-code
                        // message for an empty code and the input-error message otherwise, for
                        // example a 9-character code.
                        if (couponCode.length() != 10) {
                            showCheckResult(couponCode);
                        }
                    }
                } else {
                    FragmentDialog.showDialog(getActivity(), "", getActivity().getString(R.string.not_store_user), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentDialog.dismissDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * A null record leaves the previous text on screen; the amount shown is couponAmount passed
     * through StringUtil.fenToYuan.
     */
    private void showResult(AOrderRecordEntity item) {
        if (item != null) {
            resultHtml = String.format("券号%s消费<font color='#ef9200'size='26px'>%s元</font>验证成功", item.checkCode, StringUtil.fenToYuan(item.couponAmount));
            resultText.setText(Html.fromHtml(resultHtml));
        }
    }

    private void showCheckResult(String checkCodeText) {
        PromptManager.dismiss();
        if (TextUtils.isEmpty(checkCodeText)) {
            FragmentDialog.showDialog(getActivity(), "", getActivity().getString(R.string.cdz_number_empty), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentDialog.dismissDialog();
                }
            });
        } else {
            FragmentDialog.showDialog(getActivity(), "", getActivity().getString(R.string.cdz_input_error), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentDialog.dismissDialog();
                }
            });
        }
    }

    /**
     * Digits are always appended at the end and the cursor is moved there, whatever the cursor
     * position was, while deletion works at the cursor.
     */
    private void appendInput(String key, EditText v) {
        StringUtil.trimTo(5, inputBuilder);
        inputBuilder.append(key);
        v.setText(inputBuilder);
        v.setSelection(inputBuilder.length());
    }

    public void onEventMainThread(ProvingEvent event) {
    }

    /**
     * The record goes to the shared validateDialog. Its onConfirm callback only closes it, while
     * onCancel sends the validation request with the couponCode and couponSign saved at lookup
     * time and shows a loading prompt that the 517 or error event later clears. Without a network
     * the dialog stays open, so the user can retry.
     */
    private void confirmValidate(AOrderRecordEntity recordEntity) {
        FragmentDialog.showLoading(getActivity(), true);
        FragmentDialog.validateDialog.showRecord(recordEntity, new ValidateDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                FragmentDialog.validateDialog.dismiss();
            }

            @Override
            public void onCancel() {
                if (CheckNet.isNetworkAvailable(getActivity())) {
                    RequestManager.validateCoupon(getActivity(), couponCode, couponSign);
                    FragmentDialog.validateDialog.dismiss();
                    PromptManager.show(getActivity());
                } else {
                    PromptManager.showMessage(getActivity(), getActivity().getString(R.string.cdz_please_open_net));
                }
            }
        });
    }

    public void onEventMainThread(CommonEvent event) {
        // Every event first clears the loading prompt. Result 0 carries results by code, result 1
        // shows the server message, and any other result is reported as a network problem.
        PromptManager.dismiss();
        switch (event.resultCode) {
            case 0:
                // 516：券码查询结果
                if (516 == event.requestCode) {
                    order = (AOrderRecordEntity) event.data;
                    // A status text containing the not_used string means the coupon can still be
                    // validated; any other status is shown to the user and the flow stops there.
                    if (!order.statusDesc.contains(getActivity().getString(R.string.not_used))) {
                        FragmentDialog.showDialog(getActivity(), "", getActivity().getString(R.string.current_coupon_is) + order.statusDesc, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FragmentDialog.dismissDialog();
                            }
                        });
                    } else {
                        amountText = String.format("%s%s", StringUtil.formatMoney(order.couponAmount + ""), getActivity().getResources().getString(R.string.cdz_yuan));
                        orderStatus = order.statusDesc;
                        confirmValidate(order);
                    }
                }
                // 517：券码验证成功，保存为最近一条记录
                if (517 == event.requestCode) {
                    // Written under the same key initKeyboard reads, so the next time the screen
                    // opens it shows this coupon.
                    PreferencesUtils.putObject(getActivity(), "sp_data", StringUtil.historyKey(user.getMerId(), "orderHistory"), order);
                    FragmentDialog.showDialog(getActivity(), "", event.message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentDialog.dismissDialog();
                        }
                    });
                    // The code is cleared from both the builder and the field, so the next entry
                    // starts empty.
                    inputBuilder = new StringBuilder("");
                    inputEdit.setText(inputBuilder);
                    showResult(order);
                    // Lets other EventBus subscribers know the history has changed.
                    EventBus.getDefault().post(new UpdateHistory(0));
                }
                break;
            case 1:
                // Logs the server message before showing it in a dialog.
                HLog.debug("APP_LOG", event.message);
                FragmentDialog.showDialog(getActivity(), "", event.message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentDialog.dismissDialog();
                    }
                });
                break;
            default:
                FragmentDialog.showDialog(getActivity(), "", getActivity().getString(R.string.cdz_please_open_net), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentDialog.dismissDialog();
                    }
                });
                break;
        }
    }

}
