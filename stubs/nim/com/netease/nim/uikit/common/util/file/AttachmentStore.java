/*
 * Stand-in for NetEase NIM UIKit's AttachmentStore (com.netease.nim.uikit.common.util.file): copies
 * a file, making the target's folder; returns the bytes copied, -1 when it fails.
 */
package com.netease.nim.uikit.common.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AttachmentStore {
    private AttachmentStore() {
    }

    public static long copy(String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null) {
            return -1;
        }
        if (new File(srcPath).getAbsolutePath().equals(new File(dstPath).getAbsolutePath())) {
            return new File(srcPath).length();
        }
        File dst = new File(dstPath);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                total += read;
            }
            return total;
        } catch (IOException e) {
            return -1;
        }
    }
}
