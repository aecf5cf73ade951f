/*
 * Keeps one non-cancelable progress dialog tied to the context given to init. init must come
 * before show: it closes any dialog still open on the previous page and drops it, so the next show
 * builds a new dialog on the new page. Repeated show calls reuse the dialog and only change its
 * message.
 */
package com.melsanor.dzang.about;

import android.app.ProgressDialog;
import android.content.Context;

/** A loading dialog over the page given to init. */
public class LoadingHelper {
    private static final LoadingHelper INSTANCE = new LoadingHelper();
    private Context context;
    private ProgressDialog dialog;

    public static LoadingHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        dismiss();
        this.context = context;
        dialog = null;
    }

    public void show(int messageRes) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }
        dialog.setMessage(context.getString(messageRes));
        dialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is not showing, so it can be called repeatedly.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
