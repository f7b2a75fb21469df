/*
 * Dialog with the dialog_validate layout that fills in one coupon record and wires its two buttons
 * to the caller's listener before showing itself.
 */
package com.jalnodex.cdzmerchant.business.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalnodex.cdzmerchant.R;
import com.jalnodex.cdzmerchant.entity.AOrderRecordEntity;
import com.jalnodex.cdzmerchant.utils.StringUtil;

/**
 * Shows a coupon's record before it is validated. The validate button calls onCancel, the other
 * button onConfirm (the caller's naming).
 */
public class ValidateDialog extends Dialog {

    public interface OnCustomDialogListener {
        void onConfirm();

        void onCancel();
    }

    public ValidateDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_validate);
    }

    /**
     * listener must not be null. The amount goes through fenToYuan, so 1250 fen reads 12.50, and a
     * null couponAmount throws NumberFormatException. Each call replaces the button handlers, and
     * neither button dismisses the dialog, so the listener has to.
     */
    public void showRecord(AOrderRecordEntity record, final OnCustomDialogListener listener) {
        ((TextView) findViewById(R.id.tv_record)).setText(getContext().getString(R.string.validate_record,
                record.checkCode, StringUtil.fenToYuan(record.couponAmount), record.phone, record.merName, record.statusDesc));
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        findViewById(R.id.btn_validate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
        show();
    }
}
