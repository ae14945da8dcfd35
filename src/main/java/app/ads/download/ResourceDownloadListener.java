/*
 * Handles the HTTP download of the .io archive into the file given to the constructor. It updates
 * the progress dialog as bytes arrive, and reports failure through the callback and a toast. On
 * success it starts ZipExtractTask in the file's folder. It also holds the state that
 * DownloadExtractListener reads after extraction: the cancel flag shared with the dialog, the
 * callback, the .dat file and the context.
 */
package app.ads.download;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config.loader.ProgressDialog2;
import app.util2.FileUtils;
import light.crown.face.camera.R;

public class ResourceDownloadListener extends FileAsyncHttpResponseHandler {
    public final ResourceDownloader outer;
    public final ProgressDialog2 progressDialog;
    public final AtomicBoolean cancelled;
    public final ResourceDownloader.DownloadCallback callback;
    public final File datFile;
    public final Context context;
    public final String fileName;

    public ResourceDownloadListener(ResourceDownloader outer, File file, ProgressDialog2 progressDialog, AtomicBoolean cancelled, ResourceDownloader.DownloadCallback callback, File datFile, Context context, String fileName) {
        super(file);
        this.outer = outer;
        this.progressDialog = progressDialog;
        this.cancelled = cancelled;
        this.callback = callback;
        this.datFile = datFile;
        this.context = context;
        this.fileName = fileName;
    }


    @Override
    public void onProgress(long written, long total) {
        // The percentage is skipped when the total is 0 or unknown, which avoids dividing by zero.
        // For example, 512 of 2048 bytes gives 25. The text is still updated.
        if (total > 0)
            progressDialog.setProgress((int) (100.0F * written / total));

        String text = FileUtils.formatProgress(written, total);
        progressDialog.setProgressText(text);
    }

    @Override
    public  void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final File file) {
        if (callback != null) {
            callback.onFailure();
        }
        if (context != null) {
            Toast.makeText(context, R.string.download_failure, Toast.LENGTH_SHORT).show();
        }
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public  void onSuccess(final int statusCode, final Header[] headers, final File file) {
        // Keeps the path up to and including the last separator, so /x/y/name.io becomes /x/y/.
        // extractZip then appends fileName + ".io" to it.
        String dir = file.getAbsolutePath();
        int index = dir.lastIndexOf(File.separator);
        dir = dir.substring(0, index + 1);
        ZipExtractTask task = new ZipExtractTask();
        task.setCancelFlag(cancelled);
        task.setListener(new DownloadExtractListener(this, dir));

        // The arguments follow the order doInBackground reads them: password, folder, archive
        // name. The password is the key bytes of ResourcePaths.encodedKey turned into a String
        // with the default charset.
        task.execute(new String(ResourcePaths.encodedKey), dir, fileName + ".io");
    }
}
