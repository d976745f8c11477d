// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud), which no registry serves: the result codes
// the speech-evaluation stand-in gives.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_AUDIO_RECORD = 20006;
    public static final int ERROR_INVALID_PARAM = 20012;
    public static final int ERROR_ENGINE_BUSY = 20017;
}
