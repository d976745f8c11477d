// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud), which no registry serves: the parameter
// keys the app and its speech evaluator use.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String APPID = "appid";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String LANGUAGE = "language";
    public static final String ISE_CATEGORY = "category";
    public static final String RESULT_LEVEL = "result_level";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String KEY_SPEECH_TIMEOUT = "speech_timeout";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String ISE_AUDIO_PATH = "ise_audio_path";
    public static final String SAMPLE_RATE = "sample_rate";
}
