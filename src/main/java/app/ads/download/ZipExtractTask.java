/*
 * Extracts a downloaded archive on a background thread with zip4j and hands the list of extracted
 * file paths to a listener on the main thread. execute takes the password, the folder and the
 * archive file name, and extraction writes into that same folder. Every file there whose name does
 * not end in ".io" then gets its extension changed to ".bin". A shared cancel flag is checked
 * before extracting and between files. A cancel, a missing archive or a ZipException reaches the
 * listener as onError.
 */
package app.ads.download;

import android.os.AsyncTask;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ZipExtractTask extends AsyncTask<String, Void, List<String> > {

    public interface ExtractListener {
        void onError();

        void onComplete(List<String> resultFile);
    }

    public ExtractListener listener;
    public AtomicBoolean cancelFlag;

    public void setListener(ExtractListener listener) {
        this.listener = listener;
    }

    public void setCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * path must end with a separator, because the archive is read from path + name. Returns null
     * when the archive does not exist or the cancel flag is set.
     */
    public final List<String> extractZip(String password, String path, String name, AtomicBoolean cancelFlag) throws ZipException {
        List<String> resultFile = new ArrayList<String>();
        File detailFile = new File(path + name);
        if (!detailFile.exists()) {
            return null;
        }

        ZipFile zipFile = new ZipFile(detailFile);
        // The password is set only when the archive reports that it is encrypted.
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }

        String destinationPath = new String(path);
        File outPathFile = new File(destinationPath);
        if (cancelFlag.get()) {
            return null;
        }
        zipFile.extractAll(destinationPath);
        // rename the extracted files to .bin, leaving the .io archives as they are
        for (File f: outPathFile.listFiles()) {
            if (cancelFlag.get()) {
                return null;
            }
            if (!f.getName().endsWith(".io")) {
                String newFilePath = f.getAbsolutePath();
                // Example: /d/frame.png becomes /d/frame.bin, and that new path is what goes into
                // the result.
                int ext = newFilePath.lastIndexOf('.');
                if (ext > 0) {
                    newFilePath = newFilePath.substring(0, ext) + ".bin";
                    File newTempFile = new File(newFilePath);
                    f.renameTo(newTempFile);
                }

                resultFile.add(newFilePath);
            }
        }
        return resultFile;
    }

    @Override
    public List<String> doInBackground(String... sources) {
        String password = sources[0];
        String destinationPath = sources[1];
        String name = sources[2];
        try {
            return extractZip(password, destinationPath, name, cancelFlag);
        } catch (ZipException ex) {
        }
        // A ZipException leaves the result null, which onPostExecute turns into onError.
        return null;
    }

    @Override
    public void onPostExecute(List<String> result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground finishes; a null result means error.
        if (listener != null) {
            if (result == null) {
                listener.onError();
            } else {
                listener.onComplete(result);
            }
        }
    }
}
