/*
 * Narrowband AMR feed: 8000 Hz mono, 160 samples per frame and a 6-byte file header, decoded
 * through AmrDecoder with a native state handle created in start and released in stop.
 */
package com.galvavia.media.feed;

import com.galvavia.media.amr.AmrDecoder;

import java.io.File;

public class NarrowbandAmrSource extends AmrSource {
    private long decoderState;
    /**
     * Body bytes per mode after the header byte; mode 7 gives 31, so the largest frame is 32
     * bytes, and modes 12 to 15 give 0.
     */
    private final int frameSizes[] = new int[]{
        12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0
    };

    public NarrowbandAmrSource(File inputFile, File outputFile) {
        super(inputFile, outputFile);
    }

    @Override
    protected void init() {
        maxFrameBytes = 32;
        frameSamples = 160;
        sampleRate = 8000;
        headerSize = 6;
        super.init();
    }

    @Override
    protected int frameSize(byte headByte) {
        int mode = (headByte >> 3) & 0xf;
        return frameSizes[mode];
    }

    @Override
    protected short[] decodeFrame(byte[] src) {
        return AmrDecoder.decode(decoderState, src);
    }

    @Override
    public void start() {
        super.start();
        decoderState = AmrDecoder.init();
    }

    @Override
    public void stop() {
        super.stop();
        AmrDecoder.exit(decoderState);
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannels() {
        return 1;
    }
}
