/*
 * Stand-in for the feed interface of the libvorbis JNI wrapper (org.xiph.vorbis), which no Maven
 * repository serves: what the encoder asks of its caller, as the app's feeds implement it.
 */
package org.xiph.vorbis.encoder;

public interface EncodeFeed {

    /** Called once before the first read. */
    void start();

    /** Fills buffer with up to size bytes of 16-bit PCM; 0 ends the stream. */
    long readPCMData(byte[] buffer, int size);

    /** Takes size bytes of the Ogg Vorbis stream; returns the count written. */
    int writeVorbisData(byte[] buffer, int size);

    /** Asks the encoder to finish after the current block. */
    void stopEncoding();

    /** Called once when encoding has ended. */
    void stop();
}
