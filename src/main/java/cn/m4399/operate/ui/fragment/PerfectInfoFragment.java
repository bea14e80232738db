/*
 * Shows an account's personal info form (real name, QQ, birthday, phone, plus a read-only nickname
 * line), loads the current values through PersonalInfoClient and submits edits back through it.
 * onCreateView finds the views, binds listeners and starts the load; the load callback stores the
 * returned PersonalInfo in userInfo, which then serves as the baseline for change detection.
 * readInputs copies the trimmed field texts into shared String fields, so it must run before
 * validateInputs, hasChanges or submitInfo read them. Leaving with unsaved changes opens a confirm
 * dialog that can submit instead, and a successful submit closes the page.
 */
package cn.m4399.operate.ui.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.PersonalInfoClient;
import cn.m4399.operate.PersonalInfo;
import cn.m4399.operate.ui.widget.CommonAlertDialog;
import cn.m4399.operate.ui.widget.CommonEditView;
import com.loopj.android.http.RequestParams;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Calendar;

/**
 * Account Center Modify Info Page Fragment.
 */
public class PerfectInfoFragment extends Fragment implements View.OnClickListener {
    // Date the birthday picker opens with: year, month (1-based), day
    private int[] birthdayDate = new int[3];

    /**
     * Set to today's date in loadUserInfo; within this class they are read only there, to seed
     * birthdayDate.
     */
    private int year, month, dayOfMonth;
    /**
     * Null until the load succeeds; while null, hasChanges treats any non-empty input as a change
     * and the text listeners enable save whenever all fields are filled.
     */
    private PersonalInfo userInfo;
    /**
     * Trimmed copies of the inputs, stale until readInputs runs again.
     */
    private String realName, qq, phone, birthday;

    private PersonalInfoClient accountCenter;

    // View components
    private CommonAlertDialog confirmDialog;
    /**
     * Left is the back button and right is the save button; onClick tells them apart by resource
     * id.
     */
    private LinearLayout leftNavigation, rightNavigation;
    /**
     * Small spinner shown only for submits started from the save button; the confirm dialog path
     * uses its own loading state instead.
     */
    private ProgressBar submitLoading;
    private SmoothProgressBar progressBar;
    private CommonEditView nicknameView, realNameView, qqView, birthdayView, phoneView;

    /**
     * Set up each input view for its kind of field.
     */
    private void resetViews() {
        nicknameView.showNicknameInput();
        realNameView.showRealNameInput();
        qqView.showQqInput();
        birthdayView.showBirthdayInput();
        phoneView.showPhoneInput();
    }

