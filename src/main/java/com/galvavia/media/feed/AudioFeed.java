package com.galvavia.media.feed;

import org.xiph.vorbis.encoder.EncodeFeed;

/**
 * OggEncoder configures the Vorbis encoder from these two values.
 */
public interface AudioFeed extends EncodeFeed{
    /**
     * 获取采样率
     * @return sampleRate
     */
    int getSampleRate();

    /**
     * 获取通道数
     * @return channels
     */
    int getChannels();
}
