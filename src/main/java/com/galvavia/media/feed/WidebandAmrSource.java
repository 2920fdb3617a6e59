/*
 * Wideband AMR feed: 16000 Hz mono, 320 samples per frame and a 9-byte file header, decoded
 * through AmrDecoder's wideband calls with a state handle held between start and stop.
 */
package com.galvavia.media.feed;

import com.galvavia.media.amr.AmrDecoder;

import java.io.File;

public class WidebandAmrSource extends AmrSource {
    /**
     * Mode 8 gives 60 body bytes, 61 with the header byte; modes 10 to 13 give -1, which ends
     * readPCMData.
     */
    private int[] frameSizes = {
        17, 23, 32, 36, 40, 46, 50, 58, 60, 5, -1, -1, -1, -1, 0, 0
    };
    private long decoderState;

    public WidebandAmrSource(File inputFile, File outputFile) {
        super(inputFile, outputFile);
    }

    @Override
    protected void init() {
        maxFrameBytes = 61;
        frameSamples = 320;
        sampleRate = 16000;
        headerSize = 9;
        super.init();
    }

    @Override
    public void start() {
        super.start();
        decoderState = AmrDecoder.initwb();
    }

    @Override
    public void stop() {
        super.stop();
        AmrDecoder.exitwb(decoderState);
        decoderState = 0;
    }

    @Override
    protected int frameSize(byte headByte) {
        // Bits 3 to 6 of the header byte select the mode, e.g. 0x44 gives 8.
        int mode = (headByte >> 3) & 0xf;
        return frameSizes[mode];
    }

    @Override
    protected short[] decodeFrame(byte[] src) {
        return AmrDecoder.decodewb(decoderState, src);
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
