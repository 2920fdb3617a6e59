package com.galvavia.media;

public class AudioConverter {
    static {
        System.loadLibrary("media");
    }


    /**
     * @param in 输入文件路径
     * @param out 输出文件路径
     * @param quality 输出文件质量
     * @return 是否转换成功
     */
    public boolean convert(String in, String out, float quality) {
        // The channel count passed to the native converter is always 2, and only a return of 0
        // counts as success.
        int ret = amr2ogg(in, out, 2, quality);
        return ret == 0;
    }

    private native int amr2ogg(String in, String out, int channel, float quality);
}
