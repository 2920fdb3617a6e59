/*
 * Stand-in for PictureSelector (com.luck.picture.lib), which no Maven repository serves: the
 * members the app calls. The library opens its own gallery activity, which a stand-in cannot
 * declare in the app's manifest; forResult opens the system's picker for the caller's request
 * code instead (see PictureSelectionModel). obtainMultipleResult turns its answer into LocalMedia:
 * each picked item is copied into the picker's cache folder (a content URI has no path; a file
 * URI is used as it is), and, as the library returns the whole selection, a multiple pick comes
 * back after the selection handed to selectionMedia, up to maxSelectNum in all. Items that cannot
 * be read are left out.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** The last request's application context, kept selection and limit, for its result. */
    private static Context requestContext;
    private static List<LocalMedia> kept = new ArrayList<>();
    private static int limit;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    static void expect(Context context, List<LocalMedia> selection, int maxSelectNum) {
        requestContext = context;
        kept = selection;
        limit = maxSelectNum;
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // The kept list and limit belong to the last forResult and are held statically, while the
        // library reads the selection from data itself. Before any forResult the limit is 0, so an
        // empty list comes back.
        List<LocalMedia> result = new ArrayList<>(kept);
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (result.size() >= limit) break;
            String path = pathOf(uri);
            if (path != null) result.add(new LocalMedia(path));
        }
        return result;
    }

    private static String pathOf(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        ContentResolver resolver = requestContext.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        // The folder PictureFileUtils.deleteCacheDirFile empties.
        File dir = new File(requestContext.getCacheDir(), "picture");
        dir.mkdirs();
        try {
            File file = File.createTempFile("picture_", extension == null ? null : "." + extension, dir);
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
