// Stand-in for the Baidu TTS SDK's SpeechSynthesizer, which no registry serves (the real engine
// needs Baidu's native libraries): a speech device is not rebuilt. speak() plays nothing; it keeps
// the text, readable through getSpokenTexts(), and calls the listener back on the main looper as
// an engine that synthesised and spoke it would, with utterance id "0" as speak(text) gives.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_AUDIO_ENCODE = "audio_encode";
    public static final String PARAM_AUDIO_RATE = "audio_rate";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "MIX_MODE_DEFAULT";

    private static final List<String> SPOKEN = new ArrayList<>();
    private static SpeechSynthesizer instance;

    private SpeechSynthesizerListener listener;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /** Every text given to speak(), oldest first. */
    public static List<String> getSpokenTexts() {
        synchronized (SPOKEN) {
            return new ArrayList<>(SPOKEN);
        }
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
    }

    /**
     * Credentials are ignored in this stub, unlike Baidu TTS, where auth checks them.
     */
    public void setApiKey(String apiKey, String secretKey) {
    }

    /** Voice settings: with no voice, there is nothing to tune. */
    public int setParam(String key, String value) {
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo();
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    /**
     * Plays no sound and never calls onSynthesizeDataArrived, onSpeechProgressChanged or onError
     * in this stub, unlike Baidu TTS, which synthesises audio and reports its progress.
     */
    public int speak(String text) {
        synchronized (SPOKEN) {
            SPOKEN.add(text);
        }
        final SpeechSynthesizerListener l = listener;
        if (l != null) {
            final String id = "0";
            new Handler(Looper.getMainLooper()).post(() -> {
                l.onSynthesizeStart(id);
                l.onSynthesizeFinish(id);
                l.onSpeechStart(id);
                l.onSpeechFinish(id);
            });
        }
        return 0;
    }

    /** Frees the engine; getInstance() then makes a new one. */
    public void release() {
        listener = null;
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
