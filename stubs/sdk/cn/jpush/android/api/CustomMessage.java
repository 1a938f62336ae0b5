// Stand-in for the JPush SDK's CustomMessage, which no registry serves: a custom (in-app) message
// as the push service hands it to JPushMessageReceiver.onMessage.
package cn.jpush.android.api;

public class CustomMessage {
    public final String message;
    public final String title;
    /** The message's extras, a JSON object's text. */
    public final String extra;

    public CustomMessage(String message, String title, String extra) {
        this.message = message;
        this.title = title;
        this.extra = extra;
    }
}
