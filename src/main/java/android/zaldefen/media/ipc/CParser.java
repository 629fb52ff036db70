/*
 * Reassembles media frames from network packets. Each packet carries a 24-byte little-endian
 * header (magic value, frame flag, frame number, packet number, packet count, payload size)
 * followed by up to 1000 payload bytes, which land at packetNo × 1000 in a frame buffer. A caller
 * constructs a CParser, calls Open, feeds each packet to GetFrame and, when it returns 0, calls
 * ParseFrame, which decodes the frame's own 24-byte FRAMEINFO_t header into the reused
 * ANC_FRAME_INFO object; Reset clears the stream state and Close drops the buffers. With bSort
 * false, one buffer holds one frame at a time, and the frame counts as ready once its first and
 * last packets and more than half its bytes are in. With bSort true, packets go into a pool of 20
 * slots keyed by frame number; GetFrame signals readiness once more than 10 slots are in use, and
 * ParseFrame hands out the lowest-numbered complete frame. Both paths reject packets without the
 * magic value and frames that fall back by fewer than 30 numbers.
 */
package android.zaldefen.media.ipc;

import android.zaldefen.dbg.dbg;

import com.tutk.IOTC.Packet;

public class CParser {

    /**
     * Codes written into ANC_FRAME_INFO.nType and nSubType. The type and subtype sets overlap
     * numerically (VIDEO and VIDEO_P_FRAME are both 1), so a value only has meaning in the field
     * it was written to.
     */
    public static final int  ANC_FRAME_TYPE_UNKNOWN = 0;
    public static final int  ANC_FRAME_TYPE_VIDEO = 0x1;
    public static final int  ANC_FRAME_TYPE_VIDEO_I_FRAME = 0x0;
    public static final int  ANC_FRAME_TYPE_VIDEO_P_FRAME = 0x1;
    public static final int  ANC_FRAME_TYPE_VIDEO_B_FRAME = 0x2;
    public static final int  ANC_FRAME_TYPE_VIDEO_S_FRAME = 0x3;
    public static final int  ANC_FRAME_TYPE_AUDIO = 0x2;
    public static final int  ANC_FRAME_TYPE_AUDIO_REC = 0x4;
    public static final int  ANC_FRAME_TYPE_AUDIO_LIVE = 0x5;
    public static final int  ANC_FRAME_TYPE_DATA = 0x3;
    public static final int  ANC_FRAME_TYPE_DATA_INTL = 0x7;
    public static final int  ANC_FRAME_TYPE_DATA_TEXT = 0x6;
    
    /**
     * Frame kinds used while parsing. The code compares them after masking with 0x0F, which leaves
     * all four unchanged because each is below 16.
     */
    public static final int  ANC_FRAME_FLAG_VI = 0x0E;
    public static final int  ANC_FRAME_FLAG_VP = 0x0B;
    public static final int  ANC_FRAME_FLAG_A = 0x0D;
    public static final int  ANC_FRAME_FLAG_REC_A = 0x0A;

    /**
     * Audio codec codes held in nCodecType during parsing; of these, the header mapping in
     * GetFrameInfo yields only AAC and PCM_ALAW.
     */
    public static final int  ANC_AUDIO_PCM_ULAW = 0x1;
    public static final int  ANC_AUDIO_G722 = 0x2;
    public static final int  ANC_AUDIO_PCM_ALAW = 0x3;
    public static final int  ANC_AUDIO_AAC = 0x4;
    public static final int  ANC_AUDIO_G726 = 0x5;
    public static final int  ANC_AUDIO_ADPCM = 0x6;

    /**
     * Video codec codes checked by the parser; the header mapping in GetFrameInfo yields H264 and
     * MJPG from this group.
     */
    public static final int  ANC_CAPTURE_COMP_DIVX_MPEG4 = 0x1;
    public static final int  ANC_CAPTURE_COMP_H264 = 0x2;
    public static final int  ANC_CAPTURE_COMP_MPEG2 = 0x3;
    public static final int  ANC_CAPTURE_COMP_MPEG1 = 0x4;
    public static final int  ANC_CAPTURE_COMP_H263 = 0x5;
    public static final int  ANC_CAPTURE_COMP_MJPG = 0x6;
    public static final int  ANC_CAPTURE_COMP_FCC_MPEG4 = 0x7;
    public static final int  ANC_CAPTURE_COMP_MS_MPEG4 = 0x8;
    public static final int  ANC_CAPTURE_COMP_HIK  = 0x9;
    //NET
    public static final int  ANC_NET_PACKET_HEAD_SIZE = 24;
    /**
     * Payload capacity of one packet and also the stride between packets in a frame buffer: the
     * payload of packet n starts at n × 1000.
     */
    public static final int  ANC_NET_PACKET_DATA_SIZE = 1000;
    /**
     * 24 + 1000 = 1024 bytes, a header plus a full payload.
     */
    public static final int  ANC_NET_PACKET_MAX_SIZE = (ANC_NET_PACKET_HEAD_SIZE + ANC_NET_PACKET_DATA_SIZE);
    public static final int  ANC_FRAME_HEAD_SIZE = 24;
    
    /**
     * Late-frame window. A frame numbered below the reference by 1 to 29 is dropped, while a gap
     * of 30 or more is accepted.
     */
    public static final int FRAME_MAX_DRIFT = 30;
    /**
     * Sort-mode trigger: GetFrame_Sort returns 0 only when more than this many slots are in use,
     * so at least 11.
     */
    public static final int FRAME_NUM_DISPLAY = 10;
    /**
     * Number of reassembly slots in sort mode. Each slot owns a full ANC_MAX_FRAME_LEN buffer, so
     * the pool takes 20 × 147456 = 2,949,120 bytes.
     */
    public static final int FRAME_NUM_STORE = 20;
    /**
     * Size of the FRAMEINFO_t header that opens each frame; a frame's full length is nByteNum plus
     * this.
     */
    public static final int SIZEOF_FRAMEINFO_T = 24;

    /**
     * 147456 bytes per frame buffer. A packet at n × 1000 fits only while n × 1000 plus its size
     * is at most this; for example, packet 147 can carry at most 456 bytes.
     */
    public static final int ANC_MAX_FRAME_LEN = 144 * 1024;
    /**
     * 2^32 − 1 is above any Java int, so it works as a start value for minimum searches: every int
     * frame number compares below it.
     */
    public static final long MAX_FRAMENUM = 4294967295L;
    public static final long MAX_TS = 4294967295L;
    
    /**
     * Value that the first field of every packet header must equal; packets without it are
     * rejected in both modes.
     */
    public static final int ANC_MAGIC_FLAG = 0x4567;
    
    /**
     * ANC_STREAM_HIK is the one value of this group that the parser writes, as nEncodeType for
     * ANC_CAPTURE_COMP_MS_MPEG4 frames.
     */
    public static final int ANC_STREAM_UNKNOWN = 0;
    public static final int ANC_STREAM_MPEG4 = 1;
    public static final int ANC_STREAM_H264 = 2;
    public static final int ANC_STREAM_ANCPT = 3;
    public static final int ANC_STREAM_NEW = 4;
    public static final int ANC_STREAM_HB = 5;
    public static final int ANC_STREAM_AUDIO = 6;
    public static final int ANC_STREAM_PS = 7;
    public static final int ANC_STREAM_ANCSTD = 8;
    public static final int ANC_STREAM_ASF = 9;
    public static final int ANC_STREAM_HIK = 10; 

    /**
     * Negative results are failures returned by GetFrame and the private parsers; ParseFrame turns
     * any nonzero result into null.
     */
    public static final int ERR_INVALID_DATA = -1;
    public static final int ERR_NOT_FRM_HEAD = -2;
    public static final int ERR_FRM_NOT_END = -3;
    public static final int ERR_GETFRM_ERR = -4;
    public static final int ERR_NOT_OPEN = -5;
    public static final int ERR_ALREADY_OPENED = -6;
    public static final int ERR_MEM_ALLOC_FAIL = -7;
    public static final int ERR_NULL_DATA = -8;
    /**
     * Positive code used only inside sort mode. ParseFrame_Sort returns it after discarding a
     * frame whose header failed the checks, which tells ParseFrame to try the next slot.
     */
    public static final int ERR_GETFRM_MORE = 1;


    /**
     * Codec ids as they appear in FRAMEINFO_t.codec_id. The parser recognises H264, MJPEG, AAC and
     * G711A and leaves the codec code at 0 for all others.
     */
    public static final short MEDIA_CODEC_UNKNOWN = 0x0000;
    public static final short MEDIA_CODEC_VIDEO_MPEG4 = 0x004C;
    public static final short MEDIA_CODEC_VIDEO_H263 = 0x004D;
    public static final short MEDIA_CODEC_VIDEO_H264 = 0x004E;
    public static final short MEDIA_CODEC_VIDEO_MJPEG = 0x004F;
    public static final short MEDIA_CODEC_AUDIO_AAC = 0x0088;
    public static final short MEDIA_CODEC_AUDIO_G711U = 0x0089;
    public static final short MEDIA_CODEC_AUDIO_G711A = 0x008A;
    public static final short MEDIA_CODEC_AUDIO_ADPCM = 0x008B;
    public static final short MEDIA_CODEC_AUDIO_PCM = 0x008C;
    public static final short MEDIA_CODEC_AUDIO_SPEEX = 0x008D;
    public static final short MEDIA_CODEC_AUDIO_MP3 = 0x008E;
    public static final short MEDIA_CODEC_AUDIO_G726 = 0x008F;
      
