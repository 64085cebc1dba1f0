package com.tm.face.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file with OkHttp and reports progress in percent. The listener is called on
 * OkHttp's worker thread, so callers post UI work to the main thread.
 */
public class OkDown {

    /**
     * One client is shared by every download, so they share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * @param saveDir  an absolute folder, or one relative to external storage (e.g. "video")
     * @param fileName name of the file inside saveDir
     */
    public void download(String url, String saveDir, String fileName, DownloadListener listener) {
        Request request;
        try {
            // A malformed or null url is reported through the listener instead of thrown. This
            // failure arrives on the caller's thread, not OkHttp's.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            listener.onDownloadFailed(new IOException("Bad url: " + url, e));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure happens before any file is created.
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = null;
                // The body is closed on every path, which releases the connection.
                try (ResponseBody body = response.body()) {
                    // A non-2xx answer counts as a failure, so an error page is never saved as the
                    // file.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    // A path starting with "/" is used as it is. Any other path is placed under
                    // external storage, e.g. "video" becomes the video folder at its root.
                    File dir = saveDir.startsWith("/") ? new File(saveDir)
                            : new File(Environment.getExternalStorageDirectory(), saveDir);
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("Cannot create " + dir);
                    }
                    file = new File(dir, fileName);
                    // contentLength is -1 when the server sends no length.
                    long total = body.contentLength();
                    long sum = 0;
                    int lastProgress = -1;
                    // An existing file with the same name is overwritten.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            sum += len;
                            // Progress is known only when the server sends the length.
                            if (total > 0) {
                                // The arithmetic is done in long. For example, 5,000,000 of
                                // 20,000,000 bytes gives 25. A call is made only when the whole
                                // percent changes, so there are at most 101 calls.
                                int progress = (int) (sum * 100 / total);
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    listener.onDownloading(progress);
                                }
                            }
                        }
                    }
                    // Success is reported after both streams have closed, so the file is complete
                    // when the listener sees it.
                    listener.onDownloadSuccess(file.getAbsolutePath());
                } catch (IOException e) {
                    // A partial file is removed, so the album never sees a broken video.
                    if (file != null && file.exists()) file.delete();
                    listener.onDownloadFailed(e);
                }
            }
        });
    }

    public interface DownloadListener {
        /**
         * @param path absolute path of the saved file
         */
        void onDownloadSuccess(String path);

        /**
         * @param progress 0 to 100
         */
        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
