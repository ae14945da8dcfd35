/*
 * Receives ZipExtractTask's result for a download started by ResourceDownloadListener and passes
 * it to that download's callback. It reads the callback, cancel flag, context, dialog and .dat
 * file from the parent listener. On completion it shows a toast and hands over the extracted
 * paths. On error it separates a user cancel from a failure. In every case it closes the progress
 * dialog last.
 */
package app.ads.download;

import android.widget.Toast;

import java.util.List;

import app.util2.FileUtils;
import light.crown.face.camera.R;

public class DownloadExtractListener implements ZipExtractTask.ExtractListener {
    public final ResourceDownloadListener parent;
    public final String dir;

    public DownloadExtractListener(ResourceDownloadListener parent, String dir) {
        this.parent = parent;
        this.dir = dir;
    }

    @Override
    public void onComplete(List<String> result) {
        ResourceDownloader.DownloadCallback callback = parent.callback;
        if (callback != null) {
            // ZipExtractTask calls onComplete only with a non-null list, but a null list would
            // still map to onFailure.
            if (result == null) {
                callback.onFailure();
            } else {
                // The toast uses the downloader's own context, not the Context stored in the
                // parent listener.
                if (ResourceDownloader.getContext(parent.outer) != null) {
                    Toast.makeText(ResourceDownloader.getContext(parent.outer),
                            ResourceDownloader.getContext(parent.outer).getString(R.string.download_completed),
                            Toast.LENGTH_SHORT).show();
                }
                callback.onSuccess(result);
            }
        }
        try {
            // The exception is caught and ignored so that a dialog that can no longer be dismissed
            // does not crash the app after the callback has run.
            parent.progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onError() {
        // The same flag is set by the dialog's cancel button. When it is set, the downloaded .dat
        // file is deleted from the folder before onCancel.
        if (parent.cancelled.get()) {
            FileUtils.deleteDownload(parent.datFile, dir);
            if (parent.callback != null) {
                parent.callback.onCancel();
            }
        } else {
            ResourceDownloader.DownloadCallback callback = parent.callback;
            if (callback != null) {
                callback.onFailure();
            }
            if (parent.context != null) {
                Toast.makeText(parent.context, R.string.download_failure, Toast.LENGTH_SHORT).show();
            }
        }
        try {
            parent.progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
        }
    }
}