    /**
     * Values of FRAMEINFO_t.flags: 1 marks a key frame and 0 any other video frame. For any other
     * value, the frame kind comes from the codec id alone.
     */
    public static final int IPC_FRAME_FLAG_PBFRAME = 0x00;
    public static final int IPC_FRAME_FLAG_IFRAME = 0x01;
    public static final int IPC_FRAME_FLAG_MD = 0x02;
    public static final int IPC_FRAME_FLAG_IO = 0x03;
    
    /**
     * Same 24 bytes as the six little-endian ints of ANC_NET_PACKET_HEAD; the packet payload
     * starts right after them.
     */
    public static final int SIZEOF_ANC_NET_PACKET_HEAD = 0x18;

    /**
     * Decoded packet header: six little-endian ints at offsets 0, 4, 8, 12, 16 and 20 of a packet.
     */
    public static class ANC_NET_PACKET_HEAD{
        public int nNetFlag;
        public int nFrameFlag;
        public int nFrameNo;
        public int nPakcetNo;
        public int nPakcetCount;
        public int nBufferSize;
        
        /**
         * Reads all six fields at once, so byNetData needs at least 24 bytes; GetFrame checks this
         * before either path builds a header.
         */
        public ANC_NET_PACKET_HEAD(byte[] byNetData){
        	nNetFlag = Packet.byteArrayToInt_Little(byNetData, 0);
        	nFrameFlag = Packet.byteArrayToInt_Little(byNetData, 4);
        	nFrameNo = Packet.byteArrayToInt_Little(byNetData, 8);
        	nPakcetNo = Packet.byteArrayToInt_Little(byNetData, 12);
        	nPakcetCount = Packet.byteArrayToInt_Little(byNetData, 16);
        	nBufferSize = Packet.byteArrayToInt_Little(byNetData, 20);
        }

        /**
         * The static readers pull a single field from the raw packet without building a header
         * object; GetDataLen uses getBufferSize.
         */
        public static int getNetFlag(byte[] byNetData) {            
            return Packet.byteArrayToInt_Little(byNetData, 0);
        }

        public static int getFrameFlag(byte[] byNetData) {            
            return Packet.byteArrayToInt_Little(byNetData, 4);
        }

        public static int getFrameNo(byte[] byNetData) {            
            return Packet.byteArrayToInt_Little(byNetData, 8);
        }

        public static int getPacketNo(byte[] byNetData) {            
            return Packet.byteArrayToInt_Little(byNetData, 12);
        }

        public static int getPacketCount(byte[] byNetData) {            
            return Packet.byteArrayToInt_Little(byNetData, 16);
        }

        public static int getBufferSize(byte[] byNetData) {            
            return Packet.byteArrayToInt_Little(byNetData, 20);
        }
        
        /**
         * Log form: frame number, packet number, packet count and payload size. The magic value
         * and frame flag are left out.
         */
        public String toString() {
        	return String.format("fn=%d, pn=%d, pc=%d, bs=%d", 
        			nFrameNo, nPakcetNo, nPakcetCount, nBufferSize);
        } 
    };    
    
    /**
     * One sort-mode reassembly slot. bUsed is 1 while the slot holds a frame and 0 when it is
     * free. nFrameLength stays 0 until packet 0 arrives, whose header sets it to nByteNum + 24.
     * nRecvSize adds up payload sizes, and the frame is complete once it reaches nFrameLength.
     */
    public static class FrameInfo {
        /**
         * Allocated with the object; Close sets it to null, and Open builds fresh slots.
         */
        public byte[] pbuf = new byte[ANC_MAX_FRAME_LEN];
        public int   nFrameLength;
        public int   nRecvSize;
        public char  bUsed;
        public int nFrameNo;
        public int   nFrameType;
        /**
         * Header timestamp, moved 5 earlier for audio frames when packet 0 is read.
         */
        public int nTimestamp;
    }
    
    /**
     * Result record filled by GetFrameInfo or GetFrameInfo_NSort and returned by ParseFrame. One
     * instance is reused for every frame, so its fields describe only the most recent parse.
     */
    public static class ANC_FRAME_INFO{
        /**
         * Frame number of the parsed frame; ParseFrame_Sort sets it in sort mode and
         * GetFrame_NSort sets it when a frame completes.
         */
        int nRequence;          

        /**
         * Header plus media bytes; nFrameLength is this value minus 24.
         */
        int nLength;            
        int    nType;                  
        int    nSubType;               
        int nTimeStamp;         
        /**
         * Points at the parser's own frame buffer, not a copy: the 24-byte FRAMEINFO_t comes first
         * and the media bytes follow. Later packets can overwrite that buffer, so the data must be
         * consumed before the next GetFrame call.
         */
        byte[]                 pHeader;                
        int    nFrameLength;           
        int   nEncodeType;               
        int    nChannels;              
        int    nBitsPerSample;        
        int    nSamplesPerSecond;      
        int    nWidth;                 
        int    nHeight;                
        int    nFrameRate;            
        int    nParam1;                
        int    nParam2;                
        int nYear;                  
        int     nMonth;                 
        int    nDay;                   
        int    nHour;                  
        int    nMinute;                
        int    nSecond;         
        /**
         * Does nothing; Reset still calls it before replacing the object.
         */
        public void release(){;}
    }
    
    /**
     * Empty type; the constructor accepts one and does not keep it.
     */
    public static interface ANC_SP_CALLBACK{}

    /**
     * Result object reused across parses. Reset replaces it, so a reference obtained before a
     * Reset keeps the old values.
     */
    private ANC_FRAME_INFO frame_info;

    /**
     * Frame number last handed out in sort mode. Frames below it by fewer than FRAME_MAX_DRIFT are
     * dropped on arrival and again when a frame is picked.
     */
    private int m_LastFrameNum;
    
    /**
     * Selects the slot pool (true) or the single buffer (false) for every call; it is set once in
     * the constructor.
     */
    private boolean m_bSort;

    /**
     * Slot pool. Its entries stay null until Open runs in sort mode, so the sort paths and Reset
     * need Open first.
     */
    private FrameInfo[] m_FrameBuf = new FrameInfo[FRAME_NUM_STORE];

    /**
     * When true, an audio frame can end the wait for the first key frame.
     */
    private boolean m_bAllowAudioFirst = false;

    /**
     * Bytes received for the current frame in non-sort mode, as the sum of packet payload sizes; a
     * repeated packet is counted again.
     */
    private int m_FrameLen = 0;

    /**
     * Set by Open and cleared by Close; the GetFrame and ParseFrame paths refuse to work while it
     * is false.
     */
    private boolean m_bOpened = false;

    /**
     * Gate that discards frames until the first acceptable one (a key frame, or audio if allowed)
     * is parsed; Reset sets it back to true.
     */
    private boolean m_bfirstFrm = true;
    /**
     * Expected frame and packet numbers for non-sort mode, where -1 means no packet has been seen
     * yet. m_expPacketNo is only printed in the frame-lost log.
     */
    private int m_expPacketNo = -1;
    private int m_expFrameNo = -1;
    /**
     * Set to 1 once packet 0, or the last packet of the current frame, has arrived in non-sort
     * mode; IsFrameEnd needs both.
     */
    private int m_gotFrameHead = 0;
    private int m_gotFrameTail = 0;

    /**
     * Non-sort frame buffer of ANC_MAX_FRAME_LEN bytes, allocated by Open and dropped by Close.
     */
    private byte[] m_FrameData = null;
    
    
    /**
     * Keeps only bSort; cb and dev are not stored. Open must be called before GetFrame or
     * ParseFrame do any work.
     */
    public CParser(
            ANC_SP_CALLBACK cb,
            long dev, 
            boolean bSort) {
        m_bSort = bSort;
        frame_info = new ANC_FRAME_INFO();
    }
    
