// Stand-in for the Baidu TTS SDK's SpeechError, which no registry serves: the stand-in engine
// never fails, so no error is ever made.
package com.baidu.tts.client;

public class SpeechError {
}
