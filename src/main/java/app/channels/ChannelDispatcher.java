package app.channels;

import android.util.Log;

import java.util.List;

import app.messages.BasicMessageSender;

import app.webview.InstanceIdMessage;

/**
 * A reply callback; kind 10 logs an error reply to the removal of the instance it names.
 */
public final class ChannelDispatcher implements BasicMessageSender.Reply {
    public final int kind;
    public final Object target;

    public ChannelDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void reply(Object reply) {
        // Dart answers an error with [code, message, details].
        if (reply instanceof List<?> error && error.size() > 1) {
            Log.e("InstanceManager", "Failed to remove Dart strong reference with identifier: "
                    + ((InstanceIdMessage) target).identifier + ": " + error.get(1));
        }
    }
}