    /**
     * Entry point for one packet. Returns 0 when a frame is ready for ParseFrame, ERR_FRM_NOT_END
     * while more packets are needed, or a negative error. nLength is passed along, but the bounds
     * checks use byNetData.length.
     */
    public int GetFrame(byte[] byNetData, int nLength) {
    	// The header constructor reads 24 bytes, so null or shorter input is rejected before any
    	// state changes.
    	if (byNetData == null || byNetData.length < SIZEOF_ANC_NET_PACKET_HEAD) {
    		return ERR_INVALID_DATA;
    	}
    	if (m_bSort) {
    		return GetFrame_Sort(byNetData, nLength);
    	}
    	else {
    		return GetFrame_NSort(byNetData, nLength);
    	}
    }


    
    /**
     * Returns the reused frame_info after a successful parse. Returns null when the parser is
     * closed, when nothing is ready, or when the frame header is rejected.
     */
    public ANC_FRAME_INFO ParseFrame(){
        int result = 0;
        if (!m_bOpened) {
            return null;
        }
        
        if (m_bSort) {
            // A slot whose header is rejected is freed and reported as ERR_GETFRM_MORE. The loop
            // therefore keeps trying slots until one parses or none holds a complete frame.
            do {
                result = ParseFrame_Sort();
            } while (ERR_GETFRM_MORE == result);
            
            if (result != 0) {
                return null;
            }
        }
        else {
            // Parses whatever m_FrameData holds, so it belongs after GetFrame returned 0. One call
            // consumes the frame, and a second call returns null.
            result = ParseFrame_NSort();
            if (result != 0) {
                return null;
            }
        }
        

        return frame_info;
    }
    
    
    /**************************************************************************
     * Function: ObsoleteFrame_Sort
     * Description:  异常帧废弃处理
     * Input: int frameNo Remark:无
     * Output: Remark: N/A
     * Return: 无
     * Others: N/A 
     **************************************************************************/
    private void ObsoleteFrame_Sort(int frameNo) {
        // Frees every used slot numbered below frameNo, complete or not, and logs each one. It
        // runs after a frame is handed out, so earlier frames can no longer come out after it.
        int i = 0;
        for (i = 0; i < FRAME_NUM_STORE; i++)// 废弃收到帧
        {
            if ((m_FrameBuf[i].bUsed == 1) && (m_FrameBuf[i].nFrameNo < frameNo)) {
                dbg.w(String.format("ObsoleteFrame_Sort: obsolete frame" + 
                		"[nFrameType=%d, No=%d, nFrameLength=%d, nRecvSize=%d] !!!", 
                		m_FrameBuf[i].nFrameType, m_FrameBuf[i].nFrameNo, 
                		m_FrameBuf[i].nFrameLength, m_FrameBuf[i].nRecvSize));
                m_FrameBuf[i].bUsed = 0;
                m_FrameBuf[i].nFrameNo = 0;
                m_FrameBuf[i].nFrameLength = 0;
                m_FrameBuf[i].nFrameType = 0;
                m_FrameBuf[i].nRecvSize = 0;
                m_FrameBuf[i].nTimestamp = 0;
            }
        }
        return;
    }
    
    /**
     * Picks the frame to hand out, decodes its header into frame_info and frees the slot in either
     * case. Returns 0 on success, ERR_GETFRM_MORE when the picked frame was rejected, and
     * ERR_GETFRM_ERR when no slot holds a complete frame.
     */
    int ParseFrame_Sort() {
        int nFrameError = 0;
        int nIndex = 0;
    
        if (!m_bOpened) {
            return ERR_NOT_OPEN;
        }
    
        nIndex = GetDisplayFrameIndex();// 在帧缓存中获取一个本次应该显示的帧的索引
        if (nIndex < 0) {
            return ERR_GETFRM_ERR;// 若该帧没有全部接收,返回
        }
    
        // 判断该帧是否已被释放
        if (m_FrameBuf[nIndex].bUsed != 1) {
            return ERR_GETFRM_ERR;
        }
    
        // nFrameLength is nByteNum + 24 from the frame's own header, so frame_info.nFrameLength
        // becomes nByteNum.
        nFrameError = GetFrameInfo(m_FrameBuf[nIndex].pbuf, m_FrameBuf[nIndex].nFrameLength);// 获取帧信息及媒体裸流数据
        if (nFrameError == 0) {
            frame_info.nRequence = m_FrameBuf[nIndex].nFrameNo;
            // Becomes the reference for late-frame rejection in IsValidData_Sort and
            // GetDisplayFrameIndex.
            m_LastFrameNum = m_FrameBuf[nIndex].nFrameNo;
            ObsoleteFrame_Sort(m_FrameBuf[nIndex].nFrameNo);// 废弃掉编号较小的帧
            m_FrameBuf[nIndex].bUsed = 0;// 用过的缓存置为空闲状态
            m_FrameBuf[nIndex].nFrameNo = 0;
            m_FrameBuf[nIndex].nFrameLength = 0;
            m_FrameBuf[nIndex].nFrameType = 0;
            m_FrameBuf[nIndex].nRecvSize = 0;
            m_FrameBuf[nIndex].nTimestamp = 0;
        }
        else {
            // A rejected frame is discarded rather than kept, so a slot cannot stay blocked by
            // failing on every attempt.
            m_FrameBuf[nIndex].bUsed = 0;
            m_FrameBuf[nIndex].nFrameNo = 0;
            m_FrameBuf[nIndex].nFrameLength = 0;
            m_FrameBuf[nIndex].nFrameType = 0;
            m_FrameBuf[nIndex].nRecvSize = 0;
            m_FrameBuf[nIndex].nTimestamp = 0;
            return ERR_GETFRM_MORE;
        }
    
        return nFrameError;
    }
    
