/*
 * WAV feed that skips the 44-byte header and passes raw sample bytes through, reporting 16000 Hz
 * and one channel from its field initializers.
 */
package com.galvavia.media.feed;

import java.io.File;
import java.io.IOException;

public class WavSource extends FileFeed {
    private int blockAlign = 16;
    private int sampleRate = 16000;
    private int channels = 1;


    public WavSource(File inputFile, File outputFile) {
        super(inputFile, outputFile);
    }




    /**
     * 设置每次读取字节数的对齐单位
     */
    public void setBlockAlign(int blockAlign) {
        this.blockAlign = blockAlign;
    }

    @Override
    public long readPCMData(byte[] buffer, int size) {
        if (stopped || input == null) {
            return 0;
        }
        if (blockAlign > 0) {
            // Trims the request to a whole multiple of blockAlign, e.g. 1000 with 32 gives 992.
            size = size - size % blockAlign;
        }
        // Read from the input file
        long samplesRead = 0;
        try {
            // The count is in bytes, not samples; end of file or an exception gives 0.
            samplesRead = input.read(buffer, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (samplesRead <= 0) {
            return 0;
        }

        return samplesRead;
    }


    @Override
    public void start() {
        super.start();
        if (skipHeader) {
            try {
                input.skip(44);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

}
