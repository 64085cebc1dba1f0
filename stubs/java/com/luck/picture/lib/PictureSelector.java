// Stand-in for PictureSelector 2.x (com.luck.picture.lib.PictureSelector): the members used here.
// Instead of its own picker screens it starts the system gallery or camera.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point: create(activity).openGallery(..)/openCamera(..)...forResult(code) starts the system
 * picker; obtainMultipleResult turns its answer into LocalMedia with local file paths.
 */
public final class PictureSelector {

    private final Activity activity;

    /** Application context, kept for copying picked content into the cache dir. */
    static Context appContext;
    /** Gallery entry the last camera request writes to, its name and type, until its answer is read. */
    static Uri pendingCameraUri;
    static String pendingCameraName;
    static String pendingCameraMime;
    /** Counts copies so several picks in the same millisecond get distinct names. */
    private static int copies;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /** Pick from the gallery; chooseMode is a PictureConfig.TYPE_* kind. */
    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(this, chooseMode, false);
    }

    /** Take a new photo (or video for PictureConfig.TYPE_VIDEO) with the camera. */
    public PictureSelectionModel openCamera(int chooseMode) {
        return new PictureSelectionModel(this, chooseMode, true);
    }

    Activity getActivity() {
        return activity;
    }

    /** Folder under the app's cache dir where picked and taken files are kept. */
    static File cacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "PictureSelector");
        dir.mkdirs();
        return dir;
    }

    /**
     * The picked items of a picker answer: gallery uris (one or several), or the photo the camera
     * wrote. A content:// item is copied into the app's cache dir so the path is a real file.
     * Empty when data is null or holds nothing readable.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        // This reads the picker's ClipData or data uri; PictureSelector instead reads its own
        // selection list from an extra of data, so an intent carrying only that extra gives an
        // empty list here unless a camera result is pending.
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty() && pendingCameraUri != null) {
            LocalMedia media = toLocalMedia(pendingCameraUri, pendingCameraName, pendingCameraMime);
            if (media != null) {
                result.add(media);
            }
        }
        pendingCameraUri = null;
        for (Uri uri : uris) {
            LocalMedia media = toLocalMedia(uri, null, null);
            if (media != null) {
                result.add(media);
            }
        }
        return result;
    }

    /** uri as a local file; name and type are looked up when not given. Null when unreadable. */
    private static LocalMedia toLocalMedia(Uri uri, String name, String type) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String path = uri.getPath();
            return new LocalMedia(path, guessMime(path, null));
        }
        if (appContext == null) {
            return null;
        }
        ContentResolver resolver = appContext.getContentResolver();
        if (type == null) {
            type = typeOf(resolver, uri);
        }
        if (name == null) {
            name = displayName(resolver, uri);
        }
        if (name == null) {
            String ext = type != null && type.indexOf('/') > 0 ? "." + type.substring(type.indexOf('/') + 1) : "";
            name = "media" + ext;
        }
        File out = new File(cacheDir(appContext), System.currentTimeMillis() + "_" + (copies++) + "_" + name.replace('/', '_'));
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            // Unreadable (e.g. the camera wrote nothing): counts as not picked.
            out.delete();
            return null;
        }
        if (out.length() == 0) {
            out.delete();
            return null;
        }
        return new LocalMedia(out.getAbsolutePath(), guessMime(name, type));
    }

    /** The provider's MIME type of uri, or null. */
    private static String typeOf(ContentResolver resolver, Uri uri) {
        try {
            return resolver.getType(uri);
        } catch (RuntimeException e) {
            // No provider answers for this uri: the type is guessed from the name.
            return null;
        }
    }

    /** The provider's display name of uri, or null. */
    private static String displayName(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // No provider answers for this uri: the caller names the copy itself.
        }
        return null;
    }

    /** type when known, else guessed from the file name, else "image/jpeg". */
    static String guessMime(String name, String type) {
        if (type != null) {
            return type;
        }
        String guess = name == null ? null : URLConnection.guessContentTypeFromName(name.toLowerCase());
        return guess != null ? guess : "image/jpeg";
    }
}
