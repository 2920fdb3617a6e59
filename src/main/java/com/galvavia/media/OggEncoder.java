/*
 * Converts an AMR-NB, AMR-WB or WAV file to Ogg Vorbis by sniffing the file's first 44 bytes and
 * choosing a matching feed. encode reads the header, and createFeed checks it against the AMR
 * magic strings and the RIFF/WAVE tags. The chosen feed then goes to VorbisEncoder along with its
 * own sample rate and channel count. Any input shorter than 44 bytes is rejected before detection,
 * AMR files included, and success means the encoder returned 0.
 */
package com.galvavia.media;

import android.util.Log;

import com.galvavia.media.feed.AudioFeed;
import com.galvavia.media.feed.NarrowbandAmrSource;
import com.galvavia.media.feed.WavSource;
import com.galvavia.media.feed.WidebandAmrSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.xiph.vorbis.encoder.VorbisEncoder;

/**
 * 将AMR/WAV格式音频文件转成OGG格式文件
 * <p>
 * 目前仅支持AMR-NB、AMR-WB、WAV
 * </p>
 */
public class OggEncoder {
    private File inputFile = null;
    private File outputFile = null;

    /**
     * @param inputFile 输入文件
     * @param outputFile 输出文件
     */
    public OggEncoder(File inputFile, File outputFile) {
        this.outputFile = outputFile;
        this.inputFile = inputFile;
    }

    /**
     * 编码为OGG文件
     * @param quality 音质
     * @return 是否编码成功
     */
    public boolean encode(float quality) {
        AudioFeed feed = null;
        byte[] header = readHeader();
        if (header == null) return false;
        feed = createFeed(header);
        if (feed == null) return false;
        return VorbisEncoder.startEncodingWithQuality(feed.getSampleRate(), feed.getChannels(), quality, feed) == 0;
    }

    private byte[] readHeader() {        
        if (inputFile == null || !inputFile.exists()) {
            return null;
        }
        // 44 bytes is the size of a canonical WAV header, whose fields createFeed reads at fixed
        // offsets; the AMR checks need only the first 6 or 9 bytes.
        byte[] buffer = new byte[44];
        RandomAccessFile inputStream;
        int readSize = 0;
        try {
            inputStream = new RandomAccessFile(inputFile, "r");
            readSize = inputStream.read(buffer, 0, buffer.length);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(getClass().getSimpleName(), "read size " + readSize);
        // A short read, or an exception before the read finishes, leaves readSize below 44, so
        // null is returned and encode reports failure.
        return readSize == 44 ? buffer : null;
    }

    private AudioFeed createFeed(byte[] header) {
        AudioFeed feed = null;
        if (header.length != 44) return null;

        // matchPrefix compares at most size bytes, so only the magic string itself is checked.
        if (matchPrefix(header, "#!AMR-WB\n".getBytes(), 9)) {
            Log.e(getClass().getSimpleName(), "is AMR-WB");
            feed = new WidebandAmrSource(inputFile, outputFile);
        } else if (matchPrefix(header, new String("#!AMR\n").getBytes(), 6)) {
            Log.e(getClass().getSimpleName(), "is AMR-NB");
            feed = new NarrowbandAmrSource(inputFile, outputFile);
        } else if (matchPrefix(header, new String("RIFF").getBytes(), 4)
                && matchPrefix(copyRange(header, 8, 4), new String("WAVE").getBytes(), 4)) {
            // The fields below sit at fixed offsets of the canonical 44-byte layout; apart from
            // channel and bitPerSample they are only logged.
            byte[] subheader = copyRange(header, 4, 4);
            int overallLen = readLittleEndianInt(subheader);

            subheader = copyRange(header, 20, 2);
            int fmt = readLittleEndianShort(subheader);

            subheader = copyRange(header, 22, 2);
            int channel = readLittleEndianShort(subheader);

            subheader = copyRange(header, 24, 4);
            int sampleRate = readLittleEndianInt(subheader);

            subheader = copyRange(header, 28, 4);
            int bytePerSeconds = readLittleEndianInt(subheader);

            subheader = copyRange(header, 32, 2);
            int blockAlign = readLittleEndianShort(subheader);

            subheader = copyRange(header, 34, 2);
            int bitPerSample = readLittleEndianShort(subheader);
            Log.e(getClass().getSimpleName(), "is WAV, size " + overallLen
                    + "byte, fmt " + fmt + ", channel " + channel + ", sampleRate " + sampleRate
                    + "Hz, byte per second " + bytePerSeconds + ", block align "
                    + blockAlign + ", bitPerSample " + bitPerSample + "bit");
            WavSource source = new WavSource(inputFile, outputFile);
            // Channel count times bits per sample, e.g. 2 channels at 16 bits gives 32, becomes
            // the unit that WavSource trims each read to.
            source.setBlockAlign(channel * bitPerSample);
            feed = source;
        } else {
            Log.e(getClass().getSimpleName(), "not supported file");
        }
        return feed;
    }

    /**
     * True when the first min(data.length, prefix.length, size) bytes agree, so only the
     * overlapping bytes are compared; two nulls match, one null does not.
     */
    private boolean matchPrefix(byte[] data, byte[] prefix, int size) {
        if (data == null && prefix == null) return true;
        if (data == null || prefix == null) return false;
        if (data == prefix) return true;

        for (int i = 0; i < data.length && i < prefix.length && i < size; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private byte[] copyRange(byte[] data, int from, int length) {
        return Arrays.copyOfRange(data, from, from + length);
    }

    /**
     * Builds the value low byte first, e.g. 40 1F 00 00 gives 0x1F40 = 8000; the & 0xFF keeps the
     * sign bits of negative bytes out.
     */
    private int readLittleEndianInt(byte[] data) {
        int ret = 0;
        for (int i = 0; i < 4; i++) {
            ret |= (data[i] & 0xFF) << (i * 8);
        }
        return ret;
    }

    /**
     * Same scheme over two bytes, with the compound |= narrowing each step back to short, so 10 00
     * gives 16.
     */
    private short readLittleEndianShort(byte[] data) {
        short ret = 0;
        for (int i = 0; i < 2; i++) {
            ret |= (data[i] & 0xFF) << (i * 8);
        }
        return ret;
    }
}
