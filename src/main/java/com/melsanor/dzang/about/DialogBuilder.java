/*
 * Builds dialogs without a title bar in two ways: the static create shows a whole layout resource,
 * and Builder assembles a vertical layout from a title, a content view and one button. Builder
 * setters only store values and return the builder, so they chain in any order and nothing is
 * built until create(Context). The single button always closes the dialog before the
 * DialogActionListener is told.
 */
package com.melsanor.dzang.about;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsanor.dzang.R;

/** Dialogs: one from a layout (create), or title + content view + one button (Builder). */
public class DialogBuilder {

    public interface DialogActionListener {
        void onButtonClick(Dialog dialog);
    }

    /**
     * The no-title feature is requested before setContentView because Android accepts window
     * features only before content is added; swapping the two calls throws at run time.
     */
    public static Dialog create(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        return dialog;
    }

    public static class Builder {
        /**
         * Unset fields keep Java defaults: null strings, 0 for the resource and gravity ints, and
         * false for buttonHidden. create treats a 0 color or background as "keep the platform
         * look".
         */
        private String title, buttonText;
        private int titleColor, buttonBackground, buttonTextColor, gravity;
        private boolean buttonHidden;
        private View contentView;
        private DialogActionListener listener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(int colorRes) {
            this.titleColor = colorRes;
            return this;
        }

        public Builder setButtonBackground(int drawableRes) {
            this.buttonBackground = drawableRes;
            return this;
        }

        public Builder setButtonText(String text) {
            this.buttonText = text;
            return this;
        }

        public Builder setButtonTextColor(int colorRes) {
            this.buttonTextColor = colorRes;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setButtonHidden(boolean hidden) {
            this.buttonHidden = hidden;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setActionListener(DialogActionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Adds the title only when it is non-empty, then the content view if set, then the button
         * unless hidden, so an empty Builder gives a dialog with a bare button. The width is 300dp
         * in pixels: density 2.0 gives 600 px and 3.0 gives 900 px, while the height wraps. A View
         * can have only one parent, so a content view belongs to one created dialog at a time.
         */
        public Dialog create(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(gravity);
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                // The title background is a fixed color resource; setTitleColor changes only the
                // text color.
                titleView.setBackgroundResource(R.color.color_08c363);
                if (titleColor != 0) {
                    titleView.setTextColor(context.getResources().getColor(titleColor));
                }
                root.addView(titleView);
            }
            if (contentView != null) {
                root.addView(contentView);
            }
            if (!buttonHidden) {
                Button button = new Button(context);
                button.setText(buttonText);
                if (buttonBackground != 0) {
                    button.setBackgroundResource(buttonBackground);
                }
                if (buttonTextColor != 0) {
                    button.setTextColor(context.getResources().getColor(buttonTextColor));
                }
                // The dialog is dismissed first, so the listener receives an already closed
                // dialog. With no listener, the button just closes it.
                button.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onButtonClick(dialog);
                    }
                });
                root.addView(button);
            }
            // a definite width (as the free trial dialog's 300dp): the content is measured and split by it
            dialog.setContentView(root, new ViewGroup.LayoutParams(
                    (int) (300 * context.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
