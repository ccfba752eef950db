// Stand-in for the Xiaomi push SDK's message.
package com.xiaomi.mipush.sdk;

/**
 * Lacks the SDK class's getTopic and getAlias.
 */
public class MiPushMessage {
    private final String content;
    private final boolean notified;

    MiPushMessage(String content, boolean notified) {
        this.content = content;
        this.notified = notified;
    }

    public String getContent() { return content; }

    @Override
    public String toString() { return "content={" + content + "}, isNotified={" + notified + "}"; }
}
