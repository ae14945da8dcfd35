package app.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner shown while a picked image is being resolved. The context must be an activity for
 * the dialog to show.
 */
public class ImageHelper {

    private final Context context;
    private ProgressDialog progressDialog;

    public ImageHelper(Context context) {
        this.context = context;
    }

    public void showProgress() {
        // A finishing activity can no longer host a new window, so nothing is shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Made once and reused, so repeated calls never stack spinners.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            // Not cancelable: only hideProgress closes it.
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window was already gone with its activity
            }
        }
    }
}
