package app.config.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Download progress: a title, a percent bar, a line of text (for example "1.2MB/3.4MB") and a
 * cancel button.
 */
public class ProgressDialog2 {
    private final ProgressDialog dialog;
    private final Context context;

    public ProgressDialog2(Context context) {
        this.context = context;
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With a max of 100, setProgress takes a percent, 0 to 100.
        dialog.setMax(100);
        // Back and outside taps do not close it; only dismiss() or the cancel button do.
        dialog.setCancelable(false);
        // A message must be present before the dialog is created, or the text line stays hidden
        // when setProgressText is called later.
        dialog.setMessage("");
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setProgress(int percent) {
        dialog.setProgress(percent);
    }

    public void setProgressText(String text) {
        dialog.setMessage(text);
    }

    /**
     * The cancel button closes the dialog after the listener has run.
     */
    public void setCancelListener(DialogInterface.OnClickListener listener) {
        // Set it before show(): the buttons are laid out when the dialog is created.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // The dialog is not reused after this; show() again reopens the same instance.
        dialog.dismiss();
    }
}
