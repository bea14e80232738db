/*
 * Collects a real name and an ID card number, filters each field as it is typed, and passes both
 * to a RealNameBinder when submit is pressed. The two TextWatchers show or hide each field's clear
 * button and enable submit only while both fields hold text; they also rewrite illegal input in
 * place. SubmitClickListener and SwitchAccountClickListener receive this fragment and read or
 * write its package-private fields, so the inputs, buttons, realName, idCard, showCancel and
 * shouldActivate form state shared with those classes. Views are bound in onCreateView before
 * initListeners attaches the handlers.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.RealNameBinder;
import cn.m4399.operate.ui.widget.LimitEditText;
import cn.m4399.operate.ui.widget.SureButtonView;

public class IDBindFragment extends Fragment {

    LimitEditText realNameField;
    LimitEditText idCardField;
    RealNameBinder accountPresenter;
    Button switchAccountButton;
    SureButtonView submitButton;
    private RelativeLayout delRealNameButton;
    private RelativeLayout delIdCardButton;

    // data
    String realName;
    String idCard;
    /**
     * When true, the switch-account button becomes a cancel button that only closes the activity.
     */
    boolean showCancel;
    /**
     * Read by BindResultCallback to decide whether a successful bind opens the security center.
     */
    boolean shouldActivate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // All layout, view ids and strings are looked up by name through ResourceUtils rather than
        // through generated R constants.
        View layout = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_id_bind_fragment"), container, false);
        realNameField = (LimitEditText) layout.findViewById(ResourceUtils.getId("id_bind_realname"));
        idCardField = (LimitEditText) layout.findViewById(ResourceUtils.getId("id_bind_identify"));
        submitButton = (SureButtonView) layout.findViewById(ResourceUtils.getId("id_bind_submit"));
        switchAccountButton = (Button) layout.findViewById(ResourceUtils.getId("id_bind_switch_account"));
        delRealNameButton = (RelativeLayout) layout.findViewById(ResourceUtils.getId("id_bind_del_realname"));
        delIdCardButton = (RelativeLayout) layout.findViewById(ResourceUtils.getId("id_bind_del_identify"));

        accountPresenter = new RealNameBinder();

        submitButton.showText(ResourceUtils.getString("m4399_ope_bind_sure"));
        // Submit starts disabled; the watchers enable it once both fields are non-empty.
        submitButton.setEnabled(false);
        realNameField.setLimitType(1);
        idCardField.setLimitType(2);

        // getArguments() must return a bundle, or this line throws; a missing show_cancel key
        // means false and a missing should_activate key means true.
        showCancel = getArguments().getBoolean("show_cancel", false);
        shouldActivate = getArguments().getBoolean("should_activate", true);
        if (showCancel) {
            switchAccountButton.setText(ResourceUtils.getString("m4399_ope_cancel"));
        }

        // Runs after every view field is assigned, because the listeners dereference those fields.
        initListeners();
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The float ball is refreshed whenever the fragment is destroyed, whether or not the bind
        // succeeded.
        SdkContext.getInstance().getFloatBall().refresh();
    }

    private void initListeners() {
        ((RelativeLayout) submitButton).setOnClickListener(new SubmitClickListener(this));
        switchAccountButton.setOnClickListener(new SwitchAccountClickListener(this));

        ((EditText) realNameField).addTextChangedListener(realNameWatcher);
        ((EditText) idCardField).addTextChangedListener(idCardWatcher);

        // Clearing a field goes through setText, so the watcher's onTextChanged sees empty text,
        // hides the clear button and disables submit.
        delRealNameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((EditText) realNameField).setText("");
            }
        });
        delIdCardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((EditText) idCardField).setText("");
            }
        });
    }

    /**
     * Strips illegal characters from the ID text in place and returns true if it did; the caller
     * then moves the cursor to the end. Up to 17 characters must all be digits; at 18, the first
     * 17 must be digits and the last may be a digit, X or x. For example, "1234A" becomes "1234",
     * and "12345678901234567Z" becomes the 17 digits.
     */
    private boolean validateIdCard(Editable s) {
        boolean changed = false;

        if (s.length() > 0 && s.length() <= 17) {
            if (!ParseUtils.matches("[0-9]+", s.toString())) {
                // 身份证要求只能输入 0-9 数字
                changed = true;
                ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_limit"));
            }

        } else if (s.length() == 18) {
            if (!ParseUtils.matches("[0-9]+", s.toString().substring(0, 17))) {
                changed = true;
                // 不是数字
                ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_limit"));

            } else if (!ParseUtils.matches("[0-9Xx]", s.toString().substring(17, 18))) {
                changed = true;
                ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_card_last"));
               // 最后一位可以是字符
            }

        } else if (s.length() > 18) {
            // Over 18 characters always counts as changed, so the filter below runs; the watcher
            // then trims the excess length.
            changed = true;
        }

        // The watcher is detached around replace() so that rewriting the text does not fire
        // afterTextChanged again from inside itself.
        if (changed) {
            ((EditText) idCardField).removeTextChangedListener(idCardWatcher);
            // Beyond 18 characters X and x are kept along with digits; at 18 or fewer only digits
            // survive.
            s.replace(0, s.length(), ParseUtils.removeMatches(s.length() > 18 ? "[^\\dXx]" : "[^\\d]", s.toString()).trim());
            ((EditText) idCardField).addTextChangedListener(idCardWatcher);
        }

        return changed;
    }

    /**
     * enableInputs and disableInputs are paired around a bind request: SubmitClickListener
     * disables them, and BindResultCallback re-enables them.
     */
    final void enableInputs() {
        ((EditText) realNameField).setEnabled(true);
        ((EditText) idCardField).setEnabled(true);
        ((RelativeLayout) submitButton).setClickable(true);
        switchAccountButton.setClickable(true);
    }

    final void disableInputs() {
        ((EditText) realNameField).setEnabled(false);
        ((EditText) idCardField).setEnabled(false);
        ((RelativeLayout) submitButton).setClickable(false);
        switchAccountButton.setClickable(false);
    }

    /**
     * Name watcher: removes characters outside the allowed set, then caps the length at 30 units
     * as counted by ParseUtils.getCharLength.
     */
    private TextWatcher realNameWatcher = new TextWatcher() {

        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Submit is enabled here only if the ID field is also non-empty, and disabled as soon
            // as this field is emptied.
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                // 显示按钮
                delRealNameButton.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(((EditText) idCardField).getText().toString())) {
                    // 身份证账号不为空
                    submitButton.setEnabled(true);
                }

            } else {
                // 隐藏按钮
                delRealNameButton.setVisibility(View.GONE);
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor is saved before any rewrite so that the truncation below can cut the text
            // just before it.
            selectionStart = ((EditText) realNameField).getSelectionStart();
            selectionEnd = ((EditText) realNameField).getSelectionEnd();

            // 含非法字符时提示，并只保留合法字符
            String highlight = s.toString();
            if (!ParseUtils.matches("^[A-Za-z\\u4e00-\\u9fa5|']+$", highlight) && !TextUtils.isEmpty(highlight)) {
                ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_limit"));
                String filtered = ParseUtils.removeMatches("[^A-Za-z\\u4E00-\\u9FA5|']", highlight);
                ((EditText) realNameField).removeTextChangedListener(this);
                s.replace(0, s.length(), filtered.trim());
                // After filtering, the cursor positions are moved to the end because the old
                // offsets may no longer fit the shorter text.
                selectionStart = s.length();
                selectionEnd = s.length();
                ((EditText) realNameField).addTextChangedListener(this);
            }

            // 超过 30 个字符长度时截断
            int overPartialLength = ParseUtils.getCharLength(s.toString()) - 30;
            if (overPartialLength > 0) {
                // The excess is halved and rounded up into a character count: 3 excess units gives
                // 2 characters, and 4 gives 2.
                int length = overPartialLength % 2 == 0 ?
                        overPartialLength / 2 : (overPartialLength / 2 + 1);

                // 掐头去尾，然后替换文本并恢复光标位置
                s.delete(Math.min(selectionStart - length, s.length()), selectionEnd);
                ((EditText) realNameField).setText(s);

                highlight = s.toString().trim();
                ((EditText) realNameField).setSelection(highlight.length());

                ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_max"));
            }
        }
    };

    /**
     * ID watcher: validates the characters through validateIdCard, then caps the text at 18
     * characters.
     */
    private TextWatcher idCardWatcher = new TextWatcher() {

        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                // 显示按钮
                delIdCardButton.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(((EditText) realNameField).getText().toString())) {
                    // 姓名不为空
                    submitButton.setEnabled(true);
                }
            } else {
                // 隐藏按钮
                delIdCardButton.setVisibility(View.GONE);
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = ((EditText) idCardField).getSelectionStart();
            selectionEnd = ((EditText) idCardField).getSelectionEnd();

            // Empty text skips validation entirely, since validateIdCard has nothing to check.
            if (!TextUtils.isEmpty(s.toString())) {
                boolean changed = validateIdCard(s);
                if (changed) {
                    selectionStart = s.length();
                    selectionEnd = s.length();
                }
            }

            // 最多输入18个数字 , 身份证要求只能输入 0-9 数字
            int overPartialLength = s.length() - 18;

            if (overPartialLength > 0) {// 超过18个字符要做处理
                // 掐头去尾，然后替换文本并恢复光标位置
                s.delete(Math.min(selectionStart - overPartialLength, s.length()), selectionEnd);
                ((EditText) idCardField).setText(s);
                ((EditText) idCardField).setSelection(s.length());

                ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_card_max"));
            }
        }
    };
}
