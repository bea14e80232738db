/*
 * Base adapter for lists of VideoInfo items. It supplies the count plus the findView, getItemAt
 * and inflateLayout helpers, and subclasses supply getView. getItem returns null and getItemId
 * returns 0 for every position, so subclasses read rows through getItemAt.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.VideoInfo;

import java.util.List;

/**
 * Description: 各种类型list的基类adapter
 */
public abstract class BaseItemAdapter extends BaseAdapter {

    protected Context context;
    protected List<? extends VideoInfo> items;

    public BaseItemAdapter(Context context, List<? extends VideoInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replacing the list redraws the bound view; a null list shows as empty.
     */
    public void setItems(List<? extends VideoInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Unchecked cast: T must match the real view class, or the caller gets a ClassCastException on
     * assignment.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View view, String resId) {
        return (T) view.findViewById(ResourceUtils.getViewId(resId));
    }

    @SuppressWarnings("unchecked")
    protected <T extends VideoInfo> T getItemAt(int position) {
        return (T) items.get(position);
    }

    protected View inflateLayout(String layoutId) {
        // Inflated with no parent, so layout params on the layout's root tag are not applied.
        return LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(layoutId), null);
    }
}
