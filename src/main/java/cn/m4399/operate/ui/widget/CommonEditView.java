/*
 * A labelled single-field input row that shows one of three children: a plain EditText, a
 * LimitEditText used for real names, or a display TextView used for birthday and nickname. The
 * show* methods set the label and hint and choose which child is visible. setTextContent and
 * getContent then act on the first visible child, checked in the order plain edit, text view,
 * limit edit. Each child's text watcher forwards the trimmed text to one shared
 * OnTextChangedListener, and the two edit watchers also toggle the delete button, which clears
 * both edits. The real-name watcher additionally filters characters and caps length, showing a
 * toast in either case.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;

public class CommonEditView extends LinearLayout {
    private EditText contentEdit;
    private LimitEditText contentEditSecond;
    private TextView contentTv;
    private TextView labelView;
    private RelativeLayout deleteLayout;
    private OnTextChangedListener textChangedListener;

    /**
     * Attached only to the real-name field. It records the caret range on each edit so that text
     * beyond the length cap can be cut from around the caret.
     */
    private TextWatcher limitWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = contentEditSecond.getSelectionStart();
            selectionEnd = contentEditSecond.getSelectionEnd();
            String content = s.toString();
            // Allowed content is ASCII letters, the CJK range shown, and the '|' and apostrophe
            // characters inside the class. Empty text skips this branch.
            if (!ParseUtils.matchesRegex("^[A-Za-z\\u4e00-\\u9fa5|']+$", content)
                    && !TextUtils.isEmpty(content)) {
                ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_limit"));
                // keep only the allowed characters
                String filterInput = ParseUtils.removeMatches("[^A-Za-z\\u4E00-\\u9FA5|']", content);
                // The watcher is detached while replacing so that the replace does not call
                // afterTextChanged on itself again. It is reattached afterwards, and the recorded
                // caret moves to the new end.
                contentEditSecond.removeTextChangedListener(this);
                s.replace(0, s.length(), filterInput.trim());
                selectionStart = s.length();
                selectionEnd = s.length();
                content = s.toString();
                contentEditSecond.addTextChangedListener(this);
            }
            // A positive len is the display length above 30. Half of it, rounded up, is how many
            // characters before the caret are removed. For example, a display length of 35 gives
            // len 5 and len2 3, so the range from selectionStart minus 3 up to selectionEnd is
            // deleted.
            int len = ParseUtils.displayLength(content) - 30;
            int len2;
            if (len > 0) {
                int startIndex = selectionStart;
                if (len % 2 == 0)
                    len2 = len / 2;
                else
                    len2 = len / 2 + 1;
                startIndex -= len2;
                // Clamped so the deletion never starts past the end of the text.
                if (startIndex > s.length())
                    startIndex = s.length();
                s.delete(startIndex, selectionEnd);
                // After the cut, the text is set back on the field and the caret is placed at the
                // trimmed length before the max-length toast is shown.
                contentEditSecond.setText(s);
                String trim = s.toString().trim();
                contentEditSecond.setSelection(trim.length());
                ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_max"));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The delete button shows only when there is text and the field accepts typing; a null
            // key listener means input is disabled.
            if (s == null || TextUtils.isEmpty(s.toString()) || contentEditSecond.getKeyListener() == null)
                deleteLayout.setVisibility(View.GONE);
            else
                deleteLayout.setVisibility(View.VISIBLE);
            if (textChangedListener != null)
                textChangedListener.onTextChanged(s == null ? "" : s.toString().trim());
        }
    };

    /**
     * Only the XML constructor exists, so this view is created through layout inflation with an
     * attribute set.
     */
    public CommonEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with this view as root and attached, so the children become the content of this
        // LinearLayout.
        View view = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId("m4399_ope_perfect_common_edit"), this);

        labelView = (TextView) view.findViewById(ResourceUtils.getViewId("label"));
        contentEdit = (EditText) view.findViewById(ResourceUtils.getViewId("content_edit"));
        contentEditSecond = (LimitEditText) view.findViewById(ResourceUtils.getViewId("content_edit_second"));
        contentTv = (TextView) view.findViewById(ResourceUtils.getViewId("content_tv"));
        deleteLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("delete"));
        setListeners();
    }

    private void setListeners() {
        deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both edits are cleared whichever one is visible; the display text view is left
                // unchanged.
                contentEdit.setText("");
                contentEditSecond.setText("");
            }
        });
        contentEditSecond.addTextChangedListener(limitWatcher);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || TextUtils.isEmpty(s.toString()) || contentEdit.getKeyListener() == null) {
                    deleteLayout.setVisibility(View.GONE);
                } else {
                    deleteLayout.setVisibility(View.VISIBLE);
                }
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(s == null ? "" : s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The display text view has no delete-button handling and only forwards changes to the
        // listener.
        contentTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(s == null ? "" : s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setLable(String lable) {
        labelView.setText(lable);
    }

    private void setHint(String hint) {
        contentEdit.setHint(hint);
        contentEditSecond.setHint(hint);
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.textChangedListener = listener;
    }

    /**
     * Swaps the plain edit for the limited one; until this is called, the real-name filter never
     * sees input.
     */
    public void showRealNameInput() {
        setLable(ResourceUtils.getString("m4399_ope_perfect_info_realname"));
        setHint(ResourceUtils.getString("m4399_ope_perfect_info_realname_hint"));
        contentEdit.setVisibility(View.GONE);
        contentEditSecond.setVisibility(View.VISIBLE);
    }

    public void showQqInput() {
        setLable(ResourceUtils.getString("m4399_ope_perfect_info_qq"));
        setHint(ResourceUtils.getString("m4399_ope_perfect_info_qq_hint"));
    }

    public void showPhoneInput() {
        setLable(ResourceUtils.getString("m4399_ope_perfect_info_phone"));
        setHint(ResourceUtils.getString("m4399_ope_perfect_info_phone_hint"));
        // Restricts the field to digits and at most 11 characters.
        contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    /**
     * The birthday and nickname modes both replace the edit with the display text view and hide
     * the delete button, so content is then set through setTextContent.
     */
    public void showBirthdayInput() {
        setLable(ResourceUtils.getString("m4399_ope_perfect_info_birthday"));
        deleteLayout.setVisibility(View.GONE);
        contentEdit.setVisibility(View.GONE);
        contentTv.setVisibility(View.VISIBLE);
        contentTv.setHint(ResourceUtils.getString("m4399_ope_perfect_info_birthday_hint"));
    }

    public void showNicknameInput() {
        setLable(ResourceUtils.getString("m4399_ope_perfect_info_nickname"));
        deleteLayout.setVisibility(View.GONE);
        contentTv.setTextColor(getResources().getColor(ResourceUtils.getColorId("m4399_ope_perfect_nickname_text")));
        contentEdit.setVisibility(View.GONE);
        contentTv.setVisibility(View.VISIBLE);
    }

    /**
     * Affects only the plain edit and the delete button; the limited edit and the text view keep
     * their state.
     */
    public void disableInput() {
        contentEdit.setEnabled(false);
        deleteLayout.setClickable(false);
    }

    public void enableInput() {
        contentEdit.setEnabled(true);
        deleteLayout.setClickable(true);
    }

    /**
     * Writes to the first visible child in this order. If none is visible, nothing is written.
     */
    public void setTextContent(String content) {
        if (contentEdit.getVisibility() == View.VISIBLE)
            contentEdit.setText(content);
        else if (contentTv.getVisibility() == View.VISIBLE)
            contentTv.setText(content);
        else if (contentEditSecond.getVisibility() == View.VISIBLE)
            contentEditSecond.setText(content);
    }


    /**
     * Reads from children in the same order as setTextContent and returns an empty string when
     * none is visible. The result is not trimmed, unlike the text the listener receives.
     */
    public String getContent() {
        if (contentEdit.getVisibility() == View.VISIBLE)
            return contentEdit.getText().toString();
        else if (contentTv.getVisibility() == View.VISIBLE)
            return contentTv.getText().toString();
        else if (contentEditSecond.getVisibility() == View.VISIBLE)
            return contentEditSecond.getText().toString();
        else
            return "";
    }

    /**
     * Receives the trimmed text of whichever child changed, or an empty string for null text.
     */
    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

}
