package com.elvator.phoneapp.speakmanager;

/**
 * Sink for synthesized audio. start gives the format, audioAvailable passes byte ranges, and done
 * or error ends the stream.
 */
public interface SynthesisCallback {
    /**
     * 获取发音机队列缓存的最大字节数
     */
    int getMaxBufferSize();

    /**
     * 请求引擎，开始合成。
     *
     * @param sampleRateInHz 音频采样频率
     * @param audioFormat    音频文件格式
     * @param channelCount   音频通道
     * @param volume         设置音量
     * @param streamType     设置流类型
     */
    int start(int sampleRateInHz, int audioFormat, int channelCount, float volume, int streamType);

    /**
     * 使用audio队列来播放合成数据
     */
    int audioAvailable(byte[] buffer, int offset, int length);

    /**
     * 通知引擎合成完成。
     */
    int done();

    /**
     * 通知引擎合成出错。
     */
    void error();
}
