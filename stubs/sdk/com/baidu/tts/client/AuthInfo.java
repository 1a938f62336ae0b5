// Stand-in for the Baidu TTS SDK's AuthInfo, which no registry serves: the result of
// SpeechSynthesizer.auth. The stand-in engine needs no vendor authorisation, so it succeeds.
package com.baidu.tts.client;

public class AuthInfo {
    /**
     * Always true here, unlike Baidu TTS, where it reports the credential check.
     */
    public boolean isSuccess() {
        return true;
    }
}
