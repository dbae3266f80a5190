package com.solrofen.im;

/**
 * Receives audio, video and adaptation callbacks once passed to MediaService.setMediaListener.
 * Undecoded callbacks also report the encode type and a timestamp. Decoded callbacks report only
 * the data and length, plus the direction for video.
 */
public interface MediaListener {
    /**
     * 音频未解码数据接收到
     *
     * @param data          未解码数据
     * @param len           数据长度
     * @param encode_type   编码类型
     * @param videotime     视频时间戳
     * @see {@link VideoEncodeType}
     */
    void audioUndecoededDataReceive(byte[] data, int len, int encode_type, long videotime);

    /**
     * 音频解码后数据接收到
     *
     * @param data          解码后数据
     * @param len           数据长度
     */
    void audioDecoededDataReceive(byte[] data, int len);

    /**
     * 视频未解码数据接收到
     *
     * @param data          未解码数据
     * @param len           数据长度
     * @param width         视频宽度
     * @param height        视频高度
     * @param encode_type   编码类型
     * @param key_frame     关键帧
     * @param videotime     视频时间戳
     * @see {@link VideoEncodeType}
     * @see {@link VideoKeyFrame}
     */
    void videoUndecoededDataReceive(byte[] data, int len, int width, int height, int encode_type, int key_frame, long videotime);

    /**
     * 视频解码后数据接收到
     *
     * @param data          解码后数据
     * @param len           数据长度
     * @param direction     视频方向
     * @see {@link VideoDirectionType}
     */
    void videoDecoededDataReceive(byte[] data, int len, int direction);

    /**
     * 视频自适应
     *
     * @param type  视频类型
     * @param num   自适应ID
     */
    void mediaAdaptive(int type, int num);

    /**
     * 视频自适应
     *
     * @param type  视频类型
     * @param info  自适应信息
     * @param num   自适应ID
     */
    void mediaAdaptiveInfo(int type, AdaptiveInfo info, int num);

    /**
     * 媒体切换
     *
     * @param type  视频类型
     * @param num   自适应ID
     */
    void mediaSwitch(int type, int num);
}