    /**
     * Load user info on background.
     */
    private void loadUserInfo() {
        // Today's date is the picker's starting point until a birthday is typed or loaded; month
        // is shifted to 1-based here and shifted back in showBirthdayPicker.
        Calendar calendar = Calendar.getInstance();

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        birthdayDate = new int[] { year, month, dayOfMonth };

        // Show nickname and uid
        String nickName;
        // The nickname line falls back to the username when the nick is empty; either way it ends
        // with "(ID:" plus the uid and ")".
        if (TextUtils.isEmpty(nickName = SdkContext.getInstance().getUserInfo().getNick())) {
            nicknameView.setTextContent(SdkContext.getInstance().getUserInfo().getUsername() + "(ID:"
                    + SdkContext.getInstance().getUserInfo().getUid() + ")");
        } else {
            nicknameView.setTextContent(nickName + "(ID:"
                    + SdkContext.getInstance().getUserInfo().getUid() + ")");
        }

        accountCenter.getPersonalInfo(getActivity(), new PersonalInfoClient.InfoCallback() {
            @Override
            public void onInfoResult(boolean ok, String message, PersonalInfo userInfo) {
                if (ok) {
                    PerfectInfoFragment.this.userInfo = userInfo;
                    fillUserInfo();
                } else {
                    if (getActivity() != null) {
                        ToastUtils.show(getActivity(), message);
                    }
                }
                // Runs on success and failure alike, so the loading bar that onCreateView started
                // at a random value always completes and disappears.
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each of the four editable fields takes its loaded value; the nickname line is filled
     * separately in loadUserInfo.
     */
    private void fillUserInfo() {
        realNameView.setTextContent(userInfo.getRealName());
        qqView.setTextContent(userInfo.getQq());
        birthdayView.setTextContent(userInfo.getBirthday());
        phoneView.setTextContent(userInfo.getPhone());
    }

    private void bindListeners() {
        leftNavigation.setOnClickListener(this);
        rightNavigation.setOnClickListener(this);

        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });

        // Each of the four listeners enables save only when all fields are non-empty and the field
        // that just changed differs from its loaded value; the other fields' differences are not
        // consulted, so the result depends on which field changed last.
        realNameView.setOnTextChangedListener(new CommonEditView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (!isAnyEmpty() && (userInfo == null || !text.equals(userInfo.getRealName()))) {
                    rightNavigation.setClickable(true);
                } else {
                    rightNavigation.setClickable(false);
                }
            }
        });
        birthdayView.setOnTextChangedListener(new CommonEditView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (!isAnyEmpty() && (userInfo == null || !text.equals(userInfo.getBirthday()))) {
                    rightNavigation.setClickable(true);
                } else {
                    rightNavigation.setClickable(false);
                }
            }
        });
        qqView.setOnTextChangedListener(new CommonEditView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (!isAnyEmpty() && (userInfo == null || !text.equals(userInfo.getQq()))) {
                    rightNavigation.setClickable(true);
                } else {
                    rightNavigation.setClickable(false);
                }
            }
        });
        phoneView.setOnTextChangedListener(new CommonEditView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (!isAnyEmpty() && (userInfo == null || !text.equals(userInfo.getPhone()))) {
                    rightNavigation.setClickable(true);
                } else {
                    rightNavigation.setClickable(false);
                }
            }
        });
    }

    /**
     * Submit modify request.
     */
    private void submitInfo() {
        // Locks every input and both navigation buttons so nothing can be edited or resubmitted
        // while the request is pending; the callback unlocks them.
        disableControls();

        RequestParams params = new RequestParams();
        params.put("personal_realname", realName);
        params.put("personal_birthday", birthday);
        params.put("personal_qq", qq);
        params.put("personal_phone", phone);

        accountCenter.submitPersonalInfo(params, new PersonalInfoClient.SubmitCallback() {
            @Override
            public void onSubmitResult(boolean ok, String message) {
                // Re-enables save unconditionally, even if the inputs have not changed since the
                // submit.
                enableControls();
                submitLoading.setVisibility(View.GONE);

                // confirmDialog is set only after the back dialog has been created once, so a
                // plain save-button submit may find it null.
                if (confirmDialog != null) {
                    confirmDialog.hideLoading();
                    confirmDialog.dismiss();
                }

                // The fragment may no longer be attached to an activity.
                if (getActivity() == null) {
                    return;
                }

                if (ok) {
                    ToastUtils.show(getActivity(), ResourceUtils.getString("m4399_ope_perfect_info_submit_success"));
                    exitFragment();
                } else {
                    ToastUtils.show(getActivity(), message);
                }
            }
        });
    }

    /**
     * Leave this page: finish the activity if nothing is on the back stack, otherwise pop the back stack.
     */
    private void exitFragment() {
        // Needs an attached activity; the submit callback checks this before calling, and the
        // other callers run from UI events on a shown page.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            manager.popBackStack();
        }
    }

    /**
     * Check user inputs.
     *
     * @return true if user inputs is right.
     */
    private boolean validateInputs() {
        // The real name must be one or more characters, every one of them in the CJK unified
        // ideographs range; any Latin letter, digit or space inside fails.
        if (!ParseUtils.matches("[\u4e00-\u9fa5]+", realName)) {
            ToastUtils.show(getActivity(), ResourceUtils.getString("m4399_ope_bind_id_real_name_limit_chinese"));
            return false;
        }
        // The birthday is only checked for presence; its format comes from the date picker.
        if (birthday.length() == 0) {
            ToastUtils.show(getActivity(), ResourceUtils.getString("m4399_ope_perfect_info_birthday_length_wrong"));
            return false;
        }
        // The QQ field allows letters, digits, dots and @, so both numeric ids and email-like
        // values pass; empty fails because of the +.
        if (!ParseUtils.matches("^[a-zA-Z\\d.@]+$", qq)) {
            ToastUtils.show(getActivity(), ResourceUtils.getString("m4399_ope_perfect_qq_wrong"));
            return false;
        }

        // Only the length is checked: exactly 11 characters after trimming, of any kind.
        if (phone.length() != 11) {
            ToastUtils.show(getActivity(), ResourceUtils.getString("m4399_ope_perfect_info_phone_length_wrong"));
            return false;
        }
        return true;
    }

    /**
     * Read all input values.
     */
    private void readInputs() {
        realName = realNameView.getContent().trim();
        birthday = birthdayView.getContent().trim();
        qq = qqView.getContent().trim();
        phone = phoneView.getContent().trim();
    }

    /**
     * Check the user if modified some inputs.
     *
     * @return true if any input differs from the loaded info.
     */
    private boolean hasChanges() {
        // Without loaded info there is nothing to compare to, so any filled field counts as a
        // change.
        if (userInfo == null) {
            return !(realName.isEmpty() && birthday.isEmpty() && qq.isEmpty() && phone.isEmpty());
        }
        // A loaded value of null never equals an input String, so such a field always reads as
        // changed.
        if (realName.equals(userInfo.getRealName()) && birthday.equals(userInfo.getBirthday())
                && qq.equals(userInfo.getQq()) && phone.equals(userInfo.getPhone())) {
            return false;
        }
        return true;
    }

    /**
     * Is any input is empty?
     *
     * @return true if any input is empty.
     */
    private boolean isAnyEmpty() {
        // Also refreshes the shared input fields as a side effect, which the text listeners rely
        // on.
        readInputs();
        return !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(birthday)
                && !TextUtils.isEmpty(qq) && !TextUtils.isEmpty(phone) ? false : true;
    }

    /**
     * Try to submit personal info.
     */
    private void trySubmit() {
        // Submits only when the inputs are valid and differ from the loaded info; invalid input
        // leaves a toast from validateInputs, and unchanged input does nothing.
        readInputs();
        if (validateInputs() && hasChanges()) {
            submitLoading.setVisibility(View.VISIBLE);
            submitInfo();
        }
    }

    private void onBackClicked() {
        // Fresh input values are needed because hasChanges and, later, validateInputs and
        // submitInfo all read the shared fields.
        readInputs();
        // Ask before leaving only if some input was changed.
        if (hasChanges()) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity());
            builder.setTitle(ResourceUtils.getString("m4399_ope_perfect_info_dialog")).setNegativeButton(
                    ResourceUtils.getString("m4399_ope_no_submit"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exitFragment();
                        }
                    }).setPositiveButton(ResourceUtils.getString("m4399_ope_perfect_info_submit"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Try submit when validate the inputs.
                            if (validateInputs()) {
                                // The dialog stays open with its loading shown; the submit
                                // callback hides and dismisses it, and on success also leaves the
                                // page.
                                confirmDialog.showLoading();
                                submitInfo();
                            } else {
                                // On invalid input validateInputs has already shown a toast; the
                                // dialog closes and the user stays on the page to correct it.
                                if (confirmDialog.isShowing()) {
                                    confirmDialog.dismiss();
                                }
                            }
                        }
                    });
            confirmDialog = builder.create();
            confirmDialog.show();
        } else {
            exitFragment();
        }
    }

    private void showBirthdayPicker() {
        // A present birthday, e.g. year-05-07, is split on "-" into {year, 5, 7}, so the picker
        // opens on that date instead of today.
        if (!TextUtils.isEmpty(birthdayView.getContent())) {
            birthdayDate = ParseUtils.splitToInts(birthdayView.getContent(), "-");
        }
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based.
                String month = monthOfYear + 1 + "";
                String day = dayOfMonth + "";
                // Zero-pads to two digits: picker month 4 becomes "5" then "05", and day 7 becomes
                // "07", giving year-05-07, the same shape showBirthdayPicker parses back.
                if (month.length() < 2) {
                    month = "0" + month;
                }
                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                }
                birthdayView.setTextContent(year + "-" + month + "-" + day);
            }
        }, birthdayDate[0], birthdayDate[1] - 1, birthdayDate[2]).show();
    }

    private void disableControls() {
        nicknameView.disableInput();
        birthdayView.disableInput();
        realNameView.disableInput();
        qqView.disableInput();
        phoneView.disableInput();
        rightNavigation.setClickable(false);
        leftNavigation.setClickable(false);
    }

    private void enableControls() {
        nicknameView.enableInput();
        birthdayView.enableInput();
        realNameView.enableInput();
        qqView.enableInput();
        phoneView.enableInput();
        rightNavigation.setClickable(true);
        leftNavigation.setClickable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Created before loadUserInfo, which uses it right away.
        accountCenter = new PersonalInfoClient();

        View view = inflater.inflate(ResourceUtils.getLayout("m4399_ope_perfect_info_fragment"), container, false);

        progressBar = (SmoothProgressBar) view.findViewById(ResourceUtils.getId("smooth_progressbar"));
        // A random starting value stands in as progress until the load callback sets 100 and hides
        // the bar.
        progressBar.setProgress((int) (Math.random() * 100));
        leftNavigation = (LinearLayout) view.findViewById(ResourceUtils.getId("navigation_left"));
        rightNavigation = (LinearLayout) view.findViewById(ResourceUtils.getId("navigation_right_view_group"));
        submitLoading = (ProgressBar) view.findViewById(ResourceUtils.getId("navigation_submit_loading"));

        nicknameView = (CommonEditView) view.findViewById(ResourceUtils.getId("perfect_nickname"));
        realNameView = (CommonEditView) view.findViewById(ResourceUtils.getId("perfect_realname"));
        qqView = (CommonEditView) view.findViewById(ResourceUtils.getId("perfect_qq"));
        birthdayView = (CommonEditView) view.findViewById(ResourceUtils.getId("perfect_birthday"));
        phoneView = (CommonEditView) view.findViewById(ResourceUtils.getId("perfect_phone"));

        // Disable "save" on navigation.
        rightNavigation.setClickable(false);

        // Runs after every view is found, because resetViews, bindListeners and loadUserInfo all
        // use the view fields.
        resetViews();

        bindListeners();

        loadUserInfo();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime through ResourceUtils, so they must match the ids
        // used in onCreateView.
        if (v.getId() == ResourceUtils.getId("navigation_left")) {
            onBackClicked();
        } else if (v.getId() == ResourceUtils.getId("navigation_right_view_group")) {
            trySubmit();
        }
    }
}
