/*
 * Extends the base dialog with its own layout and a "don't remind me" check box whose changes are
 * forwarded to a listener.
 */
package cn.m4399.operate.control.initilize;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.m4399.operate.ResourceUtils;

public class AnnouncementDialog extends AbsBaseDialog {
    private CheckBox noRemindCheckBox;
    protected AnnouncementCheckListener checkListener;

    public AnnouncementDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because the base onCreate runs initViews,
        // which looks up views in it.
        setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_announcement"));

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // Base views are found first and then the check box, all from the same layout.
        super.initViews();
        noRemindCheckBox = (CheckBox) this.findViewById(ResourceUtils.getViewId(
                "m4399_ope_id_cb_select_not_tip"));
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // checkListener is read on each toggle, so it can be set or replaced at any time; while it
        // is null, the event is dropped.
        this.noRemindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkListener != null) {
                    checkListener.onChecked(isChecked);
                }
            }
        });
    }

    public void setCheckListener(AnnouncementCheckListener listener) {
        this.checkListener = listener;
    }

    public interface AnnouncementCheckListener {
        void onChecked(boolean isChecked);
    }

}
