/*
 * A two-button message dialog with a title, an optional logo and a scrollable message, all taken
 * from a DialogParams object. setContentView(int) is disabled, so the layout comes only from
 * setupDialog. setupDialog inflates the bundled layout, fills the title, message and logo, and
 * then lays out the buttons from params.buttonTexts. Listeners must be in place before
 * updateButtons runs, either through the three-argument setupDialog or through setters called
 * before setupDialog, because buttons are wired only there.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public class DialogCommon extends Dialog {

    protected DialogParams params;
    protected TextView msgView;
    protected TextView titleView;
    protected ImageView logoView;
    protected Button leftButton;
    protected Button rightButton;
    protected View contentView;
    protected OnRightClickListener rightListener;
    protected OnLeftClickListener leftListener;
    protected Context context;
    private RelativeLayout titleContainer;

    public DialogCommon(Context context) {
        // requestWindowFeature must run before any content is set, which is why it is called in
        // the constructor.
        super(context, ResourceUtils.getStyleId("m4399DialogStyle"));
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    /**
     * Left empty so that a layout id passed by callers or subclasses has no effect;
     * initContentView calls the superclass method with an inflated view instead.
     */
    @Override
    public void setContentView(int layoutResID) {
        //don't create contentView from layoutResID
    }

    /**
     * Runs after initContentView. The title and logo are looked up inside the title container, and
     * a logoRes of 0 hides the logo.
     */
    private void bindData() {
        titleContainer = (RelativeLayout) contentView.findViewById(
                ResourceUtils.getViewId("dialog_title_container"));
        msgView = (TextView) contentView.findViewById(ResourceUtils.getViewId("tv_dialog_msg"));
        // Lets long messages scroll inside the text view.
        msgView.setMovementMethod(ScrollingMovementMethod.getInstance());
        titleView = (TextView) titleContainer.findViewById(ResourceUtils.getViewId("tv_dialog_title"));
        logoView = (ImageView) titleContainer.findViewById(ResourceUtils.getViewId("iv_dialog_title_logo"));

        msgView.setText(params.message);
        titleView.setText(params.title);
        if (params.logoRes == 0)
            logoView.setVisibility(View.GONE);
        else {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageResource(params.logoRes);
        }
    }

    private void bindLeftClick() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftListener.onClick();
            }
        });
    }

    private void bindRightClick() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightListener.onClick();
            }
        });
    }

    /**
     * Each call inflates a fresh view and replaces the previous content, so calling setupDialog
     * again rebuilds the whole dialog.
     */
    private void initContentView() {
        contentView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId("m4399_ope_dialog_common"), null);
        super.setContentView(contentView);
    }

    public void setupDialog(DialogParams params) {
        this.params = params;
        initContentView();
        bindData();
        updateButtons();
    }

    public void setupDialog(DialogParams params, OnRightClickListener rightListener,
                            OnLeftClickListener leftListener) {
        this.params = params;
        this.rightListener = rightListener;
        this.leftListener = leftListener;
        initContentView();
        bindData();
        updateButtons();
    }

    public void setRightListener(OnRightClickListener rightListener) {
        this.rightListener = rightListener;
    }

    public void setLeftListener(OnLeftClickListener leftListener) {
        this.leftListener = leftListener;
    }

    /**
     * The button count decides the layout. With 0, both buttons are hidden. With 1, the left
     * button is used if a left listener is set, otherwise the right one if a right listener is
     * set; with neither set, both stay visible and unwired. With 2, both are shown and wired. Any
     * other length changes nothing. buttonTexts must be non-null.
     */
    protected void updateButtons() {
        int length = params.buttonTexts.length;
        leftButton = (Button) contentView.findViewById(ResourceUtils.getViewId("btn_dialog_left"));
        rightButton = (Button) contentView.findViewById(ResourceUtils.getViewId("btn_dialog_right"));
        switch (length) {
            case 0:
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                break;
            case 1:
                if (leftListener != null) {
                    rightButton.setVisibility(View.GONE);
                    leftButton.setText(params.buttonTexts[0]);
                    bindLeftClick();
                } else if (rightListener != null) {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setText(params.buttonTexts[0]);
                    bindRightClick();
                }
                break;
            // Both click handlers are bound here, so both listeners are expected to be set when
            // there are two buttons.
            case 2:
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setText(params.buttonTexts[0]);
                rightButton.setText(params.buttonTexts[1]);
                bindRightClick();
                bindLeftClick();
                break;
        }
    }

    /**
     * Filled by the caller before setupDialog. A logoRes of 0 means no logo, and buttonTexts holds
     * zero to two labels, left first.
     */
    public static class DialogParams {
        public String title;
        public String message;
        public String[] buttonTexts;
        public int logoRes;
    }

    public interface OnRightClickListener {
        void onClick();
    }

    public interface OnLeftClickListener {
        void onClick();
    }

}
