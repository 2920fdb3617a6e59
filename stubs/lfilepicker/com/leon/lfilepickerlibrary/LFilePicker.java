/*
 * Stand-in for LFilePicker (com.leon.lfilepickerlibrary), which no Maven repository serves: the
 * members the app calls. The library opens its own file list activity, which a stand-in cannot
 * declare in the app's manifest; start() opens the system's file picker instead (any openable
 * file, several in multi mode) from a headless fragment of the activity. The picked files are
 * copied into the app's cache (a content URI has no path), keeping their names, and handed to
 * the activity's onActivityResult under the caller's request code as the library hands them: the
 * string list extra "paths". Files over the size limit (under it, with withIsGreater(true)) are
 * left out, and so are files that cannot be read. Title, colours, back icon, start path and
 * choose mode dress the library's own screen and are not used.
 */
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class LFilePicker {
    private Activity activity;
    private int requestCode;
    private boolean multiMode;
    private long fileSize;
    private boolean greater;

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withTitle(String title) {
        return this;
    }

    public LFilePicker withTitleColor(String color) {
        return this;
    }

    public LFilePicker withBackgroundColor(String color) {
        return this;
    }

    public LFilePicker withBackIcon(int iconId) {
        return this;
    }

    public LFilePicker withStartPath(String path) {
        return this;
    }

    public LFilePicker withChooseMode(boolean chooseFile) {
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LFilePicker withMutilyMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    /** With a size, only files of at least it (greater) or at most it (not greater) are handed back. */
    public LFilePicker withFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public LFilePicker withIsGreater(boolean greater) {
        this.greater = greater;
        return this;
    }

    public void start() {
        PickFragment fragment = new PickFragment();
        fragment.picker = this;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "LFilePicker").commitNowAllowingStateLoss();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiMode);
        fragment.startActivityForResult(intent, 1);
    }

    void deliver(int resultCode, Intent data) {
        Intent result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> paths = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) keep(clip.getItemAt(i).getUri(), paths);
            } else if (data.getData() != null) {
                keep(data.getData(), paths);
            }
            result = new Intent().putStringArrayListExtra("paths", paths);
        }
        // onActivityResult is protected; the stand-in hands the result on as the library's
        // activity does when it finishes.
        try {
            Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onResult.setAccessible(true);
            onResult.invoke(activity, requestCode, resultCode, result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void keep(Uri uri, ArrayList<String> paths) {
        File file = copy(activity, uri);
        if (file == null) return;
        boolean fits = fileSize <= 0 || (greater ? file.length() >= fileSize : file.length() <= fileSize);
        if (fits) paths.add(file.getAbsolutePath());
        else file.delete();
    }

    /** A copy of the picked file in the cache under its own name, or null when it cannot be read. */
    private static File copy(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
        }
        File dir = new File(context.getCacheDir(), "lfilepicker/" + System.nanoTime());
        File file = new File(dir, new File(name).getName());
        dir.mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /** Receives the system picker's answer and hands it on. */
    public static final class PickFragment extends Fragment {
        LFilePicker picker;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            picker.deliver(resultCode, data);
        }
    }
}
