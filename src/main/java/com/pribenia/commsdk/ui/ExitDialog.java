/*
 * Shows a two-button confirmation dialog whose yes and no buttons dismiss it and report the choice
 * to an optional ExitCallback. The back key dismisses it without reporting anything. Call
 * setCallback before the user can tap, since with a null callback the yes button does nothing.
 */
package com.pribenia.commsdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.pribenia.commsdk.util.ResourceUtil;
import com.pribenia.marble.jungle.R;

public class ExitDialog extends Dialog implements View.OnClickListener {

    public ImageButton yesButton, noButton;

    private ExitCallback callback;

    Context context;

    /**
     * Receives the user's choice: exitFull follows a yes tap and dismissFull follows a no tap,
     * each after the dialog has been dismissed.
     */
    public interface ExitCallback {
        void exitFull();

        void dismissFull();
    }

    public ExitDialog(Context context, View contentView, boolean landscape) {
        super(context, R.style.customized_dialog);

        this.context = context;

        setContentView(R.layout.banner_exit_dialog);

        bindButtons();
    }

    private void bindButtons() {
        yesButton = (ImageButton) findViewById(R.id.yes);
        noButton = (ImageButton) findViewById(R.id.no);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    public void dismissDialog() {

        this.dismiss();
    }

    public void setCallback(ExitCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onBackPressed() {
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        // Ids are matched against ResourceUtil lookups of "yes" and "no" rather than R.id, using
        // the same names bound in bindButtons.
        if (v.getId() == ResourceUtil.getResourceId(context, "id", "yes")) {
            // With no callback set, a yes tap is ignored and the dialog stays open.
            if (callback != null) {
                dismissDialog();
                callback.exitFull();
                this.dismiss();
            }
        }
        // A no tap always dismisses the dialog, and only then notifies the callback if one is set.
        if (v.getId() == ResourceUtil.getResourceId(context, "id", "no")) {
            dismissDialog();
            if (callback != null) {
                callback.dismissFull();
            }

            this.dismiss();
        }
    }
}
