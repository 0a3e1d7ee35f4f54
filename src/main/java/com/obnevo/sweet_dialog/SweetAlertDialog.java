/*
 * Builds a dialog with no title bar from dialog_sweet_alert, showing the warning icon for
 * WARNING_TYPE, and sends both buttons' clicks to its own onClick. The chained setters fill the
 * text views and store the listeners. onClick calls the confirm listener for the confirm button
 * and the cancel listener otherwise, and dismisses when that listener is null.
 */
package com.obnevo.sweet_dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.playstudioapps.mobileantivirussecurityscanner.R;

/**
 * An alert with a title, a text, a confirm button and an optional cancel button. A button with a
 * listener calls it; one without dismisses the dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    public static final int WARNING_TYPE = 3;

    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        // Window features must be requested before content is set, or Android throws, so this
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sweet_alert);
        if (alertType == WARNING_TYPE) {
            // For other types the icon keeps whatever visibility the layout gives it.
            findViewById(R.id.warning_icon).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.confirm_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    /**
     * Shared by all four text setters; the button labels go through it because Button is a
     * TextView.
     */
    private SweetAlertDialog setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
        return this;
    }

    public SweetAlertDialog setTitleText(String text) {
        return setText(R.id.title_text, text);
    }

    public SweetAlertDialog setContentText(String text) {
        return setText(R.id.content_text, text);
    }

    public SweetAlertDialog setConfirmText(String text) {
        return setText(R.id.confirm_button, text);
    }

    public SweetAlertDialog setCancelText(String text) {
        return setText(R.id.cancel_button, text);
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        findViewById(R.id.cancel_button).setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public void dismissWithAnimation() {
        // The animation is set on the window before dismiss, so the closing uses it.
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        dismiss();
    }

    @Override
    public void onClick(View button) {
        // Only the two buttons have this dialog as click listener, so any id other than confirm
        // means the cancel button.
        OnSweetClickListener listener = button.getId() == R.id.confirm_button ? confirmListener : cancelListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            // A listener that is set replaces this dismiss and must close the dialog itself, as
            // ThreatDialogActivity's confirm listener does.
            dismiss();
        }
    }
}
