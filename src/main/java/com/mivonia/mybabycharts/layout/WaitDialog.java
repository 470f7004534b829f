/*
 * Shows a modal wait dialog with a title and a message that the user cannot close by tapping
 * outside or pressing back, so the caller must dismiss it. The constructor only stores the texts;
 * onCreate applies them to the layout, gives the title the color 1 background and stretches the
 * window to full width.
 */
package com.mivonia.mybabycharts.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.mivonia.mybabycharts.R;

/**
 * Wait messages dialog.
 */
public final class WaitDialog extends Dialog {
    private String title;
    private String message;
    private int backgroundRes;

    public WaitDialog(final Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
        this.backgroundRes = R.drawable.selector_color_1_light;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wait_dialog);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        TextView txtTitle = (TextView) this.findViewById(R.id.dialog_wait_title);
        TextView txtMessage = (TextView) this.findViewById(R.id.dialog_wait_message);
        txtTitle.setBackgroundResource(backgroundRes);
        txtTitle.setText(title);
        txtMessage.setText(message);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
