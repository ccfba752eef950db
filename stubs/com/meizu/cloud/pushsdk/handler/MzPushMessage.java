// Stand-in for the Meizu push SDK's notification message.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
    private final String title, selfDefineContentString;

    public MzPushMessage(String title, String selfDefineContentString) {
        this.title = title;
        this.selfDefineContentString = selfDefineContentString;
    }

    public String getSelfDefineContentString() { return selfDefineContentString; }

    @Override
    public String toString() { return "MzPushMessage{title='" + title + "', selfDefineContentString='" + selfDefineContentString + "'}"; }
}
