package app.ads.download;

import android.os.AsyncTask;

import e.a.a.e.j_2;
import e.a.a.e.k_2;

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

    public final List<String> extractZip(String password, String path, String name, AtomicBoolean cancelFlag) throws e.a.a.c.a {
        List<String> resultFile = new ArrayList<String>();
        File detailFile = new File(path + name);
        if (!detailFile.exists()) {
            return null;
        }

        e.a.a.a.b_2 zipFile = new e.a.a.a.b_2(detailFile);
        if (zipFile.c == null) {
            zipFile.a();
            if (zipFile.c == null) {
                throw new e.a.a.c.a("Zip Model is null");
            }
        }
        if (zipFile.c.b != null && zipFile.c.b.a != null) {
            for (int i = 0; i < zipFile.c.b.a.size(); i++) {
                e.a.a.e.e_2 fileHeader = (e.a.a.e.e_2) zipFile.c.b.a.get(i);
                if (fileHeader != null && fileHeader.m) {
                    zipFile.d = true;
                    break;
                }
            }

            if (zipFile.d) {
                if (!b.a.a.a.b.b_2.k(password)) {
                    throw null;
                }

                char[] passwordChar = password.toCharArray();
                if (zipFile.c == null) {
                    zipFile.a();
                    if (zipFile.c == null) {
                        throw new e.a.a.c.a("Zip Model is null");
                    }
                }
                if (zipFile.c.b != null && zipFile.c.b.a != null) {
                    for (int i = 0; i < zipFile.c.b.a.size(); i++) {
                        if (zipFile.c.b.a.get(i) != null && ((e.a.a.e.e_2) zipFile.c.b.a.get(i)).m) {
                            ((e.a.a.e.e_2) zipFile.c.b.a.get(i)).o = passwordChar;
                        }
                    }
                } else {
                    throw new e.a.a.c.a("invalid zip file");
                }
            }

            String destinationPath = new String(path);
            File outPathFile = new File(destinationPath);
            if (cancelFlag.get()) {
                return null;
            }
            if (!b.a.a.a.b.b_2.k(destinationPath)) {
                throw new e.a.a.c.a("output path is null or invalid");
            }

            if (!b.a.a.a.b.b_2.k(destinationPath)) {
                throw new e.a.a.c.a(new NullPointerException("output path is null"));
            } else {
                File outPath = new File(destinationPath);
                if (!outPath.exists()) {
                    try {
                        outPath.mkdirs();
                        if (!outPath.isDirectory()) {
                            throw new e.a.a.c.a("output folder is not valid");
                        } else if (!outPath.canWrite()) {
                            throw new e.a.a.c.a("no write access to destination folder");
                        }
                    } catch (Exception ex) {
                        throw new e.a.a.c.a("Cannot create destination folder");
                    }
                } else if (!outPath.isDirectory()) {
                    throw new e.a.a.c.a("output folder is not valid");
                } else if (!outPath.canWrite()) {
                    throw new e.a.a.c.a("no write access to output folder");
                }

                if (zipFile.c == null) {
                    zipFile.a();
                }

                k_2 zipModel = zipFile.c;
                if (zipModel == null) {
                    throw new e.a.a.c.a("Internal error occurred when extracting zip file");
                } else {
                    e.a.a.f.a progressMonitor = zipFile.e;
                    if (progressMonitor.a == 1) {
                        throw new e.a.a.c.a("invalid operation - Zip4j is in busy state");
                    } else {
                        e.a.a.g.b_2 zipH = new e.a.a.g.b_2(zipModel);
                        boolean runInThread = zipFile.f;
                        e.a.a.e.b_2 centralDirectory = zipH.a_4.b;
                        if (centralDirectory == null || centralDirectory.a == null) {
                            throw new e.a.a.c.a("invalid central directory in zipModel");
                        }
                        ArrayList headers = centralDirectory.a;
                        if (progressMonitor == null) {
                            throw null;
                        } else {
                            // total work is the sum of the uncompressed sizes, zip64 sizes when present
                            long totalWork = 0L;
                            for (int i = 0; i < headers.size(); ++i) {
                                e.a.a.e.e_2 fileHeader = (e.a.a.e.e_2) headers.get(i);
                                j_2 zip64Info = fileHeader.p;
                                totalWork += zip64Info != null && zip64Info.b > 0L ? zip64Info.a : fileHeader.e;
                            }
                            progressMonitor.b = totalWork;

                            progressMonitor.a = 1;
                            if (runInThread) {
                                (new e.a.a.g.a(zipH, "Zip4j", headers, progressMonitor, destinationPath)).start();
                            } else {
                                zipH.b(headers, null, progressMonitor, destinationPath);
                            }
                        }
                    }
                }
            }
            // rename the extracted files to .bin, leaving the .io archives as they are
            for (File f: outPathFile.listFiles()) {
                if (cancelFlag.get()) {
                    return null;
                }
                if (!f.getName().endsWith(".io")) {
                    String newFilePath = f.getAbsolutePath();
                    int ext = newFilePath.lastIndexOf('.');
                    if (ext > 0) {
                        newFilePath = newFilePath.substring(0, ext) + ".bin";
                        File newTempFile = new File(newFilePath);
                        f.renameTo(newTempFile);
                    }

                    resultFile.add(f.getAbsolutePath());
                }
            }
            return resultFile;
        } else {
            throw new e.a.a.c.a("invalid zip file");
        }
    }

    @Override
    public List<String> doInBackground(String... sources) {
        String password = sources[0];
        String destinationPath = sources[1];
        String name = sources[2];
        try {
            return extractZip(password, destinationPath, name, cancelFlag);
        } catch (e.a.a.c.a ex) {
        }
        return null;
    }

    @Override
    public void onPostExecute(List<String> result) {
        super.onPostExecute(result);
        if (listener != null) {
            if (result == null) {
                listener.onError();
            } else {
                listener.onComplete(result);
            }
        }
    }
}
