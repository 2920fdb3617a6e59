/*
 * Every method is native, implemented in the library loaded as "media" when the class initializes;
 * the long handles returned by init and initwb are passed to the other methods.
 */
package com.galvavia.media.amr;

public class AmrDecoder {
    static {
        System.loadLibrary("media");
    }

    public native static long init();

    public native static long initwb();

    public native static void exit(long state);

    public native static void exitwb(long state);

    public native static short[] decode(long state, byte[] encodedAudioData);

    public native static short[] decodewb(long state, byte[] encodedAudioData);


}
