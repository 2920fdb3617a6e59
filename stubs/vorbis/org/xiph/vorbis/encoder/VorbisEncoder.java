/*
 * Stand-in for the encoder of the libvorbis JNI wrapper (org.xiph.vorbis), which no Maven
 * repository serves. The work is done by the app's native library "media" (see the README).
 */
package org.xiph.vorbis.encoder;

public class VorbisEncoder {
    static {
        System.loadLibrary("media");
    }

    /**
     * Reads PCM from the feed and writes it as Ogg Vorbis at the given quality (-0.1 to 1.0).
     * @return 0 on success
     */
    public static native int startEncodingWithQuality(long sampleRate, long channels, float quality, EncodeFeed feed);
}
