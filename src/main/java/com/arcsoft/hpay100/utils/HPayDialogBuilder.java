/*
 * Builds the SDK's custom dialogs from one of three layouts, filling each layout's title, message
 * and buttons from values gathered through chained setters. Each setter stores one value and
 * returns the builder. A create method then inflates the given layout, finds each view by type and
 * name through HPayRes.getIdByName, and either fills and wires it or hides it with View.GONE when
 * its value is null. Button clicks go to small listener classes that get this builder and the
 * dialog and read the stored listeners at click time. Nothing is reset after a create call, so one
 * builder can make several dialogs that share the same values.
 */
package com.arcsoft.hpay100.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HPayDialogBuilder {

	/**
	 * Used for text lookups, the inflater service, dimensions and the dialog itself; its
	 * application context is passed to every id lookup.
	 */
	Context context;

	/**
	 * Put into the hpay_content container by createMessageDialog and createPaymentDialog, and only
	 * when message is null.
	 */
	private View customView;

	/**
	 * Read only by createConfirmDialog; the other two create methods ignore it.
	 */
	private String title;
	private String positiveText;
	private String negativeText;
	private String message;

	/**
	 * Package-visible so the click listener classes can read them when a button is pressed;
	 * replacing them after a dialog is built changes what that dialog's buttons run.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;

	public HPayDialogBuilder(Context context) {
		this.context = context;
	}

	public HPayDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public HPayDialogBuilder setTitle(int titleId) {
		// getText returns a CharSequence, so this cast holds only for plain string resources;
		// styled text makes it throw ClassCastException. The button setters taking an id use the
		// same cast.
		this.title = (String) this.context.getText(titleId);
		return this;
	}

	public HPayDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public HPayDialogBuilder setCustomView(View customView) {
		this.customView = customView;
		return this;
	}

	public HPayDialogBuilder setPositiveButton(int textId,
			DialogInterface.OnClickListener listener) {
		this.positiveText = (String) this.context.getText(textId);
		this.positiveListener = listener;
		return this;
	}

	public HPayDialogBuilder setPositiveButton(String text,
			DialogInterface.OnClickListener listener) {
		this.positiveText = text;
		this.positiveListener = listener;
		return this;
	}

	public HPayDialogBuilder setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		this.negativeText = (String) this.context.getText(textId);
		this.negativeListener = listener;
		return this;
	}

	public HPayDialogBuilder setNegativeButton(String text,
			DialogInterface.OnClickListener listener) {
		this.negativeText = text;
		this.negativeListener = listener;
		return this;
	}

	/**
	 * create confirm dialog
	 * 
	 * @param layoutId
	 *            R.Layout.XXX
	 * @return HPayCustomDialog
	 */
	public HPayCustomDialog createConfirmDialog(final int layoutId) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// All three create methods use the dialog style named hpay_custom_confim_dialog.
		HPayCustomDialog dialog = new HPayCustomDialog(context,
				HPayRes.getIdByName(context.getApplicationContext(), "style",
						"hpay_custom_confim_dialog"));
		// Inflated without a parent, so its size comes from the LayoutParams given to
		// addContentView. The layout must hold hpay_btn_rt_cancel, hpay_btn_rt_ok,
		// hpay_tv_rt_title and hpay_tv_rt_context, or the findViewById calls below return null and
		// the casts or calls on them throw NullPointerException.
		View layout = inflater.inflate(layoutId, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// the positive text and listener go on the cancel button of this layout
		if (positiveText != null) {
			int btnOffID = HPayRes.getIdByName(context.getApplicationContext(),
					"id", "hpay_btn_rt_cancel");
			// The text is always set; the handler only when a listener exists.
			((Button) layout.findViewById(btnOffID)).setText(positiveText);
			if (positiveListener != null) {
				((Button) layout.findViewById(btnOffID))
						.setOnClickListener(new ConfirmPositiveClickListener(
								this, dialog));
			}

		} else {
			layout.findViewById(
					HPayRes.getIdByName(context.getApplicationContext(), "id",
							"hpay_btn_rt_cancel")).setVisibility(View.GONE);
		}

		// The negative text and listener go on the ok button; as on the positive side, the text
		// is set even when no listener is given.
		if (negativeText != null) {
			int yesId = HPayRes.getIdByName(context.getApplicationContext(),
					"id", "hpay_btn_rt_ok");
			((Button) layout.findViewById(yesId)).setText(negativeText);
			if (negativeListener != null) {
				((Button) layout.findViewById(yesId))
						.setOnClickListener(new ConfirmNegativeClickListener(
								this, dialog));
			}
		} else {
			layout.findViewById(
					HPayRes.getIdByName(context.getApplicationContext(), "id",
							"hpay_btn_rt_ok")).setVisibility(View.GONE);
		}

		if (title != null) {
			((TextView) layout.findViewById(HPayRes.getIdByName(
					context.getApplicationContext(), "id", "hpay_tv_rt_title")))
					.setText(title);
		} else {
			// Cleared as well as hidden, so the layout leaves no empty title space.
			int titleId = HPayRes.getIdByName(context.getApplicationContext(),
					"id", "hpay_tv_rt_title");
			((TextView) layout.findViewById(titleId)).setText("");
			((TextView) layout.findViewById(titleId))
					.setVisibility(View.GONE);
		}

		if (message != null) {
			((TextView) layout.findViewById(HPayRes.getIdByName(
					context.getApplicationContext(), "id",
					"hpay_tv_rt_context"))).setText(message);
		} else {
			int contentId = HPayRes.getIdByName(
					context.getApplicationContext(), "id",
					"hpay_tv_rt_context");
			((TextView) layout.findViewById(contentId)).setText("");
			((TextView) layout.findViewById(contentId))
					.setVisibility(View.GONE);
		}

		// The same layout was added above with addContentView; this call makes it the whole
		// content of the dialog.
		dialog.setContentView(layout);

		return dialog;
	}

	/**
	 * create message dialog with less button
	 * 
	 * @param layoutId
	 *            R.Layout.XXX
	 * @return HPayCustomDialog
	 */
	public HPayCustomDialog createMessageDialog(final int layoutId) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		HPayCustomDialog dialog = new HPayCustomDialog(context,
				HPayRes.getIdByName(context.getApplicationContext(), "style",
						"hpay_custom_confim_dialog"));
		// This layout must hold hpay_positiveButton, hpay_negativeButton, hpay_message and a
		// LinearLayout named hpay_content.
		View layout = inflater.inflate(layoutId, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		if (positiveText != null) {
			((Button) layout.findViewById(
					HPayRes.getIdByName(context.getApplicationContext(), "id",
							"hpay_positiveButton"))).setText(positiveText);
			// Here the button text is set before the listener check, so a button with text but no
			// listener shows the text and does nothing of its own when pressed.
			if (positiveListener != null) {
				((Button) layout.findViewById(HPayRes.getIdByName(
						context.getApplicationContext(), "id",
						"hpay_positiveButton")))
						.setOnClickListener(new MessagePositiveClickListener(
								this, dialog));
			}

		} else {
			layout.findViewById(
					HPayRes.getIdByName(context.getApplicationContext(), "id",
							"hpay_positiveButton")).setVisibility(View.GONE);
		}
		if (negativeText != null) {
			((Button) layout.findViewById(
					HPayRes.getIdByName(context.getApplicationContext(), "id",
							"hpay_negativeButton"))).setText(negativeText);
			if (negativeListener != null) {
				((Button) layout.findViewById(HPayRes.getIdByName(
						context.getApplicationContext(), "id",
						"hpay_negativeButton")))
						.setOnClickListener(new MessageNegativeClickListener(
								this, dialog));
			}
		} else {
			layout.findViewById(
					HPayRes.getIdByName(context.getApplicationContext(), "id",
							"hpay_negativeButton")).setVisibility(View.GONE);
		}

		// message wins over customView; when both are null the message view and content container
		// keep what the layout gives them.
		if (message != null) {
			((TextView) layout.findViewById(HPayRes.getIdByName(
					context.getApplicationContext(), "id", "hpay_message")))
					.setText(message);
		} else if (customView != null) {
			// removeAllViews drops the container's own children first. A View can have only one
			// parent, so building a second dialog from this builder with the same customView
			// throws IllegalStateException in addView unless the first parent has released it.
			int contentId = HPayRes.getIdByName(
					context.getApplicationContext(), "id", "hpay_content");
			((LinearLayout) layout.findViewById(contentId)).removeAllViews();
			((LinearLayout) layout.findViewById(contentId)).addView(customView,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		dialog.setContentView(layout);

		return dialog;
	}

	/**
	 * create payment dialog showing the customer service hotline
	 * 
	 * @param layoutId
	 *            R.Layout.XXX
	 * @return HPayCustomDialog
	 */
	public HPayCustomDialog createPaymentDialog(final int layoutId) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		HPayCustomDialog dialog = new HPayCustomDialog(context,
				HPayRes.getIdByName(context.getApplicationContext(), "style",
						"hpay_custom_confim_dialog"));
		View layout = inflater.inflate(layoutId, null);
		TextView textView_dd_kf = (TextView) layout.findViewById(HPayRes
				.getIdByName(context.getApplicationContext(), "id",
						"hpay_dd_tv_kfrx"));
		TextView textView_dd_title = ((TextView) layout.findViewById(HPayRes
				.getIdByName(context.getApplicationContext(), "id",
						"hpay_dd_tv_title")));
		TextView phoneView = ((TextView) layout.findViewById(HPayRes
				.getIdByName(context.getApplicationContext(), "id",
						"hpay_dd_tv_kfrx_phone")));
		// The title and hotline label are fixed text here, not resources, and this dialog ignores
		// the title field.
		textView_dd_title.setText("话费支付");
		String phoneNumber = HPayRes
				.getKfPhone(context.getApplicationContext());
		textView_dd_kf.setText("客服热线：");
		phoneView.setText(phoneNumber);
		// The underline flag is added to the flags already there.
		phoneView.getPaint().setFlags(
				phoneView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// PhoneClickListener gets only the builder, not the dialog.
		phoneView.setOnClickListener(new PhoneClickListener(this));

		dialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (positiveText != null) {
			((Button) layout.findViewById(
					HPayRes.getIdByName(context.getApplicationContext(), "id",
							"hpay_positiveButton"))).setText(positiveText);
			// PositiveClickListener and NegativeClickListener report the press to the stored
			// listener with the standard button codes.
			if (positiveListener != null) {
				((Button) layout.findViewById(HPayRes.getIdByName(
						context.getApplicationContext(), "id",
						"hpay_positiveButton")))
						.setOnClickListener(new PositiveClickListener(this,
								dialog));
			}

		} else {
			layout.findViewById(
					HPayRes.getIdByName(context.getApplicationContext(), "id",
							"hpay_positiveButton")).setVisibility(View.GONE);
		}
		if (negativeText != null) {
			((Button) layout.findViewById(
					HPayRes.getIdByName(context.getApplicationContext(), "id",
							"hpay_negativeButton"))).setText(negativeText);
			if (negativeListener != null) {
				((Button) layout.findViewById(HPayRes.getIdByName(
						context.getApplicationContext(), "id",
						"hpay_negativeButton")))
						.setOnClickListener(new NegativeClickListener(this,
								dialog));
			}
		} else {
			layout.findViewById(
					HPayRes.getIdByName(context.getApplicationContext(), "id",
							"hpay_negativeButton")).setVisibility(View.GONE);
		}

		if (message != null) {
			((TextView) layout.findViewById(HPayRes.getIdByName(
					context.getApplicationContext(), "id", "hpay_message")))
					.setText(message);
		} else if (customView != null) {
			// Here the custom view fills the container; createMessageDialog gives it WRAP_CONTENT
			// instead.
			int contentId = HPayRes.getIdByName(
					context.getApplicationContext(), "id", "hpay_content");
			((LinearLayout) layout.findViewById(contentId)).removeAllViews();
			((LinearLayout) layout.findViewById(contentId)).addView(customView,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
		}

		int idByKjdd = HPayRes.getIdByName(context.getApplicationContext(),
				"dimen", "hpay_dialog_width_dimen");
		// getDimension returns a float in pixels for the current density; the cast truncates, e.g.
		// 300.75 becomes 300.
		int dialogWidth = (int) context.getResources().getDimension(idByKjdd);

		int idByKjddHeight = HPayRes.getIdByName(
				context.getApplicationContext(), "dimen",
				"hpay_dialog_height_dimen");
		int dialogHeight = (int) context.getResources().getDimension(
				idByKjddHeight);
		Logger.debug("devTest", "dialogWidth:" + dialogWidth);
		Logger.debug("devTest", "dialogHeight:" + dialogHeight);
		// The fixed width and height from the dimen resources take the place of the FILL_PARENT
		// and WRAP_CONTENT used in addContentView.
		dialog.setContentView(layout, new ViewGroup.LayoutParams(dialogWidth,
				dialogHeight));

		return dialog;
	}
}
