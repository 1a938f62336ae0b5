// Stand-in for the Baidu TTS SDK's TtsMode, which no registry serves: the engine mode the app asks for.
package com.baidu.tts.client;

public enum TtsMode {
    /**
     * Only MIX here, unlike Baidu TTS, which also has ONLINE.
     */
    MIX
}
