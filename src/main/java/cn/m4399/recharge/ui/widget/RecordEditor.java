package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.m4399.operate.ResourceUtils;

/**
 * 长按订单记录弹出的操作：复制订单号、取消。
 */
public class RecordEditor extends LinearLayout {

    public interface EditorCallback {
        void onCancel();

        void onCopy();
    }

    private EditorCallback callback;

    public RecordEditor(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_rec_record_editor"), this);
        findViewById(ResourceUtils.getViewId("record_copy")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCopy();
            }
        });
        findViewById(ResourceUtils.getViewId("record_cancel")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
    }

    public void setEditor(EditorCallback callback) {
        this.callback = callback;
    }
}
