// Stand-in for com.danikula.videocache.HttpProxyCacheServer (AndroidVideoCache): the calls used here.
// No local proxy: the first request streams from the origin while a copy is downloaded into the
// cache; once the copy is complete, later requests get a file:// url to it.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Video cache in the app's cache dir ("video-cache"), one file per url named by the url's MD5.
 */
public class HttpProxyCacheServer {

    /**
     * Files are never evicted here; AndroidVideoCache trims its cache to a size limit, 512 MB by
     * default.
     */
    private final File cacheRoot;
    private final Set<String> downloading = new HashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "video-cache");
        thread.setDaemon(true);
        return thread;
    });

    public HttpProxyCacheServer(Context context) {
        this.cacheRoot = new File(context.getCacheDir(), "video-cache");
    }

    /**
     * The url to play: a file:// url of the cached copy when it is complete, else url itself while
     * its download into the cache starts (once per url) in the background. Non-http urls are
     * returned unchanged.
     */
    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File cached = cacheFile(url);
        if (cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        synchronized (downloading) {
            if (downloading.add(url)) {
                executor.execute(() -> download(url, cached));
            }
        }
        return url;
    }

    /** Downloads url into a temporary file and renames it to target when complete. */
    private void download(String url, File target) {
        File temp = new File(target.getPath() + ".download");
        try {
            cacheRoot.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                connection.disconnect();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp);
            }
        } catch (IOException e) {
            temp.delete();
            android.util.Log.w("HttpProxyCacheServer", "caching " + url + " failed: " + e);
        } finally {
            synchronized (downloading) {
                downloading.remove(url);
            }
        }
    }

    /** Cache file of url: MD5 of the url plus the url's file extension. */
    private File cacheFile(String url) {
        String path = Uri.parse(url).getPath();
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
        return new File(cacheRoot, md5(url) + ext);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
