/*
 * Shows a fullscreen dialog that lists account candidates and lets the user pick one or close it.
 * onCreate fills the title and a tip that includes the candidate count, attaches a bottom spacer
 * and hands rows to AccountAdapter. The adapter reads the shared candidates list directly. Picking
 * a row calls that candidate's onSelected and then dismisses the dialog. The close button and the
 * back key both go through cancel, which reaches the listener passed to the constructor.
 */
package cn.m4399.operate.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.control.onekey.api.AccountCandidate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 列出多个账号选择框
 */
public class AccountSelectDialog extends AlertDialog {
    private DialogInterface.OnCancelListener cancelListener;
    private String title;
    private List<AccountCandidate> candidates;

    public AccountSelectDialog(@NonNull Context context, String title,
                               List<AccountCandidate> candidates,
                               DialogInterface.OnCancelListener listener) {
        // The candidates list must be non-null, because onCreate and the adapter call size and get
        // on it without checks.
        super(context, ResourceUtils.style("m4399FullscreenTheme"));
        this.title = title;
        this.candidates = candidates;
        this.cancelListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.layout("m4399_ope_dialog_quick_auth"));

        findViewById(ResourceUtils.id("m4399_ope_id_iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, not dismiss, is used so that the cancel listener set below is notified
                // when the user closes the dialog.
                AccountSelectDialog.this.cancel();
            }
        });
        // Registered here and not in the constructor, so cancelListener only has to be set before
        // the dialog is shown.
        setOnCancelListener(cancelListener);

        ((TextView) findViewById(ResourceUtils.id("m4399_ope_id_tv_title"))).setText(title);
        ((TextView) findViewById(ResourceUtils.id("m4399_ope_id_tv_content"))).setText(String.format(
                ResourceUtils.string("m4399_ope_quick_auth_choice_tip"), candidates.size()));
        ListView lv = (ListView) findViewById(ResourceUtils.id("m4399_ope_id_lv"));
        // 设置listView底部间距
        RelativeLayout footer = new RelativeLayout(getContext());
        footer.setPadding(0, 0, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics()));
        // The empty footer only adds 20dp of space below the last row. On older Android versions a
        // footer must be added before setAdapter, which is why this comes first.
        lv.addFooterView(footer);
        lv.setAdapter(new AccountAdapter());
    }

    private static class AccountViewHolder {
        private ImageView avatar;
        private TextView title;
        private TextView beforeLogin;
        private TextView login;
    }

    private class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return candidates.size();
        }

        @Override
        public Object getItem(int i) {
            return candidates.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position itself serves as the id, so ids are stable only while the candidates
            // list is unchanged.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            AccountViewHolder holder;
            // A new row is inflated only when there is no recycled one. Its child views are cached
            // in a holder stored as the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new AccountViewHolder();
                convertView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(ResourceUtils.layout("m4399_ope_dialog_quick_auth_item"), viewGroup, false);
                holder.avatar = (ImageView) convertView.findViewById(ResourceUtils.id("m4399_ope_id_img_avatar"));
                holder.title = (TextView) convertView.findViewById(ResourceUtils.id("m4399_ope_id_tv_title"));
                holder.beforeLogin = (TextView) convertView.findViewById(ResourceUtils.id("m4399_ope_id_tv_before_login"));
                holder.login = (TextView) convertView.findViewById(ResourceUtils.id("m4399_ope_id_tv_login"));
                convertView.setTag(holder);
            } else {
                holder = (AccountViewHolder) convertView.getTag();
            }
            // Declared final so the click listener below can capture the candidate for this
            // position.
            final AccountCandidate candidate = candidates.get(i);

            // 显示头像
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(360))
                    .showImageForEmptyUri(ResourceUtils.drawable("m4399_ope_avatar_default"))
                    .showImageOnFail(ResourceUtils.drawable("m4399_ope_avatar_default"))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // Options are rebuilt on every bind. An empty avatar URI or a failed load shows the
            // default avatar drawable, and results are cached in memory and on disk.
            ImageLoader.getInstance().displayImage(candidate.avatar(), holder.avatar, options);
            // 显示名称
            holder.title.setText(candidate.nick());
            // Both visibility states are set explicitly because a recycled row may carry the
            // previous row's state. INVISIBLE keeps the label's space so all rows line up, and
            // only row 0 shows it.
            holder.beforeLogin.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
            // The listener is replaced on every bind so a recycled row never triggers a stale
            // candidate.
            holder.login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    candidate.onSelected();
                    // dismiss does not fire the OnCancelListener, so a selection is not reported
                    // as a cancel.
                    dismiss();
                }
            });

            return convertView;
        }
    }
}
