// Stand-in for the afinal library (outside code): download() really fetches the URL into the file
// (HttpURLConnection on a background thread; with isResume a partial file is continued with a
// Range request) and calls the callback on the main looper: onSuccess(file), or
// onFailure(error, HTTP status or 0, message).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
    /**
     * afinal's download returns an HttpHandler that can stop the transfer and reports progress
     * through onStart and onLoading; this stub returns nothing, calls neither, and its plain
     * thread runs until the copy ends or fails.
     */
    public void download(final String url, final String target, final boolean isResume,
            final AjaxCallBack<File> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                long have = isResume && file.exists() ? file.length() : 0;
                int status = 0;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    if (have > 0) {
                        conn.setRequestProperty("Range", "bytes=" + have + "-");
                    }
                    status = conn.getResponseCode();
                    if (!(have > 0 && status == 416)) {
                        if (status >= 300) {
                            throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
                        }
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(file, have > 0 && status == 206);
                        try {
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) != -1; ) {
                                out.write(buf, 0, n);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    }
                    final File done = file;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) callBack.onSuccess(done);
                        }
                    });
                } catch (final Throwable t) {
                    if (have == 0) {
                        file.delete();
                    }
                    final int errorNo = status;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) callBack.onFailure(t, errorNo, t.getMessage());
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
