/*
 * Payment password dialog with a grid digit input and OK and Cancel buttons. onCreateDialog builds
 * the view and wires the listeners, and onResume then sizes the window. OK opens PayResultActivity
 * and closes the dialog. Once the maximum number of digits is entered, a toast shows them masked.
 */
package com.sydelix.yilai.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.sydelix.yilai.R;
import com.sydelix.yilai.activity.PayResultActivity;
import com.sydelix.yilai.utils.DensityUtils;
import com.sydelix.yilai.view.gridpasswordview.GridPasswordView;

public class PayPasswordFragment extends DialogFragment implements View.OnClickListener,GridPasswordView.OnPasswordChangedListener {
    private View view;
    private Button btn_cancel;
    private Button btn_ok;
    private GridPasswordView grid_password;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // DialogStyle supplies the dialog's window theme.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        // The layout is inflated with no parent because the dialog becomes its container through
        // setContentView.
        view = inflater.inflate(R.layout.dialog_pay_password, null);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        grid_password= (GridPasswordView) view.findViewById(R.id.grid_password);
        grid_password.setOnPasswordChangedListener(this);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is resized in onResume, after the dialog and its window exist. The width is
        // the screen width less 30dp converted to pixels, and the height wraps the content.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(getActivity(), 30.0F);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    public static PayPasswordFragment newInstance() {
        // Takes no arguments and sets none on the fragment.
        PayPasswordFragment fragment = new PayPasswordFragment();
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The entered digits are not read or passed on here; the result screen opens and
                // the dialog closes.
                Intent intent = new Intent(getActivity(), PayResultActivity.class);
                startActivity(intent);
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 如果GridPasswordView设置了MaxPasswordLength,即固定输入位数时，
     * 输入数字位数不够，输入中和删除时不会回调该方法，只有在输入完成时才会回调；
     * 当输入数字等于最大位数时，回调该方法，返回当前的输入的字符串；
     * 否则在输入和删除时都会回调该方法，返回长度大于0的字符串，如果返回的字符串长度等于0，
     * 则判断为删除所有输入。
     *
     * 该方法不论如何都会返回，判断类型即可。
     *
     * @param psw
     */
    @Override
    public void onChanged(String psw) {

    }

    /**
     * 仅当设置了最大密码长度时，在输入和删除时都不会回调这个方法。
     *
     * 只有输入数字达到设定的最大位数时，才会回调该方法。
     * 返回当前的输入的字符串。
     *
     * @param psw
     */
    @Override
    public void onMaxLength(String psw) {
        // Shows the entered digits, masked, as a toast once the maximum length is reached.
        Toast.makeText(getActivity(), psw.replaceAll(".", "●"), Toast.LENGTH_SHORT).show();
    }
}
