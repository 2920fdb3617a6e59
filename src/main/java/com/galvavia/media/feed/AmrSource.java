/*
 * Turns an AMR file into 16-bit PCM bytes one frame at a time, with subclasses supplying per-mode
 * frame sizes, the decoder call and the sizing fields set in init.
 */
package com.galvavia.media.feed;

import com.galvavia.media.ShortBytesConverter;

import java.io.File;
import java.io.IOException;

/**
 * Read data from amr audio file
 */
public abstract class AmrSource extends FileFeed{
    /**
     * Its initializer runs after FileFeed's constructor has called init, so it reads 0 after
     * construction; the value init sets survives only as frameBuffer's length.
     */
    int maxFrameBytes = 0;
    int frameSamples;
    int sampleRate;
    private byte[] frameBuffer;
    
    abstract protected short[] decodeFrame(byte[] frame);
    abstract protected int frameSize(byte headByte);


    AmrSource(File inputFile, File outputFile) {
        super(inputFile, outputFile);
    }

    @Override
    protected void init() {
        super.init();
        frameBuffer = new byte[maxFrameBytes];
    }

    @Override
    public long readPCMData(byte[] buffer, int size) {
        if (stopped || input == null) {
            return 0;
        }
        int left = size;
        int read = frameSamples * 2;
        int off = 0;

        try {
            // Only whole decoded frames are copied: narrowband frames take 320 bytes, so a size of
            // 1024 yields three frames and returns 960.
            while (left / read > 0) {
                if (input.read(frameBuffer, 0, 1) <= 0) {
                    break;
                }
                int frameSize = frameSize(frameBuffer[0]);
                // The frame body follows its one header byte, so it is read at offset 1; a reserved
                // mode (size -1) ends the stream.
                if (frameSize < 0 || input.read(frameBuffer, 1, frameSize) != frameSize) {
                    break;
                }
                // Index 0 still holds the header byte, and the decoder must return at least
                // frameSamples shorts for the copy below.
                short[] buf = decodeFrame(frameBuffer.clone());
                System.arraycopy(ShortBytesConverter.toBytes(buf), 0, buffer, off, read);
                off += read;
                left -= read;
            }
            return off;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void start() {
        super.start();
        if (skipHeader) {
            try {
                input.skip(headerSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