    /**
     * Decodes the FRAMEINFO_t at the start of a frame and fills frame_info. Returns 0 when the
     * frame passes the first-frame gate and the codec and type checks; otherwise returns -1
     * without writing frame_info. Worked case: codec_id 0x004E with flags 1 maps to H264 and VI,
     * giving nType VIDEO, nSubType I_FRAME and nEncodeType H264.
     */
    int GetFrameInfo(byte[] pHeader, int nLength) {
    	FRAMEINFO_t framehead = new FRAMEINFO_t(pHeader, 0);
        int nFrameType = 0;
        int nCodecType = 0;
    
        // Codec ids outside these four leave nCodecType at 0, which none of the checks below
        // accept.
        if (framehead.codec_id == MEDIA_CODEC_VIDEO_H264) {
            nCodecType = ANC_CAPTURE_COMP_H264;
        }
        else if (framehead.codec_id == MEDIA_CODEC_VIDEO_MJPEG) {
            nCodecType = ANC_CAPTURE_COMP_MJPG;
        }
        else if (framehead.codec_id == MEDIA_CODEC_AUDIO_AAC) {
            nFrameType = ANC_FRAME_FLAG_A;
            nCodecType = ANC_AUDIO_AAC;
        }
        else if (framehead.codec_id == MEDIA_CODEC_AUDIO_G711A) {
            nFrameType = ANC_FRAME_FLAG_A;
            nCodecType = ANC_AUDIO_PCM_ALAW;
        }
    
        // Runs after the codec mapping, so flags 0 or 1 replace an audio flag set above.
        if (framehead.flags == IPC_FRAME_FLAG_IFRAME) {
            nFrameType = ANC_FRAME_FLAG_VI;
        }
        else if (framehead.flags == IPC_FRAME_FLAG_PBFRAME) {
            nFrameType = ANC_FRAME_FLAG_VP;
        }
    
        // 首帧必须为I帧，允许音频先到时音频帧也可作为首帧
        if (m_bfirstFrm) {
            // Only this block clears the gate. Frames seen before it return -1 and are dropped by
            // the callers.
            if (m_bAllowAudioFirst
                    && (((nFrameType & 0x0F) == ANC_FRAME_FLAG_A)
                    || ((nFrameType & 0x0F) == ANC_FRAME_FLAG_REC_A))) {
                m_bfirstFrm = false;
            }
            else if ((nFrameType & 0x0F) == ANC_FRAME_FLAG_VI) {
                dbg.e("GetFrameInfo: I-Frame\r\n");
                m_bfirstFrm = false;
            }
            else {
                return -1;
            }
        }
    
        // Video kinds accept codec codes 1, 2 and 8, and audio kinds accept 1, 2, 3, 4 and 6. Any
        // other combination, including a frame kind of 0, returns -1.
        if (((nFrameType & 0x0F) == ANC_FRAME_FLAG_VI)
                || ((nFrameType & 0x0F) == ANC_FRAME_FLAG_VP)) {
            if ((nCodecType != ANC_CAPTURE_COMP_DIVX_MPEG4)
                    && (nCodecType != ANC_CAPTURE_COMP_H264)
                    && (nCodecType != ANC_CAPTURE_COMP_MS_MPEG4)) {
                dbg.e("GetFrameInfo: nCodecType[%x] error\r\n", nCodecType);
                return -1;
            }
        }
        else if (((nFrameType & 0x0F) == ANC_FRAME_FLAG_A)
                || ((nFrameType & 0x0F) == ANC_FRAME_FLAG_REC_A)) {
            if ((nCodecType != ANC_CAPTURE_COMP_DIVX_MPEG4)
                    && (nCodecType != ANC_CAPTURE_COMP_H264)
                    && (nCodecType != ANC_AUDIO_AAC) && (nCodecType != ANC_AUDIO_PCM_ALAW)
                    && (nCodecType != ANC_CAPTURE_COMP_MJPG)) {
                dbg.e("GetFrameInfo: nCodecType[%x] error\r\n", nCodecType);
                return -1;
            }
        }
        else {
            dbg
                    .e(
                            "GetFrameInfo: nFrameType = %d error\r\n",
                            nFrameType);
            dbg
                    .e(
                            "codec_id = %d,flags = %d,cam_index = %d," +
                                    "onlineNum = %d,nByteNum = %d\r\n", 
                                    framehead.codec_id, framehead.flags, 
                                    framehead.cam_index, framehead.onlineNum, 
                                    framehead.nByteNum);
            return -1;
        }
    
        // nLength counts the 24-byte header, so the media size is 24 less. A frame with nByteNum
        // 5000 arrives here with nLength 5024 and gets nFrameLength 5000.
        int realFrameLength = nLength - SIZEOF_FRAMEINFO_T;
        frame_info.pHeader = pHeader;
        frame_info.nLength = nLength;
        frame_info.nFrameLength = realFrameLength;
        if (((nFrameType & 0x0F) == ANC_FRAME_FLAG_A)
                || ((nFrameType & 0x0F) == ANC_FRAME_FLAG_REC_A)) {
            frame_info.nType = ANC_FRAME_TYPE_AUDIO;
            if ((nFrameType & 0x0F) == ANC_FRAME_FLAG_A) {
                frame_info.nSubType = ANC_FRAME_TYPE_AUDIO_LIVE;
            }
            else {
                frame_info.nSubType = ANC_FRAME_TYPE_AUDIO_REC;
            }
        }
        else if ((nFrameType & 0x0F) == ANC_FRAME_FLAG_VI) {
            // Only video frames set nEncodeType; for an audio frame it keeps whatever value an
            // earlier frame left.
            if (nCodecType == ANC_CAPTURE_COMP_DIVX_MPEG4) {
                frame_info.nEncodeType = ANC_CAPTURE_COMP_DIVX_MPEG4;
            }
            else if (nCodecType == ANC_CAPTURE_COMP_H264) {
                frame_info.nEncodeType = ANC_CAPTURE_COMP_H264;
            }
            else if (nCodecType == ANC_CAPTURE_COMP_MS_MPEG4) {
                frame_info.nEncodeType = ANC_STREAM_HIK;
            }
            frame_info.nType = ANC_FRAME_TYPE_VIDEO;
            frame_info.nSubType = ANC_FRAME_TYPE_VIDEO_I_FRAME;
        }
        else if ((nFrameType & 0x0F) == ANC_FRAME_FLAG_VP) {
            if (nCodecType == ANC_CAPTURE_COMP_DIVX_MPEG4) {
                frame_info.nEncodeType = ANC_CAPTURE_COMP_DIVX_MPEG4;
            }
            else if (nCodecType == ANC_CAPTURE_COMP_H264) {
                frame_info.nEncodeType = ANC_CAPTURE_COMP_H264;
            }
            else if (nCodecType == ANC_CAPTURE_COMP_MS_MPEG4) {
                frame_info.nEncodeType = ANC_STREAM_HIK;
            }
            frame_info.nType = ANC_FRAME_TYPE_VIDEO;
            frame_info.nSubType = ANC_FRAME_TYPE_VIDEO_P_FRAME;
        }
        else {
            if (nCodecType == ANC_CAPTURE_COMP_DIVX_MPEG4) {
                frame_info.nEncodeType = ANC_CAPTURE_COMP_DIVX_MPEG4;
            }
            else if (nCodecType == ANC_CAPTURE_COMP_H264) {
                frame_info.nEncodeType = ANC_CAPTURE_COMP_H264;
            }
            else if (nCodecType == ANC_CAPTURE_COMP_MS_MPEG4) {
                frame_info.nEncodeType = ANC_STREAM_HIK;
            }
            frame_info.nType = ANC_FRAME_TYPE_VIDEO;
            frame_info.nSubType = ANC_FRAME_TYPE_VIDEO_B_FRAME;
        }
    
        /* audio */
        if (nCodecType == ANC_AUDIO_PCM_ULAW
                || nCodecType == ANC_AUDIO_PCM_ALAW
                || nCodecType == ANC_AUDIO_ADPCM) {
            // Fixed format for the narrow-band codes: mono, 16 bits, 8000 Hz. AAC frames leave
            // these fields as they were.
            frame_info.nChannels = 1;
            frame_info.nBitsPerSample = 16;
            frame_info.nSamplesPerSecond = 8000;
        }
    
        // Taken from the frame header, not from the slot's nTimestamp.
        frame_info.nTimeStamp = framehead.timestamp;
    
        return 0;
    }

    
    /**
     * Starts the stream over without freeing buffers. It re-arms the first-frame gate, clears the
     * expected numbers and creates a fresh frame_info, so references returned by ParseFrame before
     * the Reset keep their old values.
     */
    public int Reset() {
        m_bfirstFrm = true;
        m_expPacketNo = -1;
        m_expFrameNo = -1;
    
        if (frame_info != null) {
            frame_info.release();
            frame_info = null;
        }
        frame_info = new ANC_FRAME_INFO();
        
        if (!m_bSort) {
            m_FrameLen = 0;
            m_gotFrameHead = 0;
            m_gotFrameTail = 0;
        }
        else {
            // Clears each slot's bookkeeping but leaves pbuf in place; in sort mode this relies on
            // the slots that Open created.
            m_LastFrameNum = 0;
            for (int i = 0; i < FRAME_NUM_STORE; i++)
            {
                m_FrameBuf[i].bUsed = 0;
                m_FrameBuf[i].nFrameNo = 0;
                m_FrameBuf[i].nFrameType = 0;
                m_FrameBuf[i].nFrameLength = 0;
                m_FrameBuf[i].nRecvSize = 0;
                m_FrameBuf[i].nTimestamp = 0;
            }
        }
        return 0;
    }

    /**
     * Drops the frame buffers and marks the parser closed. Until Open allocates again, GetFrame
     * returns ERR_NOT_OPEN and ParseFrame returns null.
     */
    public int Close() {
    	if (!m_bSort) {
            if (m_FrameData != null) 
                m_FrameData = null;
        }
    	else {
            for (int i = 0; i < FRAME_NUM_STORE; i++) {
                m_FrameBuf[i].pbuf = null;
            }
    	}
    	
        m_bOpened = false;
        return 0;
    }
    
    /**************************************************************************
     * Function: IsValidData
     * Description: 判断该数据是否为有效数据
     * Input: anh_pkt,该数据的网络包头
     * nLength,该数据的长度 Remark:无
     * Output: Remark: 无
     * Return: 返回-1为无效数据; 返回1，数据有效，同时为新的一帧; 返回0，数据有效，同时为帧内包
     * Others: 无
     **************************************************************************/
    private int IsValidData(ANC_NET_PACKET_HEAD anh_pkt, int nLength) {
    	if (anh_pkt.nNetFlag != ANC_MAGIC_FLAG) {
            dbg.e(String.format("IsValidData: nNetFlag=%x error", anh_pkt.nNetFlag));
            return -1;
        }
    	
        // The first packet decides the expected frame, whatever its packet number is.
        if (m_expFrameNo == -1) //首次收到数据
        {
            m_expFrameNo = anh_pkt.nFrameNo;
            m_expPacketNo = 0;
            return 1;
        }
        
        // A higher frame number starts a new frame even if the current one is incomplete, so its
        // partial data is discarded by the caller.
        if (m_expFrameNo < anh_pkt.nFrameNo) {
            m_expFrameNo = anh_pkt.nFrameNo;
            m_expPacketNo = 0;
            return 1;
        }
        else if (m_expFrameNo > anh_pkt.nFrameNo) {
            dbg.i(String.format("frame lost--> exp=[%d,%d]->[%d,%d]", m_expFrameNo, m_expPacketNo, anh_pkt.nFrameNo, anh_pkt.nPakcetNo)); 
            // Worked case: with 100 expected, a packet from frame 85 differs by 15 < 30 and is
            // rejected. One from frame 40 differs by 60, so it is accepted and becomes the new
            // expected frame.
            if ((m_expFrameNo - anh_pkt.nFrameNo) < FRAME_MAX_DRIFT) {
                dbg.e("IsValidData: frame drift");
                return -1;
            }
            
            m_expFrameNo = anh_pkt.nFrameNo;
            m_expPacketNo = 0;
            return 1;
        }
        else {
        	// Same frame number: the packet joins the current frame. Packet order is not enforced;
        	// the expected packet number only appears in the log.
        	m_expPacketNo = anh_pkt.nPakcetNo + 1;
        	return 0;
        }
    }

    
    /**
     * Non-sort completion test. It needs packets 0 and count − 1, then compares the received bytes
     * with nByteNum + 24 from the header at m_FrameData[0]. Worked case: nByteNum 2976 gives 3000,
     * so more than 1500 received bytes count as the end. Missing middle packets leave whatever
     * bytes were at those offsets before.
     */
    private boolean IsFrameEnd(byte[] pByNetData) {
    	    	
        if ((m_gotFrameHead == 0) || (m_gotFrameTail == 0))
            return false;

        int nEndSum = m_FrameLen;

        // Reads the header from the reassembled buffer, where packet 0 was copied at offset 0;
        // m_gotFrameHead confirms that packet arrived.
        FRAMEINFO_t framehead = new FRAMEINFO_t(m_FrameData, 0);

        // A mismatch is only logged, so a total above the expected size, for example from repeated
        // packets, also passes.
        if (nEndSum != (framehead.nByteNum + SIZEOF_FRAMEINFO_T)) {
            dbg.i(String.format("frame crupt [exp=%d]-[%d]", 
            		(framehead.nByteNum + SIZEOF_FRAMEINFO_T), nEndSum));
        }
        
        // 收到一半以上的数据即视为帧结束，支持断帧传输
        if (nEndSum > ((framehead.nByteNum + SIZEOF_FRAMEINFO_T)/2)) 
            return true;
        
        return false;
    }
    
