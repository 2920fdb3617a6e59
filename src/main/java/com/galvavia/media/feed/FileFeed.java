/*
 * Base feed that reads source bytes from one file and writes encoded Vorbis bytes to another
 * through buffered streams. start opens both streams and sets skipHeader so subclasses can skip
 * the file header. Subclass reads return 0 once stopped is set or input is null. stop closes the
 * streams and logs the time elapsed since start.
 */
package com.galvavia.media.feed;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileFeed implements AudioFeed {
    /**
     * Set by stop and stopEncoding; subclasses check it before each read.
     */
    protected boolean stopped = false;
    protected File inputFile = null;
    protected File outputFile = null;
    protected OutputStream output;
    protected InputStream input;
    /**
     * Set by subclasses in init, e.g. 6 or 9 for AMR files.
     */
    protected int headerSize = 0;
    protected boolean skipHeader = false;

    private long startTime;

    public FileFeed(File inputFile, File outputFile) {
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        if (inputFile != null) {
            input = null;
        }
        // This runs before subclass field initializers, so any subclass field with an initializer
        // is overwritten after init returns.
        init();
    }

    protected void init() {
    }


    @Override
    public int writeVorbisData(byte[] buffer, int size) {
        // Returns size after a full write; returns 0 for a null or empty buffer, a missing output
        // stream, or a failed write, which also stops the feed.
        if (buffer != null && size > 0 && output != null) {
            try {
                output.write(buffer, 0, size);
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(),
                        "Failed to write data to file, stopping recording", e);
                stop();
                return 0;
            }
        } else {
            return 0;
        }
        return size;
    }

    @Override
    public void stop() {
        stopped = true;
        if (input != null && inputFile != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Nulling input makes later readPCMData calls return 0.
                input = null;
            }
        }
        // Close the output stream
        if (output != null && outputFile != null) {
            try {
                output.flush();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.e(getClass().getSimpleName(), "encode cost time " + (System.currentTimeMillis() - startTime) + "ms");
    }

    @Override
    public void stopEncoding() {
        stopped = true;
    }

    @Override
    public void start() {
        startTime = System.currentTimeMillis();
        if (!inputFile.exists()) return;
        try {
            // Open the input file to read PCM audio data
            if (input == null && inputFile != null) {
                input = new BufferedInputStream(new FileInputStream(inputFile));
                // Set only when this call opens the stream, so the header is skipped once.
                skipHeader = true;
            }
            // Open the output stream that we will write our Vorbis data to
            if (output == null && outputFile != null) {
                output = new BufferedOutputStream(
                        new FileOutputStream(outputFile, false));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
