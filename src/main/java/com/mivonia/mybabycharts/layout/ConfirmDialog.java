/*
 * Shows a dialog with a title, a message, an accept button and an optional cancel button, and
 * reports the choice to a ConfirmListener. The constructors only store the values; onCreate
 * applies them when the dialog is first shown. A button press cancels the dialog and then calls
 * the listener.
 */
package com.mivonia.mybabycharts.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mivonia.mybabycharts.R;

/**
 * Dialog asking the user to accept or cancel.
 */
public final class ConfirmDialog extends Dialog implements View.OnClickListener {
	private ConfirmListener listener;
	private String title;
	/**
	 * Only the value 1 shows the cancel button; any other value hides it.
	 */
	private int showCancelButton;
	private String message;
	private int buttonBackground;

	public ConfirmDialog(final Context context, final String title,
			final String message, final ConfirmListener listener) {
		// Defaults to showing the cancel button, with selector_color_1_light as the background of
		// the buttons and title.
		this(context, title, message, 1,
				R.drawable.selector_color_1_light, listener);
	}

	public ConfirmDialog(final Context context, final String title,
			final String message, final int showCancelButton,
			final int buttonBackground, final ConfirmListener listener) {
		super(context);

		this.listener = listener;

		this.title = title;
		this.message = message;
		this.showCancelButton = showCancelButton;
		this.buttonBackground = buttonBackground;
	}

	@Override
	public final void onClick(final View v) {
		// Closing comes first, so the listener runs after the dialog is cancelled.
		cancel();

		// Let the caller know
		if (v == findViewById(R.id.dialog_confirm_accept_button)) {
			// Any other clicked view, which here can only be the cancel button, reports onCancel;
			// listener is called without a null check.
			listener.onAccept();
		} else {
			listener.onCancel();
		}
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_dialog);
		// Touching outside does not close the dialog; the back key still cancels it without
		// calling the listener, because onClick does not run.
		setCanceledOnTouchOutside(false);

		final TextView cancelButton = (TextView) findViewById(R.id.dialog_confirm_cancel_button);
		final TextView acceptButton = (TextView) findViewById(R.id.dialog_confirm_accept_button);
		final TextView titleView = (TextView) findViewById(R.id.dialog_confirm_title);
		final TextView messageView = (TextView) findViewById(R.id.dialog_confirm_message);

		// The cancel button is only shown when showCancelButton is 1.
		cancelButton
				.setVisibility(showCancelButton == 1 ? View.VISIBLE
						: View.GONE);

		cancelButton.setBackgroundResource(buttonBackground);
		cancelButton.setOnClickListener(this);
		acceptButton.setBackgroundResource(buttonBackground);
		acceptButton.setOnClickListener(this);

		// The title uses the same background as the buttons.
		titleView.setBackgroundResource(buttonBackground);
		titleView.setText(title);
		messageView.setText(message);

		// Makes the window fill the screen width and wrap its content height; this runs after
		// setContentView has created the window's content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public interface ConfirmListener {
		void onCancel();

		void onAccept();
	}
}