    /**
     * Sort-mode admission. The magic value must match, and a frame numbered below the last
     * handed-out frame by 1 to 29 is refused. A frame older by 30 or more, or numbered at or above
     * that frame, is accepted.
     */
    private int IsValidData_Sort(ANC_NET_PACKET_HEAD anh_pkt, int nLength) {
    	if (anh_pkt.nNetFlag != ANC_MAGIC_FLAG) {
            dbg.e("nNetFlag=%0x error\r\n", anh_pkt.nNetFlag);
            return -1;
        }
    
        if ((anh_pkt.nFrameNo < m_LastFrameNum)
                && ((m_LastFrameNum - anh_pkt.nFrameNo) < FRAME_MAX_DRIFT)) {
            dbg
                    .e(
                            "frame[%d] is later than last frame[%d]\r\n",
                            anh_pkt.nFrameNo, m_LastFrameNum);
            return -1;
        }
        
    
        return 0;
    }

    /**
     * Payload size field of the packet header, at offset 20.
     */
    private int GetDataLen(byte[] pByNetData) {
    	return ANC_NET_PACKET_HEAD.getBufferSize(pByNetData);
    }

    /**
     * Guards System.arraycopy. It rejects a negative packet number or size, and requires the
     * payload to lie within the received array after the 24-byte header and to end within nDstLen
     * when placed at packetNo × 1000. The arithmetic is done in long, so large packet numbers
     * cannot wrap. Worked case: packet 146 with 1000 bytes ends at 147000 ≤ 147456 and passes;
     * packet 147 with 1000 bytes ends at 148000 and fails.
     */
    private static boolean isPacketInBounds(ANC_NET_PACKET_HEAD anh_pkt, byte[] byNetData, int nDstLen) {
        if (anh_pkt.nPakcetNo < 0 || anh_pkt.nBufferSize < 0) {
            return false;
        }
        long offset = (long) anh_pkt.nPakcetNo * ANC_NET_PACKET_DATA_SIZE;
        return ((long) SIZEOF_ANC_NET_PACKET_HEAD + anh_pkt.nBufferSize <= byNetData.length)
                && (offset + anh_pkt.nBufferSize <= nDstLen);
    }

    
    
    /**
     * Allocates the buffers for the mode chosen in the constructor and marks the parser open.
     * Calling it again replaces the buffers and slot objects, dropping partial frames, but keeps
     * the first-frame gate and the expected numbers.
     */
    public int Open(boolean bAllowAudio) {
    	
    	m_bAllowAudioFirst = bAllowAudio;
    	
    	if (!m_bSort) {
        	m_FrameData = new byte[ANC_MAX_FRAME_LEN];
            m_FrameLen = 0;
            m_gotFrameHead = 0;
            m_gotFrameTail = 0;
        }
        else {
            m_LastFrameNum = 0;
            
            if (m_FrameBuf == null) {
                m_FrameBuf = new FrameInfo[FRAME_NUM_STORE];
            }
            
            for (int i = 0; i < FRAME_NUM_STORE; i++)
            {
            	m_FrameBuf[i] = new FrameInfo();
                m_FrameBuf[i].bUsed = 0;
            }
        }
    
        m_bOpened = true;
    
        return 0;
    }
    
    
    /**
     * Debug helper. It logs the packet header with its arrival index and, for packet 0, also the
     * frame header that starts right after the 24 packet-header bytes; for packet 0 it reads 48
     * bytes.
     */
    protected static void check(byte[] pByNetData, int index) {
    	ANC_NET_PACKET_HEAD anh_pkt = new ANC_NET_PACKET_HEAD(pByNetData);
    	
    	if (anh_pkt.nPakcetNo == 0) {
    		FRAMEINFO_t fh = new FRAMEINFO_t(pByNetData, SIZEOF_ANC_NET_PACKET_HEAD);
			
    		dbg.i(String.format("%04d:%s;%s", index, anh_pkt, fh)); 
		}
    	else {
    		dbg.i(String.format("%04d:%s", index, anh_pkt));
    	}
    }
    
    
    /**
     * Non-sort path: validate the packet, start over on a new frame, copy the payload to packetNo
     * × 1000 in m_FrameData, note the head and tail, then test for completion.
     */
    private int GetFrame_NSort(byte[] byNetData, int nLength) {
        if (!m_bOpened) {
            return ERR_NOT_OPEN;
        }
    
        int nRet = 0;
        
        ANC_NET_PACKET_HEAD anh_pkt = new ANC_NET_PACKET_HEAD(byNetData);
        nRet = IsValidData(anh_pkt, nLength);
        if (nRet == -1) {
            return ERR_INVALID_DATA;
        }
        else if (nRet == 1)// 新的一帧
        {
            // Clearing on a new frame number discards any unfinished earlier frame.
            m_FrameLen = 0;
            m_gotFrameHead = 0;
            m_gotFrameTail = 0;
        }

        // 取出媒体数据部分长度存入帧临时缓存，一帧接收完成会一次性处理
        int nDataLen = GetDataLen(byNetData);// 获取媒体数据部分长度，不包括网络包头
        // If the running total would exceed one frame buffer, the frame and the expected numbers
        // are dropped, and this packet is then counted from zero.
        if ((m_FrameLen + nDataLen) > ANC_MAX_FRAME_LEN) {
            m_FrameLen = 0;
            m_gotFrameHead = 0;
            m_gotFrameTail = 0;
            m_expPacketNo = -1;
            m_expFrameNo = -1;
        }

        // Checked against m_FrameData.length, which is 147456 after Open. A rejected packet leaves
        // the counters as they were, apart from the resets above.
        if (!isPacketInBounds(anh_pkt, byNetData, m_FrameData.length)) {
            dbg.e(String.format("GetFrame_NSort: packet out of range [%s]", anh_pkt));
            return ERR_INVALID_DATA;
        }

        System.arraycopy(byNetData,
        		SIZEOF_ANC_NET_PACKET_HEAD,
        		m_FrameData,
        		anh_pkt.nPakcetNo * ANC_NET_PACKET_DATA_SIZE,
        		anh_pkt.nBufferSize);
        
        // Sums payload sizes, not distinct packets.
        m_FrameLen += anh_pkt.nBufferSize;
        
        if (anh_pkt.nPakcetNo == 0) {
            m_gotFrameHead = 1;
        }
        
        // The tail is the packet numbered count − 1; with a count of 1, the same packet sets both
        // head and tail.
        if (anh_pkt.nPakcetNo == anh_pkt.nPakcetCount - 1) {
            m_gotFrameTail = 1;
        }

        // GetFrameInfo_NSort does not set nRequence, so this assignment carries the frame number
        // into frame_info.
        if (IsFrameEnd(byNetData)) {
        	frame_info.nRequence = anh_pkt.nFrameNo;
        	return 0;
        }

        return ERR_FRM_NOT_END;
    }
    
