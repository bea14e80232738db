/*
 * Lets the user type an activation code and submit it through GameActivator, or fetch a code from
 * GetActivationCodeActivity; a returned qrCode is copied to the clipboard and put into the input.
 * While a submit is pending, the inputs are disabled and the button shows loading until the
 * callback restores them. On success the hosting activity finishes, and when the vip state is 2
 * the SDK is marked ready and the float ball shown. The float ball is also shown whenever the
 * fragment is destroyed.
 */
package cn.m4399.operate.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.GameActivator;
import cn.m4399.operate.ui.activity.GetActivationCodeActivity;
import cn.m4399.operate.ui.widget.SureButtonView;

public class ActivationFragment extends Fragment {
    private LinearLayout goCodeWapLayout;
    private EditText codeEdit;
    private SureButtonView sureButton;
    private GameActivator activator;

    private void bindListeners() {
        goCodeWapLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GetActivationCodeActivity.class);
                // Request code 1 is matched in onActivityResult to read the qrCode extra.
                startActivityForResult(intent, 1);
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitActivation();
            }
        });
    }

    private void submitActivation() {
        sureButton.showLoading();
        disableInputs();
        // The code is sent exactly as typed, even when empty; no local check is made.
        String code = codeEdit.getText().toString();
        activator.activateGame(code, new GameActivator.ActivateCallback() {
            @Override
            public void onActivateResult(boolean succ, String message) {
                // The callback can arrive after the fragment has detached; with no activity, the
                // views are left untouched.
                if (getActivity() == null) {
                    return;
                }
                sureButton.showButton();
                enableInputs();
                if (succ) {
                    ToastUtils.show(getActivity(), message);
                    // The activity is finished before the vip check, so SDK readiness is set while
                    // the screen is already closing.
                    getActivity().finish();
                    if (SdkContext.getInstance().getUserInfo().getVipState() == 2) {
                        SdkContext.getInstance().setReady(true);
                        SdkContext.getInstance().getFloatBall().show();
                    }
                } else {
                    ToastUtils.show(getActivity(), message);
                }
            }
        });
    }

    private void disableInputs() {
        codeEdit.setEnabled(false);
        goCodeWapLayout.setEnabled(false);
    }

    private void enableInputs() {
        codeEdit.setEnabled(true);
        goCodeWapLayout.setEnabled(true);
    }

    @SuppressLint("NewApi")
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // ClipData exists from API level 11; below that level the text is set on the service
        // directly.
        if (Build.VERSION.SDK_INT >= 11) {
            ClipData clip = ClipData.newPlainText("Copy the qrCode on clipboard", text);
            clipboard.setPrimaryClip(clip);
        } else {
            clipboard.setText(text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with data is handled; an empty or missing qrCode leaves the field as
        // it was.
        if (requestCode == 1 && data != null) {
            // get the parameter by scanning qr code
            String qrCode = data.getStringExtra("qrCode");

            if (!TextUtils.isEmpty(qrCode)) {
                copyToClipboard(qrCode);
                codeEdit.setText(qrCode);
                // Moves the cursor to the end, so typing continues after the filled code.
                codeEdit.setSelection(qrCode.length());
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_activation_code_fragment"), container, false);
        goCodeWapLayout = (LinearLayout) view.findViewById(ResourceUtils.getViewId("activation_go_code_wap"));
        codeEdit = (EditText) view.findViewById(ResourceUtils.getViewId("activation_code_edit"));
        sureButton = (SureButtonView) view.findViewById(ResourceUtils.getViewId("activation_sure"));
        sureButton.showText(ResourceUtils.getString("m4399_ope_activation_sure"));
        // A new activator is made per created view. bindListeners must come after the findViewById
        // calls, since its listeners use those fields.
        activator = new GameActivator();
        bindListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkContext.getInstance().getFloatBall().show();
    }
}
