/*
 * Builds a platform AlertDialog from the caller's texts and flags and shows it immediately.
 */
package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import light.crown.face.camera.R;

public class DialogHelper {

    /**
     * The positive button runs the caller's listener, and the cancelable flag decides whether back
     * or an outside tap closes the dialog.
     */
    public static void showDialog(final Activity activity, final String title, final String message, final String btnStr, final boolean isCancelable, final boolean isNegativeBtnVisible, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder aDialog = new AlertDialog.Builder(activity);
        // Null or empty titles are skipped, so such dialogs show no title area.
        if (!TextUtils.isEmpty(title)) {
            aDialog.setTitle(title);
        }
        aDialog.setMessage(message);
        aDialog.setCancelable(isCancelable);
        aDialog.setPositiveButton(btnStr, listener);
        if (isNegativeBtnVisible) {
            // The negative button's label comes from a string resource, and its listener is empty.
            // AlertDialog dismisses on any button tap, so this button only closes the dialog.
            aDialog.setNegativeButton(R.string.negative_dialog_button
                              , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,
                                            int i) {
                        }
                    });
        }
        aDialog.show();
    }
}
