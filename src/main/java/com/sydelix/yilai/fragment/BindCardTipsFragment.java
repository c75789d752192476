/*
 * Dialog fragment that asks the user to bind a bank card. Its single button opens AddCardActivity
 * and then closes the dialog. Build it with newInstance, which takes no arguments.
 */
package com.sydelix.yilai.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.sydelix.yilai.R;
import com.sydelix.yilai.activity.AddCardActivity;

/**
 * 绑定银行卡提示
 */
public class BindCardTipsFragment extends DialogFragment implements View.OnClickListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        // Inflated with a null parent because the Dialog provides the root. The dialog style comes
        // from R.style.DialogStyle.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bind_card_tips, null);
        view.findViewById(R.id.bind_btn_add_card).setOnClickListener(this);
        dialog.setContentView(view);
        return dialog;
    }

    public static BindCardTipsFragment newInstance() {
        BindCardTipsFragment fragment = new BindCardTipsFragment();
        return fragment;
    }

    /**
     * Only bind_btn_add_card has this listener. The card screen is started first, then the dialog
     * is dismissed.
     */
    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), AddCardActivity.class));
        dismiss();
    }
}