    /**
     * Sort path: validate the packet, add its payload to the slot for its frame (or claim a free
     * or evicted slot), read the frame header when packet 0 arrives, then report readiness from
     * the slot count.
     */
    private int GetFrame_Sort(byte[] byNetData, int nLength) {
        int i = 0;
        int nRet = 0;
    
        if (!m_bOpened) {
            return ERR_NOT_OPEN;
        }
    
        ANC_NET_PACKET_HEAD anh_pkt = new ANC_NET_PACKET_HEAD(byNetData);
        nRet = IsValidData_Sort(anh_pkt, nLength);
        if (nRet == -1) {
            return ERR_INVALID_DATA;
        }

        // Checked against ANC_MAX_FRAME_LEN, the size of every slot's pbuf.
        if (!isPacketInBounds(anh_pkt, byNetData, ANC_MAX_FRAME_LEN)) {
            dbg.e(String.format("GetFrame_Sort: packet out of range [%s]", anh_pkt));
            return ERR_INVALID_DATA;
        }

        // Finds the slot already collecting this frame number. Frame numbers stay unique among
        // used slots because a new slot is claimed only when this search fails.
        for (i = 0; i < FRAME_NUM_STORE; i++)// 查看是否这个包的帧在帧缓冲区中
        {
            if ((m_FrameBuf[i].bUsed == 1) && (m_FrameBuf[i].nFrameNo == anh_pkt.nFrameNo)) 
                break;
        }
    
        if (i != FRAME_NUM_STORE) //这个包的帧已经在帧缓冲区
        {
            System.arraycopy(byNetData, 
                    SIZEOF_ANC_NET_PACKET_HEAD, 
                    m_FrameBuf[i].pbuf,
                    anh_pkt.nPakcetNo * ANC_NET_PACKET_DATA_SIZE, 
                    anh_pkt.nBufferSize);
            
            // A repeated packet adds its size again.
            m_FrameBuf[i].nRecvSize += anh_pkt.nBufferSize;
            // The header is read only from packet 0, and only once. Until then, nFrameLength 0
            // keeps the slot out of GetDisplayFrameIndex and away from the P/I choice in
            // getOldestFrameIndex.
            if ((m_FrameBuf[i].nFrameLength == 0) && (anh_pkt.nPakcetNo == 0)) {
            	FRAMEINFO_t framehead = new FRAMEINFO_t(m_FrameBuf[i].pbuf, 0);
    
                // Expected size of the whole frame, which nRecvSize must reach; for example,
                // nByteNum 12000 gives 12024.
                m_FrameBuf[i].nFrameLength = framehead.nByteNum + SIZEOF_FRAMEINFO_T;
                
                // Audio codecs set ANC_FRAME_FLAG_A; flags 1 or 0 then override it with VI or VP,
                // the same precedence GetFrameInfo uses.
                m_FrameBuf[i].nFrameType = ((framehead.codec_id == MEDIA_CODEC_AUDIO_AAC) ||
                    (framehead.codec_id == MEDIA_CODEC_AUDIO_G711A)) ? ANC_FRAME_FLAG_A : 0;
                
                if (framehead.flags == IPC_FRAME_FLAG_IFRAME) 
                    m_FrameBuf[i].nFrameType = ANC_FRAME_FLAG_VI;
                else if (framehead.flags == IPC_FRAME_FLAG_PBFRAME) 
                    m_FrameBuf[i].nFrameType = ANC_FRAME_FLAG_VP;
                
                // An oversized header length is only logged; the slot keeps the value.
                if (m_FrameBuf[i].nFrameLength >= ANC_MAX_FRAME_LEN) {
                    dbg.i(String.format("GetFrame_Sort: frame length[%d] is more than limit[%d]",
                            m_FrameBuf[i].nFrameLength, ANC_MAX_FRAME_LEN));
                }

                // 人为地让音频的时间戳早于视频的时间戳
                if (((m_FrameBuf[i].nFrameType & 0x0F) == ANC_FRAME_FLAG_A) 
                        || ((m_FrameBuf[i].nFrameType & 0x0F) == ANC_FRAME_FLAG_REC_A)) {
                	m_FrameBuf[i].nTimestamp = framehead.timestamp - 5;
                } 
                else {
                	m_FrameBuf[i].nTimestamp = framehead.timestamp;
                }
            }
        }
        else {
            // No slot holds this frame yet, so take the first free slot and reset its bookkeeping.
            for (i = 0; i < FRAME_NUM_STORE; i++)// 查找帧缓存中的空闲条目
            {
                if (m_FrameBuf[i].bUsed == 0) 
                    break;
            }
            
            if (i != FRAME_NUM_STORE)// 找到帧缓存中的空闲条目
            {
                System.arraycopy(byNetData, SIZEOF_ANC_NET_PACKET_HEAD, m_FrameBuf[i].pbuf, 
                        anh_pkt.nPakcetNo * ANC_NET_PACKET_DATA_SIZE, anh_pkt.nBufferSize);
                
                m_FrameBuf[i].nRecvSize = anh_pkt.nBufferSize;// 记录现在总共收到的数据长度
                m_FrameBuf[i].nFrameNo = anh_pkt.nFrameNo;
                // Length and type start at 0, so the header block just below runs whenever this
                // packet is packet 0.
                m_FrameBuf[i].nFrameLength = 0;
                m_FrameBuf[i].nFrameType = 0;
                m_FrameBuf[i].bUsed = 1;
                
                if ((m_FrameBuf[i].nFrameLength == 0) && (anh_pkt.nPakcetNo == 0)) {
                	FRAMEINFO_t framehead = new FRAMEINFO_t(m_FrameBuf[i].pbuf, 0);
        
                    m_FrameBuf[i].nFrameLength = framehead.nByteNum + SIZEOF_FRAMEINFO_T;
                    
                    m_FrameBuf[i].nFrameType = ((framehead.codec_id == MEDIA_CODEC_AUDIO_AAC) ||
                        (framehead.codec_id == MEDIA_CODEC_AUDIO_G711A)) ? ANC_FRAME_FLAG_A : 0;
                    if (framehead.flags == IPC_FRAME_FLAG_IFRAME) {
                        m_FrameBuf[i].nFrameType = ANC_FRAME_FLAG_VI;
                    }
                    else if (framehead.flags == IPC_FRAME_FLAG_PBFRAME) {
                        m_FrameBuf[i].nFrameType = ANC_FRAME_FLAG_VP;
                    }
                    
                    if (m_FrameBuf[i].nFrameLength >= ANC_MAX_FRAME_LEN) {
                        dbg.i(String.format("GetFrame_Sort: frame length[%d] is more than limit[%d]",
                                m_FrameBuf[i].nFrameLength, ANC_MAX_FRAME_LEN));
                    }
        
                    // 人为地让音频的时间戳早于视频的时间戳
                    if (((m_FrameBuf[i].nFrameType & 0x0F) == ANC_FRAME_FLAG_A) 
                            || ((m_FrameBuf[i].nFrameType & 0x0F) == ANC_FRAME_FLAG_REC_A)) {
                    	m_FrameBuf[i].nTimestamp = framehead.timestamp - 5;
                    }
                    else {
                    	m_FrameBuf[i].nTimestamp = framehead.timestamp;
                    }
                }
                
            }
            // 帧缓存已满,从帧缓存找出一个废帧来存放本包
            else {
                // Pool full: evict the slot chosen by getOldestFrameIndex. A result of -1 means no
                // slot qualifies, and the packet is dropped.
                i = getOldestFrameIndex();
                if (i == -1) {
                    return ERR_MEM_ALLOC_FAIL;
                }

                dbg.w(String.format(
                        "getOldestFrameIndex: obsolete frame[nFrameType=%d,No=%d, nFrameLength=%d, nRecvSize=%d] !!!",
                        m_FrameBuf[i].nFrameType,
                        m_FrameBuf[i].nFrameNo,
                        m_FrameBuf[i].nFrameLength,
                        m_FrameBuf[i].nRecvSize));
                
                // The evicted slot's pbuf is reused without clearing, so gaps keep bytes from the
                // evicted frame.
                System.arraycopy(byNetData, 
                		SIZEOF_ANC_NET_PACKET_HEAD,
                		m_FrameBuf[i].pbuf,
                        anh_pkt.nPakcetNo * ANC_NET_PACKET_DATA_SIZE,
                        anh_pkt.nBufferSize);

                
                m_FrameBuf[i].nRecvSize = anh_pkt.nBufferSize;// 记录现在总共收到的数据长度
                m_FrameBuf[i].nFrameNo = anh_pkt.nFrameNo;
                m_FrameBuf[i].nFrameType = 0;
                m_FrameBuf[i].nFrameLength = 0;
                m_FrameBuf[i].bUsed = 1;
                
                if ((m_FrameBuf[i].nFrameLength == 0) && (anh_pkt.nPakcetNo == 0)) {
                	FRAMEINFO_t framehead = new FRAMEINFO_t(m_FrameBuf[i].pbuf, 0);
        
                    m_FrameBuf[i].nFrameLength = framehead.nByteNum + SIZEOF_FRAMEINFO_T;
        
                    m_FrameBuf[i].nFrameType = ((framehead.codec_id == MEDIA_CODEC_AUDIO_AAC) ||
                        (framehead.codec_id == MEDIA_CODEC_AUDIO_G711A)) ? ANC_FRAME_FLAG_A : 0;
                    if (framehead.flags == IPC_FRAME_FLAG_IFRAME) {
                        m_FrameBuf[i].nFrameType = ANC_FRAME_FLAG_VI;
                    }
                    else if (framehead.flags == IPC_FRAME_FLAG_PBFRAME) {
                        m_FrameBuf[i].nFrameType = ANC_FRAME_FLAG_VP;
                    }
        
                    if (m_FrameBuf[i].nFrameLength >= ANC_MAX_FRAME_LEN) {
                        dbg.i(String.format("GetFrame_Sort: frame length[%d] is more than limit[%d]",
                                m_FrameBuf[i].nFrameLength, ANC_MAX_FRAME_LEN));
                    }
        
                    // 人为地让音频的时间戳早于视频的时间戳
                    if (((m_FrameBuf[i].nFrameType & 0x0F) == ANC_FRAME_FLAG_A) 
                            || ((m_FrameBuf[i].nFrameType & 0x0F) == ANC_FRAME_FLAG_REC_A)) {
                    	m_FrameBuf[i].nTimestamp = framehead.timestamp - 5;
                    }
                    else {
                    	m_FrameBuf[i].nTimestamp = framehead.timestamp;
                    }
                }	
            }
        }
    
        // Counts used slots, including incomplete ones. A return of 0 only means ParseFrame may be
        // called, not that a complete frame exists.
        int decodebuf_num = 0;
        for (i = 0; i < FRAME_NUM_STORE; i++) //查看帧缓冲中可解码的数量
        {
            if (m_FrameBuf[i].bUsed == 1) 
                decodebuf_num++;
        }
        // With 20 slots, readiness starts at 11 used slots, so about 10 frames are buffered ahead
        // of output.
        if (decodebuf_num > FRAME_NUM_DISPLAY) //帧缓冲中已存储的帧数超出可解码的数量要求， 则开始解码 
            return 0;
    
        return ERR_FRM_NOT_END;
    }

    
    /**
     * Non-sort parse. It decodes m_FrameData and clears the frame counters whatever the result, so
     * a rejected frame is gone and the next packet starts clean.
     */
    private int ParseFrame_NSort() {
        int result;
        if (!m_bOpened) {
            return ERR_NOT_OPEN;
        }
        if (m_FrameLen == 0) {
            return ERR_NULL_DATA;
        }
          
        // m_FrameLen (bytes received) is passed as the length, so frame_info.nFrameLength becomes
        // received bytes minus 24 rather than the header's nByteNum.
        result = GetFrameInfo_NSort(m_FrameData, m_FrameLen);
        m_FrameLen = 0;
        m_gotFrameHead = 0;
        m_gotFrameTail = 0;
        return result;
    }
    
    
    
