package com.lormeza.ehelper.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.dialog.MultipleDialog;

/**
 * The app's dialogs, built on MultipleDialog. Each method returns the dialog unshown. Buttons do
 * not dismiss the dialog by themselves: the listener gets (dialog, which) with which one of
 * BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE, and dismisses it.
 */
public class DialogUtil {

    /** A modal spinner with a message. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        // The back key can still cancel it; only touches outside are ignored.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** One-button alert; it stays until the button is pressed. The title may be null. */
    public static Dialog showCustomAlertDialog(Context context, String title, String message, String button,
            DialogInterface.OnClickListener listener) {
        MultipleDialog dialog = new MultipleDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setBtn1Button(button, listener)
                .create();
        // Not cancelable, so pressing the button is the only way out.
        dialog.setCancelable(false);
        return dialog;
    }

    /** One-button alert without a title. */
    public static Dialog showCustomAlertDialog(Context context, String message, String button,
            DialogInterface.OnClickListener listener) {
        return showCustomAlertDialog(context, null, message, button, listener);
    }

    /** One-button alert whose title and message take the given gravities (Gravity.*). */
    public static Dialog showCustomAlertDialog(Context context, String title, String message, String button,
            DialogInterface.OnClickListener listener, int titleGravity, int messageGravity) {
        // The casts require the created dialog to hold TextViews with ids R.id.title and
        // R.id.message; otherwise this throws.
        Dialog dialog = showCustomAlertDialog(context, title, message, button, listener);
        ((TextView) dialog.findViewById(R.id.title)).setGravity(titleGravity);
        ((TextView) dialog.findViewById(R.id.message)).setGravity(messageGravity);
        return dialog;
    }

    /** Confirm dialog: yes reports BUTTON_POSITIVE, no reports BUTTON_NEGATIVE. The title may be null. */
    public static Dialog showCustomDialog(Context context, String title, String message, String positive,
            String negative, DialogInterface.OnClickListener listener) {
        // Only the second button's listener is wrapped, so callers can check BUTTON_NEGATIVE as
        // with a platform dialog.
        return new MultipleDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setBtn1Button(positive, listener)
                .setBtn2Button(negative, asNegative(listener))
                .create();
    }

    /** The update offer: the new version's name above its release notes, install or cancel. */
    public static Dialog showCustomDialogForVersion(Context context, String title, String versionName,
            String notes, String positive, String negative, DialogInterface.OnClickListener listener) {
        StringBuilder message = new StringBuilder();
        // Either part may be null. The separator goes in only when both are present: "v1.2" with
        // notes "a\nb" gives "v1.2<br>a<br>b".
        if (versionName != null) {
            message.append(versionName);
        }
        if (notes != null) {
            if (message.length() > 0) {
                message.append("<br>");
            }
            // Newlines become <br>, the same separator used between the two parts.
            message.append(notes.replace("\n", "<br>"));
        }
        // Gives an empty message when both parts are null.
        return showCustomDialog(context, title, message.toString(), positive, negative, listener);
    }

    /**
     * Up to three actions; a null button title hides that button. The dialog stays until one is
     * chosen.
     */
    public static Dialog showMActionDialog(Context context, String title, String message, String positive,
            String neutral, String negative, DialogInterface.OnClickListener listener) {
        MultipleDialog dialog = new MultipleDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setBtn1Button(positive, listener)
                .setBtn2Button(neutral, listener)
                .setBtn3Button(negative, listener)
                .create();
        if (positive == null) {
            // MultipleDialog always shows its first button
            dialog.findViewById(R.id.btn_action1).setVisibility(View.GONE);
        }
        dialog.setCancelable(false);
        return dialog;
    }

    /** MultipleDialog's second button reports BUTTON_NEUTRAL; a two-button dialog's second is "no". */
    private static DialogInterface.OnClickListener asNegative(final DialogInterface.OnClickListener listener) {
        // A null listener stays null rather than becoming a wrapper that would call through null.
        if (listener == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Other values pass through unchanged.
                listener.onClick(dialog, which == DialogInterface.BUTTON_NEUTRAL
                        ? DialogInterface.BUTTON_NEGATIVE : which);
            }
        };
    }
}
