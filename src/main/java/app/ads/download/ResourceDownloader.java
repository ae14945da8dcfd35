/*
 * Starts a resource download. It creates the .io and .dat target files under a "/f/" (full size)
 * or "/s/" (small) subpath, shows a progress dialog with a cancel button, and issues two GETs
 * through AdClientHolder's shared client. The .io response goes to ResourceDownloadListener, which
 * extracts the archive and reports to the DownloadCallback. The cancel flag created here is shared
 * with that listener and with ZipExtractTask, so one click also stops extraction.
 */
package app.ads.download;

import android.content.Context;
import android.content.DialogInterface;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config.loader.ProgressDialog2;
import app.util2.FileUtils;

public class ResourceDownloader {

    public Context context;

    public interface DownloadCallback {
        void onSuccess(List<String> resultFile);
        void onFailure();
        void onCancel();
    }

    public ResourceDownloader(Context context) {
        this.context = context;
    }

    /**
     * Used by DownloadExtractListener to reach the context given to the constructor.
     */
    public static Context getContext(ResourceDownloader downloader) {
        return downloader.context;
    }

    public void download(final Context context, final String urlDat, final String urlIo, String
            title, final String fileName, final DownloadCallback callback, boolean isFullSize) {
        String urlPart = isFullSize ? "/f/" : "/s/";
        // The .io file is placed under urlPart plus fileName using the constructor's context,
        // while the .dat file is placed under urlPart alone using the method's context.
        final File io = FileUtils.createTempFile(fileName + ".io", this.context, urlPart + fileName, "");
        final AtomicBoolean cancelDownload = new AtomicBoolean(false);
        // When the .io file cannot be created or its folder is not a directory, the method returns
        // before any dialog, request or callback.
        if (io == null || !io.getParentFile().isDirectory()) {
            return;
        }
        final File dat = FileUtils.createTempFile(ResourcePaths.getDatFileName(fileName), context, urlPart, "");
        final ProgressDialog2 progressDialog = new ProgressDialog2(context);
        progressDialog.setTitle(title);
        progressDialog.setProgress(0);
        progressDialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the first click cancels requests; later clicks just set the flag again and
                // call onCancel. Cancelling by context stops every request started with that
                // context, the .dat one included.
                if (!cancelDownload.get()) {
                    AdClientHolder.cancelRequests(context);
                }
                cancelDownload.set(true);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        progressDialog.show();

        // the .dat file is fetched without reporting its outcome
        AdClientHolder.get(context, urlDat, null, new FileAsyncHttpResponseHandler(dat) {
            @Override
            public  void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final File file) {
            }

            @Override
            public  void onSuccess(final int statusCode, final Header[] headers, final File file) {
            }
        });
        AdClientHolder.get(context, urlIo, null, new ResourceDownloadListener(this, io, progressDialog, cancelDownload, callback, dat, context, fileName));
    }
}