    /**************************************************************************
     * Function: getOldestFrameIndex
     * Description:  寻找可以废弃的帧缓存地址
     * Input: N/A 
     * Remark : N/A
     * Output: Remark: N/A
     * Return: >=0，若找到则返回所在帧缓存的地址 Others: 返回-1为没帧缓存空间
     **************************************************************************/
    private int getOldestFrameIndex() {
    	long vpMinNo = MAX_FRAMENUM;
        long viMinNo = MAX_FRAMENUM;
        int vpIndex = -1;
        int viIndex = -1;
        int bufIndex = -1;
        for (int i = 0; i < FRAME_NUM_STORE; i++) {
            // Later matches overwrite bufIndex, so the highest such index wins.
            if ((m_FrameBuf[i].bUsed == 0) || (m_FrameBuf[i].nFrameLength == 0)) 
                bufIndex = i;
            else {
                // Frame numbers are compared as long against the 2^32 − 1 start value, so any int
                // frame number, even a negative one, can become the minimum.
                if (vpMinNo > m_FrameBuf[i].nFrameNo && ANC_FRAME_FLAG_VP == m_FrameBuf[i].nFrameType) {
                	vpMinNo = m_FrameBuf[i].nFrameNo;
                    vpIndex = i;
                }
                if (viMinNo > m_FrameBuf[i].nFrameNo && ANC_FRAME_FLAG_VI == m_FrameBuf[i].nFrameType) {
                	viMinNo = m_FrameBuf[i].nFrameNo;
                    viIndex = i;
                }
            }
        }
        
        if (vpIndex == -1 && viIndex == -1) 
            return bufIndex;
        
        if (vpIndex == -1) 
            return viIndex;
        
        return vpIndex;
    }
    
    /**
     * Picks the lowest-numbered complete frame. Slots without a header are skipped, and frames
     * numbered below m_LastFrameNum by less than FRAME_MAX_DRIFT are freed here as a side effect.
     * Returns -1 if nothing is complete.
     */
    private int GetDisplayFrameIndex() {
        int nIndex = -1;
        // It stays 2^32 − 1 only if no slot is picked, because no int frame number equals it; the
        // check below uses this to return -1.
        long nPreID = MAX_FRAMENUM;
        for (int i = 0; i < FRAME_NUM_STORE; i++) {
            if ((m_FrameBuf[i].bUsed == 0) || (m_FrameBuf[i].nFrameLength == 0)) 
                continue;
            else if ((m_FrameBuf[i].nFrameNo < m_LastFrameNum)
                    && ((m_LastFrameNum - m_FrameBuf[i].nFrameNo) < FRAME_MAX_DRIFT)) {
                m_FrameBuf[i].bUsed = 0;
                m_FrameBuf[i].nFrameNo = 0;
                m_FrameBuf[i].nFrameLength = 0;
                m_FrameBuf[i].nFrameType = 0;
                m_FrameBuf[i].nRecvSize = 0;
                m_FrameBuf[i].nTimestamp = 0;
            }
            else if ((m_FrameBuf[i].nFrameNo <= nPreID) 
            		&& (m_FrameBuf[i].nRecvSize >= m_FrameBuf[i].nFrameLength)) {
                // Complete means nRecvSize has reached nFrameLength. Worked case: slots holding 15
                // (complete), 13 (incomplete) and 17 (complete) give the slot of 15.
                nPreID = m_FrameBuf[i].nFrameNo;
                nIndex = i;
            }
        }
        
        if (nPreID == MAX_FRAMENUM) //没有找到合适的帧索引
            return -1;

        return nIndex;
    }
    
    
    /**
     * Same codec mapping, first-frame gate, checks and frame_info writes as GetFrameInfo, with
     * logging through String.format. Here nLength is the count of received bytes.
     */
    private int GetFrameInfo_NSort(byte[] pHeader, int nLength) {
        int nFrameType = 0;
        int nCodecType = 0;
        
        // The header comes from offset 0 of m_FrameData, where packet 0 was copied.
        FRAMEINFO_t framehead = new FRAMEINFO_t(pHeader, 0);
        
        if (framehead.codec_id == MEDIA_CODEC_VIDEO_H264) {
        	nCodecType = ANC_CAPTURE_COMP_H264;
        }
        else if (framehead.codec_id == MEDIA_CODEC_VIDEO_MJPEG) {
            nCodecType = ANC_CAPTURE_COMP_MJPG;
        }
        else if (framehead.codec_id == MEDIA_CODEC_AUDIO_AAC) {
        	nFrameType = ANC_FRAME_FLAG_A;
            nCodecType = ANC_AUDIO_AAC;
        }
        else if (framehead.codec_id == MEDIA_CODEC_AUDIO_G711A) {
        	nFrameType = ANC_FRAME_FLAG_A;
            nCodecType = ANC_AUDIO_PCM_ALAW;
        }
        
        if (framehead.flags == IPC_FRAME_FLAG_IFRAME) 
            nFrameType = ANC_FRAME_FLAG_VI;
        else if (framehead.flags == IPC_FRAME_FLAG_PBFRAME) 
            nFrameType = ANC_FRAME_FLAG_VP;
    
        // 首帧必须为I帧，允许音频先到时音频帧也可作为首帧
        if (m_bfirstFrm) {
            if (m_bAllowAudioFirst
                    && (((nFrameType & 0x0F) == ANC_FRAME_FLAG_A)
                    || ((nFrameType & 0x0F) == ANC_FRAME_FLAG_REC_A))) {
                m_bfirstFrm = false;
            }
            else if ((nFrameType & 0x0F) == ANC_FRAME_FLAG_VI) {
                dbg.i("GetFrameInfo: I-Frame");
                m_bfirstFrm = false;
            }
            else {
               	return -1;
            }
        }
    
        if (((nFrameType & 0x0F) == ANC_FRAME_FLAG_VI)
                || ((nFrameType & 0x0F) == ANC_FRAME_FLAG_VP)) {
            if ((nCodecType != ANC_CAPTURE_COMP_DIVX_MPEG4)
                    && (nCodecType != ANC_CAPTURE_COMP_H264)
                    && (nCodecType != ANC_CAPTURE_COMP_MS_MPEG4)) {
                dbg.e(String.format("GetFrameInfo: nCodecType[%x] error", nCodecType));
                return -1;
            }
        }
        else if (((nFrameType & 0x0F) == ANC_FRAME_FLAG_A)
                || ((nFrameType & 0x0F) == ANC_FRAME_FLAG_REC_A)) {
            if ((nCodecType != ANC_CAPTURE_COMP_DIVX_MPEG4)
                    && (nCodecType != ANC_CAPTURE_COMP_H264)
                    && (nCodecType != ANC_AUDIO_AAC) && (nCodecType != ANC_AUDIO_PCM_ALAW)
                    && (nCodecType != ANC_CAPTURE_COMP_MJPG)) {
                dbg.e(String.format("GetFrameInfo: nCodecType[%x] error", nCodecType));
                return -1;
            }
        }
        else {
            dbg.e(String.format("GetFrameInfo: nFrameType = %d error", nFrameType));
            dbg.e(String.format(
            		"codec_id = %d,flags = %d,cam_index = %d,onlineNum = %d,nByteNum = %d", 
                    framehead.codec_id, 
                    framehead.flags, 
                    framehead.cam_index, 
                    framehead.onlineNum, 
                    framehead.nByteNum));
            return -1;
        }
       
        // With 3000 bytes received, nFrameLength becomes 2976 even if the header announced more.
        int realFrameLength = nLength - SIZEOF_FRAMEINFO_T;
        frame_info.pHeader = pHeader;
        frame_info.nLength = nLength;
        frame_info.nFrameLength = realFrameLength;
        if (((nFrameType & 0x0F) == ANC_FRAME_FLAG_A)
                || ((nFrameType & 0x0F) == ANC_FRAME_FLAG_REC_A)) {
            frame_info.nType = ANC_FRAME_TYPE_AUDIO;
            if ((nFrameType & 0x0F) == ANC_FRAME_FLAG_A) {
            	frame_info.nSubType = ANC_FRAME_TYPE_AUDIO_LIVE;
            }
            else {
            	frame_info.nSubType = ANC_FRAME_TYPE_AUDIO_REC;
            }
        }
        else if ((nFrameType & 0x0F) == ANC_FRAME_FLAG_VI) {
            if (nCodecType == ANC_CAPTURE_COMP_DIVX_MPEG4) {
            	frame_info.nEncodeType = ANC_CAPTURE_COMP_DIVX_MPEG4;
            }
            else if (nCodecType == ANC_CAPTURE_COMP_H264) {
            	frame_info.nEncodeType = ANC_CAPTURE_COMP_H264;
            }
            else if (nCodecType == ANC_CAPTURE_COMP_MS_MPEG4) {
            	frame_info.nEncodeType = ANC_STREAM_HIK;
            }
            
            frame_info.nType = ANC_FRAME_TYPE_VIDEO;
            frame_info.nSubType = ANC_FRAME_TYPE_VIDEO_I_FRAME;
        }
        else if ((nFrameType & 0x0F) == ANC_FRAME_FLAG_VP) {
            if (nCodecType == ANC_CAPTURE_COMP_DIVX_MPEG4) {
            	frame_info.nEncodeType = ANC_CAPTURE_COMP_DIVX_MPEG4;
            }
            else if (nCodecType == ANC_CAPTURE_COMP_H264) {
            	frame_info.nEncodeType = ANC_CAPTURE_COMP_H264;
            }
            else if (nCodecType == ANC_CAPTURE_COMP_MS_MPEG4) {
            	frame_info.nEncodeType = ANC_STREAM_HIK;
            }
            
            frame_info.nType = ANC_FRAME_TYPE_VIDEO;
            frame_info.nSubType = ANC_FRAME_TYPE_VIDEO_P_FRAME;
        }
        else {
            if (nCodecType == ANC_CAPTURE_COMP_DIVX_MPEG4) {
            	frame_info.nEncodeType = ANC_CAPTURE_COMP_DIVX_MPEG4;
            }
            else if (nCodecType == ANC_CAPTURE_COMP_H264) {
            	frame_info.nEncodeType = ANC_CAPTURE_COMP_H264;
            }
            else if (nCodecType == ANC_CAPTURE_COMP_MS_MPEG4) {
            	frame_info.nEncodeType = ANC_STREAM_HIK;
            }
            
            frame_info.nType = ANC_FRAME_TYPE_VIDEO;
            frame_info.nSubType = ANC_FRAME_TYPE_VIDEO_B_FRAME;
        }
    
        /* audio */
        if ((nCodecType == ANC_AUDIO_PCM_ULAW) || 
        		(nCodecType == ANC_AUDIO_PCM_ALAW) || 
                (nCodecType == ANC_AUDIO_ADPCM)) 
        {
            frame_info.nChannels = 1;
            frame_info.nBitsPerSample = 16;
            frame_info.nSamplesPerSecond = 8000;
        }
        
        frame_info.nTimeStamp = framehead.timestamp;
      
        return 0;
    }    
    
