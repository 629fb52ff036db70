package android.zaldefen.media.ipc;

/** Static helpers over CParser: feed it one network packet, take the next whole frame. */
public class CParserUtils {

    public static int ANC_SP_InputData(CParser parser, byte[] data, int length) {
        return parser.GetFrame(data, length);
    }

    public static CParser.ANC_FRAME_INFO ANC_SP_GetNextFrame(CParser parser) {
        return parser.ParseFrame();
    }
}
