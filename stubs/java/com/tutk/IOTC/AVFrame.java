/*
 * Stand-in for the TUTK SDK's com.tutk.IOTC.AVFrame (outside code that can't be had): a frame
 * received from a camera, filled from its 24-byte frame-info header (little-endian):
 * codec_id u16 @0, flags u8 @2 (bit 0 key frame; audio: sample-rate code), cam_index @3,
 * onlineNum @4, nByteNum i32 @8, reserve1 @12, reserve2 i32 @16 (video quality), timestamp i32 @20.
 */
package com.tutk.IOTC;

public class AVFrame extends android.zaldefen.media.AVFrame {

    public AVFrame(int frmNo, byte frmState, byte[] header, byte[] data, int size, int quality) {
        super(0, (byte) 0, header, data, size);
        this.frmNo = frmNo;
        this.frmState = frmState;
        this.frmHeader = header.clone();
        this.codec_id = Packet.byteArrayToShort_Little(header, 0);
        this.flags = header[2];
        this.camIndex = header[3];
        this.onlineNum = header[4];
        this.nByteNum = Packet.byteArrayToInt_Little(header, 8);
        this.reserve1 = new byte[]{header[12]};
        this.reserve2 = getReserve2(header);
        this.timestamp = Packet.byteArrayToInt_Little(header, 20);
        this.videoQuality = quality;
        this.frmData = data;
        this.frmSize = size;
    }

    public static boolean isKeyFrame(byte[] header) {
        return (header[2] & IPC_FRAME_FLAG_IFRAME) != 0;
    }

    public static int getReserve2(byte[] header) {
        return Packet.byteArrayToInt_Little(header, 16);
    }

    @Override
    public boolean isKeyFrame() {
        return (flags & IPC_FRAME_FLAG_IFRAME) != 0;
    }

    @Override
    public int getSamplerate() {
        return getSamplerate(flags);
    }
}