    /**
     * Does nothing; the buffers are released by Close.
     */
    public void release() {
    }
    
    
    /**
     * 24-byte little-endian header at the start of every frame: codec_id at 0, flags at 2,
     * cam_index at 3, onlineNum at 4, nByteNum at 8, reserve1 at 12, reserve2 at 16 and timestamp
     * at 20. Bytes 5 to 7 are not read and are written as zero.
     */
    @Deprecated
    public static class FRAMEINFO_t {

    	/**
    	 * reserve1 keeps only the first byte of its 4-byte field at offset 12.
    	 */
    	private static final int RESERVE1_COUNT = 0x01;
    	
		public short codec_id;
		public byte  flags; //帧标识(01 :关键帧, 00 非关键帧)
		public byte  cam_index; //摄像机序号
		public byte  onlineNum;	//当前连接在设备的客户端个数	
		public byte[] reserve1 = new byte[RESERVE1_COUNT];	
		/**
		 * Media byte count after this header; the frame length is this value plus 24.
		 */
		public int nByteNum;
	 	public int reserve2; //保留2
		public int timestamp;  //时间戳
	
		private static final int IDX_CODEC_ID    = 0x00;
		private static final int IDX_FLAGS       = 0x02;
		private static final int IDX_CAMERA_INDEX= 0x03;
		private static final int IDX_ONLINE_NUM  = 0x04;
		private static final int IDX_BYTES_NUM   = 0x08;
		private static final int IDX_RESERVE1    = 0x0C;
		private static final int IDX_RESERVE2    = 0x10;
		private static final int IDX_TIMESTAMP   = 0x14;
		
		public FRAMEINFO_t(){
			
		}
		/**
		 * Reads every field of byFrameData starting at index, so it needs index + 24 bytes.
		 */
		public FRAMEINFO_t(byte[] byFrameData, int index) {
			codec_id 	= getCodecId(byFrameData, index);
			flags 		= getFlags(byFrameData, index);
			cam_index 	= getCameraIndex(byFrameData, index);
			onlineNum 	= getOnlineNum(byFrameData, index);
			nByteNum 	= getByteNum(byFrameData, index);
			reserve1 	= getReserve1(byFrameData, index);
			reserve2 	= getReserve2(byFrameData, index);
			timestamp 	= getTimeStamp(byFrameData, index);
		}
		
		/**
		 * Builds the 24 bytes in the layout the constructor reads. nByteNum is split by hand,
		 * least significant byte first; for example, 0x00012345 becomes 45 23 01 00 at offsets 8
		 * to 11.
		 */
		public final byte[] toByteArraryLittle(){
			byte[] byData = new byte[SIZEOF_FRAMEINFO_T];
			int index = 0;
			
			//short - codec_id
			System.arraycopy(Packet.shortToByteArray_Little(codec_id),
					  0, 
					  byData,
					  index + IDX_CODEC_ID, 
					  2);
			//byte - flags
			byData[index + IDX_FLAGS] = flags;
			
			//byte - cam_index
			byData[index + IDX_CAMERA_INDEX] = cam_index;
			
			//byte - onlineNum
			byData[index + IDX_ONLINE_NUM]= onlineNum;
			
			byData[index + IDX_BYTES_NUM + 3] = (byte) ((nByteNum >> 24) & 0xFF);
            byData[index + IDX_BYTES_NUM + 2] = (byte) ((nByteNum >> 16) & 0xFF);
            byData[index + IDX_BYTES_NUM + 1] = (byte) ((nByteNum >> 8) & 0xFF);
            byData[index + IDX_BYTES_NUM ] = (byte) (nByteNum  & 0xFF);

			//reserve1
			byData[index + IDX_RESERVE1] = reserve1[0];
			// The other three bytes of the reserve1 field are written as zero.
			byData[index + IDX_RESERVE1 + 3] = 0;
			byData[index + IDX_RESERVE1 + 2] = 0;
			byData[index + IDX_RESERVE1 + 1] = 0;
			
			// reserve2 and timestamp go through the little-endian helper in Packet, four bytes
			// each.
			System.arraycopy(
					Packet.intToByteArray_Little(reserve2),
					0,
					byData,
					index + IDX_RESERVE2,
					4);
			
			System.arraycopy(
					Packet.intToByteArray_Little(timestamp),
					0, 
					byData, 
					index + IDX_TIMESTAMP, 
					4);
		
			return byData;
		}
		
		
		public static short getCodecId(byte[] byFrameData, int index) {
			return Packet.byteArrayToShort_Little(byFrameData, IDX_CODEC_ID + index);
		}
		
		public static byte getFlags(byte[] byFrameData, int index) {
			return byFrameData[IDX_FLAGS + index];
		}
		
		/**
		 * Tests only bit 0 of flags, so flags 3 also counts as a key frame here, while the parser
		 * compares flags with 1 exactly.
		 */
		public static boolean isKeyFrame(byte[] byFrameData, int index){
			return (getFlags(byFrameData, index) & 0x01) == 1;
		}
		
		public static byte getCameraIndex(byte[] byFrameData, int index) {
			return byFrameData[IDX_CAMERA_INDEX + index];
		}

		public static byte getOnlineNum(byte[] byFrameData, int index) {
			return byFrameData[IDX_ONLINE_NUM + index];
		}
		
		public static int getByteNum(byte[] byFrameData, int index) {
			return Packet.byteArrayToInt_Little(byFrameData, IDX_BYTES_NUM + index);
		}

		/**
		 * Returns a new one-byte copy.
		 */
		public static byte[] getReserve1(byte[] byFrameData, int index) {
			byte[]  reserve1	= new byte[RESERVE1_COUNT];
			System.arraycopy(byFrameData, IDX_RESERVE1 + index, reserve1,0, RESERVE1_COUNT);
			return reserve1;
		}
		
		public static int getReserve2(byte[] byFrameData, int index) {
			return Packet.byteArrayToInt_Little(byFrameData, IDX_RESERVE2 + index);
		}
		
		public static int getTimeStamp(byte[] byFrameData, int index) {
			return Packet.byteArrayToInt_Little(byFrameData, IDX_TIMESTAMP + index);
		}
		
		/**
		 * Fields in declaration order; reserve1 prints its single byte.
		 */
		public String toString(){
			return ": c=" + codec_id
				+ ", f=" + flags
				+ ", i=" + cam_index
				+ ", on=" + onlineNum
				+ ", size=" + nByteNum
				+ ", r1={" + reserve1[0] + "}"
				+ ", r2=" + reserve2
				+ ", ts=" + timestamp;
		}
	}	
}
