/*
 * One row of an order history table built from a HistoryOrder. It shows the pay time, a slice of
 * the order number, the state and the amount, and alternates colors by row position. A long press
 * opens a dialog holding a RecordEditor: copy puts the full order number on the clipboard and
 * shows a toast, and cancel closes the dialog. The pay time is formatted with one of four
 * patterns, chosen by comparing it with the start of today.
 */
package cn.m4399.recharge.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.common.control.BaseDialog;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.TimeUtils;
import cn.m4399.recharge.model.HistoryOrder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderRecordRow extends LinearLayout {
    /**
     * Milliseconds in one day, used to bound the today and yesterday ranges in getFormattedTime.
     */
    private long dayMillis = 86400000;
    /**
     * Set only by the position constructor. The AttributeSet constructor leaves it null and
     * attaches no long-click listener.
     */
    HistoryOrder order;
    @SuppressLint("NewApi")
    private OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // A fresh editor and dialog are built on every long press.
            RecordEditor editor = new RecordEditor(getContext());
            final Dialog dialog = new BaseDialog.Builder(getContext())
                    .setStyle(ResourceUtils.getStyleId("m4399WhiteDialogStyle"))
                    .setContentView(editor)
                    .setCancelable(true)
                    .create();
            editor.setEditor(new RecordEditor.EditorCallback() {

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }


                @SuppressWarnings("deprecation")
                @Override
                public void onCopy() {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // ClipData arrived with API 11, so older versions fall back to the deprecated
                    // setText; both copy the full order number, not the shortened one shown in the
                    // row.
                    if (Build.VERSION.SDK_INT >= 11) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(
                                getLocalizedString("m4399_rec_record_editor_paste_label"),
                                order.getPorder()));
                    } else {
                        clipboard.setText(order.getPorder());
                    }
                    dialog.dismiss();
                    Toast.makeText(getContext(),
                            getLocalizedString("m4399_rec_record_editor_operation_result"),
                            Toast.LENGTH_SHORT).show();
                }
            });
            dialog.show();
            return false;
        }
    };


    public OrderRecordRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceUtils.getLayoutId("m4399_rec_item_record_row"), this);
    }

    public OrderRecordRow(Context context, HistoryOrder order, int position) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceUtils.getLayoutId("m4399_rec_item_record_row"), this);
        // Odd positions get the header drawable and even positions the gray body drawable;
        // position 3 uses the header one.
        if (position % 2 == 1) {
            view.setBackgroundResource(ResourceUtils.getDrawableId("m4399_rec_record_header_bg"));
        } else {
            view.setBackgroundResource(ResourceUtils.getDrawableId("m4399_rec_record_body_gray_bg"));
        }
        this.order = order;
        setItemText(position);
        this.setOnLongClickListener(longClickListener);
    }


    private void setItemText(int position) {

        TextView time = (TextView) this.findViewById(ResourceUtils.getViewId("tv_record_ptime"));
        setRowBackground(time, position);
        if (time != null) time.setText(getFormattedTime());

        TextView order_no = (TextView) this.findViewById(ResourceUtils.getViewId("tv_record_porder"));
        setRowBackground(order_no, position);
        if (order_no != null)
            order_no.setText(order.getPorder().substring(6, 18));

        TextView pstate = (TextView) this.findViewById(ResourceUtils.getViewId("tv_record_pstate"));
        setRowBackground(pstate, position);
        if (pstate != null) {
            pstate.setText(order.getState().toString());
            // Only state code 3 is recolored yellow; other states keep the layout's default text
            // color.
            if(order.getState().getCode()==3) {
                pstate.setTextColor(getContext().getResources().getColor(ResourceUtils.getColorId("m4399_rec_color_yellow")));
            }
        }

        TextView money = (TextView) this.findViewById(ResourceUtils.getViewId("tv_record_pmoney"));
        setRowBackground(money, position);
        if (money != null)
            money.setText(order.getMoney());
    }


    /**
     * Uses the same parity rule as the row: odd positions white, even positions the f6f6f6 color
     * resource.
     */
    private void setRowBackground(TextView textview, int position) {
        if (position % 2 == 1) {
            textview.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorId("m4399_rec_color_white")));
        } else {
            textview.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorId("m4399_rec_color_black_f6f6f6")));
        }
    }


    /**
     * With today's start T, a pay time of T + 2h lies in [T, T + day) and gets the today pattern.
     * T − 2h lies in [T − day, T) and gets yesterday's. Anything from T + day on gets the later
     * pattern, and anything before T − day the older one.
     */
    private String getFormattedTime() {
        long today = TimeUtils.getTodayStart(getContext());
        long time;
        String formatter;
        // The pay time string is parsed as epoch milliseconds; a non-numeric value throws
        // NumberFormatException.
        if ((time = Long.valueOf(order.getPayTime())) >= today + dayMillis) {
            formatter = getLocalizedString("m4399_rec_time_formatter_after_today");
        } else if (time < today + dayMillis && time >= today) {
            formatter = getLocalizedString("m4399_rec_time_formatter_today");
        } else if (time < today && time >= today - dayMillis) {
            formatter = getLocalizedString("m4399_rec_time_formatter_yestoday");
        } else {
            formatter = getLocalizedString("m4399_rec_time_formatter_before_yestorday");
        }
        // Locale.CHINA fixes the language of any month or weekday names the chosen pattern
        // produces.
        return new SimpleDateFormat(formatter, Locale.CHINA).format(new Date(Long.valueOf(order.getPayTime())));
    }

    final String getLocalizedString(String id) {
        return ResourceUtils.getString(id);
    }
}
