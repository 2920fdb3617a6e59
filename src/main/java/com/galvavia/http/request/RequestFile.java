/*
 * Holds one multipart upload: a file or byte array, with optional name and mime type.
 */
package com.galvavia.http.request;

import java.io.File;

public class RequestFile {

    private String filename;
    private String mimeType;
    private File file;
    private byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public File getFile() {
        return file;
    }

    public String getFilename() {
        return filename;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String toString() {
        // Shows the file path when there is a file, otherwise the byte count, or "null" when both
        // are missing.
        return "RequestFile{" +
                "filename='" + filename + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", file=" + (file != null ? file.getAbsolutePath() : (bytes == null ? "null" : bytes.length)) +
                '}';
    }

}
