/*
 * Shows the recharge help page. It has a nav bar, a hotline field that opens the dialer, a QQ
 * field that copies its text, and a fixed list of six titled help entries. onCreateView inflates
 * the layout, then calls initViews before bindClickListeners, because the listeners attach to
 * views that initViews looks up. The nav bar's right button opens the order history in the same
 * container and adds it to the back stack.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;

/**
 * 帮助页面
 */
public class HelpFragment extends BaseFragment {

	private TextView clientPhoneView, qqView;
	private ListView helpList;

	private void bindClickListeners() {
		clientPhoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call. The ",3" suffix makes the dialer pause and then send 3.
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:"
								+ getString("m4399_rec_hotline_4399")
								+ ",3"));
				// NEW_TASK lets the dialer start as its own task.
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent);
			}
		});
		qqView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies whatever text the QQ view currently shows, then confirms with a toast.
				ClipboardUtils.copyToClipboard(getActivity(), qqView.getText()
						.toString());
				ToastUtils.show(
						getActivity(),
						ResourceUtils
								.getString("m4399_ope_copy_qq_success"));
			}
		});
	}

	private void initNavBar() {
		// The left button acts as system back. The right button opens the order history, and the
		// help button is hidden.
		navBar = (RechargeNavBarView) rootView.findViewById(ResourceUtils
				.getViewId("nav"));
		navBar.setLeftText(ResourceUtils
				.getString("m4399_rec_help_title"));
		navBar.setRightText(ResourceUtils
				.getString("m4399_rec_my_order"));
		navBar.setHelpVisible(false);
		navBar.setOnClickListener(new RechargeNavBarView.NavBarListener() {
			@Override
			public void onLeftClick() {
				getActivity().onBackPressed();
			}

			@Override
			public void onRightClick() {
				// Replaces the frag_content container and adds the change to the back stack, so
				// back returns to this page.
				Fragment history = new HistoryRecordFragment();
				FragmentManager fmgr = getActivity().getSupportFragmentManager();
				FragmentTransaction fts = fmgr.beginTransaction();
				fts.replace(
						ResourceUtils.getViewId("frag_content"),
						history);
				fts.addToBackStack(HistoryRecordFragment.class.getName());
				// commitAllowingStateLoss does not throw if the activity state has already been
				// saved, at the cost of losing the transaction on restore.
				fts.commitAllowingStateLoss();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Falls back to the base view and skips all lookups and listeners.
		if (isLayoutDisabled()) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		rootView = inflater.inflate(
				getLayoutRes("m4399_rec_help_layout"), container, false);
		initViews();
		bindClickListeners();
		return rootView;
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void initViews() {
		initNavBar();

		clientPhoneView = (TextView) rootView.findViewById(ResourceUtils.getViewId("client_phone"));
		qqView = (TextView) rootView.findViewById(ResourceUtils.getViewId("rec_customer_qq"));
		helpList = (ListView) rootView.findViewById(ResourceUtils.getViewId("lv"));

		helpList.setAdapter(new HelpAdapter());
	}

	/**
	 * Serves six fixed help entries; getItem returns the position itself.
	 */
	class HelpAdapter extends BaseAdapter {
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			// Must match the switch cases 0 to 5 in getView; a higher count would leave rows with
			// the layout's default text.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView, so rows are never
			// recycled.
			View view = LayoutInflater.from(getActivity()).inflate(
					ResourceUtils.getLayoutId("m4399_rec_help_item"), null);

			TextView titleText = (TextView) view.findViewById(ResourceUtils
					.getViewId("title"));
			TextView contentText = (TextView) view.findViewById(ResourceUtils
					.getViewId("content"));

			// Each position maps to a title and content string pair from ResourceUtils.
			switch (position) {
			case 0:
				titleText.setText(ResourceUtils
						.getString("m4399_rec_one_card_pass"));
				contentText
						.setText(ResourceUtils
								.getString("m4399_rec_one_card_pass_content"));
				break;
			case 1:
				titleText.setText(ResourceUtils
						.getString("m4399_rec_yidong_recharge"));
				contentText
						.setText(ResourceUtils
								.getString("m4399_rec_yidong_recharge_content"));
				break;
			case 2:
				titleText.setText(ResourceUtils
						.getString("m4399_rec_liantong_recharge"));
				contentText
						.setText(ResourceUtils
								.getString("m4399_rec_liantong_recharge_content"));
				break;
			case 3:
				titleText.setText(ResourceUtils
						.getString("m4399_rec_dianxin_recharge"));
				contentText
						.setText(ResourceUtils
								.getString("m4399_rec_dianxin_recharge_content"));
				break;
			case 4:
				titleText.setText(ResourceUtils
						.getString("m4399_rec_junka_recharge"));
				contentText.setText(ResourceUtils
						.getString("m4399_rec_junka_recharge_content"));
				break;
			case 5:
				titleText.setText(ResourceUtils
						.getString("m4399_rec_youbi_recahrge"));
				contentText
						.setText(ResourceUtils
								.getString("m4399_rec_youbi_recahrge_content"));
				break;
			default:
				break;
			}
			return view;
		}
	}

}
