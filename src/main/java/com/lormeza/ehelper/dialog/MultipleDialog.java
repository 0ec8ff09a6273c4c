/*
 * Builds a themed dialog with an optional title, a scrollable message or custom content view, and
 * up to three action buttons. Builder setters store strings and listeners, resolving resource ids
 * to strings immediately. create inflates a new layout, hides unused parts, picks button
 * backgrounds from the number of labelled buttons, and wraps the layout in a new dialog. The
 * first, second and third buttons report BUTTON_POSITIVE, BUTTON_NEUTRAL and BUTTON_NEGATIVE to
 * their listeners. Those listeners receive the dialog and must dismiss it themselves if needed.
 */
package com.lormeza.ehelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.lormeza.ehelper.view.button.RichTextButton;
import com.lormeza.ehelper.view.textview.RichTextView;

public class MultipleDialog extends Dialog {

    public MultipleDialog(Context context, int theme) {
        super(context, theme);
    }

    public MultipleDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String title;
        /**
         * A null text marks that button as unused; create counts the non-null texts to choose the
         * button backgrounds.
         */
        private String btn1Text, btn2Text, btn3Text;
        /**
         * Read at click time through the Builder, not copied in create, so a later setter call on
         * the same Builder changes what an already-built button calls. This only applies if that
         * button had a listener when create ran.
         */
        private DialogInterface.OnClickListener btn1ClickListener, btn2ClickListener, btn3ClickListener;
        private String message;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // The resource is resolved right away, so the Builder's context must be able to load
            // it when this setter is called.
            this.message = context.getString(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog. If a message is set, the
         * contentView is not added to the Dialog...
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the first button text from resource and its listener
         *
         * @param btn1ButtonText
         * @param listener
         * @return
         */
        public Builder setBtn1Button(int btn1ButtonText, DialogInterface.OnClickListener listener) {
            // Text and listener are always replaced together; passing a null listener leaves the
            // button labelled but without a click handler.
            this.btn1Text = context.getString(btn1ButtonText);
            this.btn1ClickListener = listener;
            return this;
        }

        public Builder setBtn1Button(String btn1Text, DialogInterface.OnClickListener listener) {
            this.btn1Text = btn1Text;
            this.btn1ClickListener = listener;
            return this;
        }

        public Builder setBtn2Button(int btn2ButtonText, DialogInterface.OnClickListener listener) {
            this.btn2Text = context.getString(btn2ButtonText);
            this.btn2ClickListener = listener;
            return this;
        }

        public Builder setBtn2Button(String btn2Text, DialogInterface.OnClickListener listener) {
            this.btn2Text = btn2Text;
            this.btn2ClickListener = listener;
            return this;
        }

        public Builder setBtn3Button(int btn3ButtonText, DialogInterface.OnClickListener listener) {
            this.btn3Text = context.getString(btn3ButtonText);
            this.btn3ClickListener = listener;
            return this;
        }

        public Builder setBtn3Button(String btn3Text, DialogInterface.OnClickListener listener) {
            this.btn3Text = btn3Text;
            this.btn3ClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public MultipleDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MultipleDialog dialog = new MultipleDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_multiple_actions, null);

            // set the dialog title
            if (title == null) {
                // if no title set, disable the title container of the custom view
                layout.findViewById(R.id.title).setVisibility(View.GONE);
            } else {
                TextView titleView = ((TextView) layout.findViewById(R.id.title));
                // The title gets the typeface returned by TypefacesUtil.get for this context
                // before its text is set.
                titleView.setTypeface(TypefacesUtil.get(context));
                titleView.setText(title);
            }

            // count the buttons that have text
            int btnCount = 0;
            // Example: setting texts for buttons 1 and 3 only gives btnCount 2.
            btnCount += btn1Text != null ? 1 : 0;
            btnCount += btn2Text != null ? 1 : 0;
            btnCount += btn3Text != null ? 1 : 0;

            RichTextButton btn1 = ((RichTextButton) layout.findViewById(R.id.btn_action1));
            RichTextButton btn2 = ((RichTextButton) layout.findViewById(R.id.btn_action2));
            RichTextButton btn3 = ((RichTextButton) layout.findViewById(R.id.btn_action3));

            // The first button has no else branch, so it is not hidden here even when btn1Text is
            // null.
            if (btn1Text != null) {
                btn1.setRichText(btn1Text);
                // A labelled button without a listener is still shown but gets no click handler
                // from this code.
                if (btn1ClickListener != null) {
                    btn1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            btn1ClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }
            if (btn2Text != null) {
                btn2.setRichText(btn2Text);
                if (btn2ClickListener != null) {
                    btn2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            btn2ClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                }
            } else {
                // if no second button just set the visibility to GONE
                btn2.setVisibility(View.GONE);
                // Hidden together with the second button, so both always share the same
                // visibility.
                layout.findViewById(R.id.v_l_border2).setVisibility(View.GONE);
            }
            // set the third button
            if (btn3Text != null) {
                btn3.setRichText(btn3Text);
                if (btn3ClickListener != null) {
                    btn3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            btn3ClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no third button just set the visibility to GONE
                btn3.setVisibility(View.GONE);
                layout.findViewById(R.id.v_l_border3).setVisibility(View.GONE);
            }

            // Only the first button gets this fixed height of 80, whatever the button count is.
            btn1.setHeight(80);
            // Backgrounds follow the count, not which buttons are set. With buttons 1 and 3
            // labelled, btnCount is 2, so btn1 gets the left corner and the hidden btn2 gets the
            // right corner. btn3 then keeps its layout background. A count of 0 changes no
            // background.
            switch (btnCount) {
                case 1:
                    // single button
                    btn1.setBackgroundResource(R.drawable.button);
                    break;
                case 2:
                    // 2 buttons
                    btn1.setBackgroundResource(R.drawable.button_corner_left);
                    btn2.setBackgroundResource(R.drawable.button_corner_right);
                    break;
                case 3:
                    // 3 buttons
                    btn1.setBackgroundResource(R.drawable.button_corner_left);
                    btn2.setBackgroundResource(R.drawable.button_center);
                    btn3.setBackgroundResource(R.drawable.button_corner_right);

            }

            // set the content message
            if (message != null) {
                // A message takes precedence: when it is set, any contentView is ignored.
                RichTextView msgTextView = (RichTextView) layout.findViewById(R.id.message);
                // Lets a message longer than the text view scroll inside it.
                msgTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
                msgTextView.setRichText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
                        new RelativeLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            // If contentView was used, the content container was emptied first, so only the custom
            // view shows. With neither a message nor a view, the layout's own content remains.
            dialog.addContentView(layout, new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            // Each create call inflates a new layout and returns a new dialog; the Builder keeps
            // no reference to it.
            return dialog;
        }
    }
}
